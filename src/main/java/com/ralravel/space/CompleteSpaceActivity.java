/*
 * Serves as a hub for setting up a space. Four step boxes and an optional box each launch their
 * own editor (title, summary, price, location and additional info) through one shared click
 * listener keyed on view id. Every launch uses a plain Intent with no extras and no request code,
 * so no result comes back to this screen from the editors. onCreate binds every view after
 * setContentView and registers the same listener on each clickable one.
 */
package com.ralravel.space;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;

public class CompleteSpaceActivity extends ActivityBase {

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private Button previewBtnView;
	private FrameLayout step1BoxView;
	private FrameLayout step2BoxView;
	private FrameLayout step3BoxView;
	private FrameLayout step4BoxView;
	private RelativeLayout optionalBoxView;

	/**
	 * Ids are tested top to bottom. Step boxes 1 to 4 map to the title, summary, price and
	 * location editors, and the optional box maps to the additional-info editor. A clicked view
	 * whose id matches no branch produces no action.
	 */
	private OnClickListener activityListener = new OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtnBox == v.getId()) {
				back();
			} else if(R.id.step1Box == v.getId()) {
				Intent editSpaceTitleActivity = new Intent(CompleteSpaceActivity.this, EditSpaceTitleActivity.class);
				startActivity(editSpaceTitleActivity);
			} else if(R.id.step2Box == v.getId()) {
				Intent editSpaceSummaryActivity = new Intent(CompleteSpaceActivity.this, EditSpaceSummaryActivity.class);
				startActivity(editSpaceSummaryActivity);
			} else if(R.id.step3Box == v.getId()) {
				Intent editSpacePriceActivity = new Intent(CompleteSpaceActivity.this, EditSpacePriceActivity.class);
				startActivity(editSpacePriceActivity);
			} else if(R.id.step4Box == v.getId()) {
				Intent editSpaceLocationActivity = new Intent(CompleteSpaceActivity.this, EditSpaceLocationActivity.class);
				startActivity(editSpaceLocationActivity);
			} else if(R.id.optionalBox == v.getId()) {
				Intent editSpaceAddiInfoActivity = new Intent(CompleteSpaceActivity.this, EditSpaceAddiInfoActivity.class);
				startActivity(editSpaceAddiInfoActivity);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_space);

		this.backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		this.backBtnBoxView.setOnClickListener(this.activityListener);

		// The page title is only looked up here; it gets no listener and no text in this class.
		this.pageTitleView = (TextView)findViewById(R.id.pageTitle);

		this.previewBtnView = (Button)findViewById(R.id.previewBtn);
		this.previewBtnView.setOnClickListener(this.activityListener);

		// The step boxes are cast to FrameLayout while the back and optional boxes are
		// RelativeLayout. Each cast must match the type in activity_complete_space, or a
		// ClassCastException is thrown while the screen is created.
		this.step1BoxView = (FrameLayout)findViewById(R.id.step1Box);
		this.step1BoxView.setOnClickListener(this.activityListener);

		this.step2BoxView = (FrameLayout)findViewById(R.id.step2Box);
		this.step2BoxView.setOnClickListener(this.activityListener);

		this.step3BoxView = (FrameLayout)findViewById(R.id.step3Box);
		this.step3BoxView.setOnClickListener(this.activityListener);

		this.step4BoxView = (FrameLayout)findViewById(R.id.step4Box);
		this.step4BoxView.setOnClickListener(this.activityListener);

		this.optionalBoxView = (RelativeLayout)findViewById(R.id.optionalBox);
		this.optionalBoxView.setOnClickListener(this.activityListener);
	}
}
