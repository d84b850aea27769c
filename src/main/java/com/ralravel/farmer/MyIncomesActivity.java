/*
 * Shows the farmer's income screen. onCreate fills the month and year headings from string
 * templates by putting the current month and year from LesDealer in place of "#", and it marks tab
 * 3 in the farmer bottom bar. One shared click listener opens and closes the income details box.
 */
package com.ralravel.farmer;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.assistant.LesDealer;

import java.util.Date;

public class MyIncomesActivity extends ActivityBase {

	private RelativeLayout ctrlStatsBoxDownView;
	private RelativeLayout ctrlStatsBoxUpView;
	private LinearLayout incomeDetailsStatsBoxView;
	private TextView incomeTitleView;
	private TextView yearIncomeHeaderView;

	// WIDGETS
	private LinearLayout homeTabsWrapView;

	/**
	 * Picks the action from the clicked view's id, so both stats controls can share this one
	 * listener. Clicks on any other id do nothing.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			final int sourceNode = v.getId();
			if (R.id.ctrlStatsBoxDown == sourceNode) {
				incomeDetailsStatsBoxView.setVisibility(View.VISIBLE);
				ctrlStatsBoxDownView.setVisibility(View.GONE);
			} else if (R.id.ctrlStatsBoxUp == sourceNode) {
				incomeDetailsStatsBoxView.setVisibility(View.GONE);
				ctrlStatsBoxDownView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_incomes);
		// WIDGETS
		ctrlStatsBoxDownView = (RelativeLayout) findViewById(R.id.ctrlStatsBoxDown);
		ctrlStatsBoxDownView.setOnClickListener(activityListener);

		ctrlStatsBoxUpView = (RelativeLayout) findViewById(R.id.ctrlStatsBoxUp);
		ctrlStatsBoxUpView.setOnClickListener(activityListener);

		incomeDetailsStatsBoxView = (LinearLayout) findViewById(R.id.incomeDetailsStatsBox);

		// A single Date serves both headings, so the month and year always come from the same
		// instant, even when the screen opens at a year boundary.
		Date date = new Date();
		incomeTitleView = (TextView) findViewById(R.id.incomeTitle);
		// String.replace swaps every "#" in the template, not just the first one.
		incomeTitleView.setText(getResources().getString(R.string.no_month_income).replace("#",
				LesDealer.getChineseMonth(date)));

		yearIncomeHeaderView = (TextView) findViewById(R.id.yearIncomeHeader);
		yearIncomeHeaderView
				.setText(getResources().getString(R.string.year_income).replace("#", LesDealer.getYear(date)));

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);

		// This index selects this screen's slot in the bar. MyProductsActivity passes 1 and
		// MyTourismListActivity passes 2.
		inflateFarmerBottomNavBar(3, homeTabsWrapView);
	}

}
