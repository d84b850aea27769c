/*
 * Settings screen with close, feedback and logout rows and a version label, all clicks going
 * through one listener. Feedback opens FeedbackActivity and finishes this screen. Logout calls the
 * base logout and then finishes.
 */
package com.ralravel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;

public class SettingsActivity extends ActivityBase {
	private RelativeLayout closeBtnBoxView, currencyBoxView, feedbackBoxView, logoutBoxView;
	private TextView versionView;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (R.id.closeBtnBox == view.getId()) {
				back();
			} else if (R.id.feedbackBox == view.getId()) {
				Intent feedbackActivity = new Intent(SettingsActivity.this, FeedbackActivity.class);
				startActivity(feedbackActivity);
				finish();
			} else if (R.id.logoutBox == view.getId()) {
				logout();
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);
		currencyBoxView = (RelativeLayout) findViewById(R.id.currencyBox);
		currencyBoxView.setOnClickListener(activityListener);
		feedbackBoxView = (RelativeLayout) findViewById(R.id.feedbackBox);
		feedbackBoxView.setOnClickListener(activityListener);

		versionView = (TextView) findViewById(R.id.version);
		// The version label is "V" followed by getVersionName from the base class.
		versionView.setText("V" + getVersionName());
		
		logoutBoxView = (RelativeLayout) findViewById(R.id.logoutBox);
		logoutBoxView.setOnClickListener(activityListener);
		
		// The logout row is made visible only for a logged-in user; otherwise it keeps the
		// visibility set in the layout.
		if (AppConst.userState.isLoggedIn()) {
			logoutBoxView.setVisibility(View.VISIBLE);
		}
	}
}
