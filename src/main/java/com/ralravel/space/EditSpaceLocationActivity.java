/*
 * Shows the location editing screen. It binds a back control and a next-step text to one shared
 * click listener that dispatches on view id, and a click on the back control calls the base class
 * back().
 */
package com.ralravel.space;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;

public class EditSpaceLocationActivity extends ActivityBase {

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private TextView nextStepView;

	/**
	 * Tests the clicked view's id against each listed id in order; only the first match runs.
	 */
	private OnClickListener activityListener = new OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtnBox == v.getId()) {
				back();
			} else if(R.id.nextStep == v.getId()) {
			} else if(R.id.step2Box == v.getId()) {
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_space_location);

		// These lookups depend on setContentView having run with activity_edit_space_location, and
		// each cast must match the declared view type.
		this.backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		this.backBtnBoxView.setOnClickListener(this.activityListener);

		// The page title gets no listener.
		this.pageTitleView = (TextView)findViewById(R.id.pageTitle);

		this.nextStepView = (TextView)findViewById(R.id.nextStep);
		this.nextStepView.setOnClickListener(this.activityListener);
	}
}
