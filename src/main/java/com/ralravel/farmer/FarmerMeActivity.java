/*
 * Builds the farmer's "me" panel: it shows the user's photo, lets each row open its own screen and
 * fills the bottom navigation bar. All row clicks go through one shared listener that picks the
 * target by view id. The photo box has its own listener, which only acts when the user is logged
 * in.
 */
package com.ralravel.farmer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralravel.HelpActivity;
import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.SettingsActivity;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.profile.ProfileHomeActivity;

public class FarmerMeActivity extends ActivityBase {
	
	private RelativeLayout inboxView;
	private RelativeLayout settingsView;
	private RelativeLayout helpView;
	private RelativeLayout switchBoxView;
	private LinearLayout homeTabsWrapView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farmer_me_panel);
		
		String userPhoto = AppConst.userState.getUserPhoto();
		ImageView mePicView = (ImageView) findViewById(R.id.mePic);
		loadImage(mePicView, userPhoto);
		
		FrameLayout profilePicBoxView = (FrameLayout) findViewById(R.id.profilePicBox);
		// Opening the profile needs a logged-in user; for a guest the tap does nothing and shows
		// no prompt.
		profilePicBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppConst.userState.isLoggedIn()) {
					Intent profileHomeActivity = new Intent(FarmerMeActivity.this, ProfileHomeActivity.class);
					startActivity(profileHomeActivity);
				}
			}
		});
		
		inboxView = (RelativeLayout) findViewById(R.id.inbox);
		inboxView.setOnClickListener(activityListener);
		
		settingsView = (RelativeLayout) findViewById(R.id.settings);
		settingsView.setOnClickListener(activityListener);
		
		helpView = (RelativeLayout) findViewById(R.id.help);
		helpView.setOnClickListener(activityListener);
		
		switchBoxView = (RelativeLayout) findViewById(R.id.switchBox);
		switchBoxView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		// Passes this panel's tab index to the shared bottom-bar builder, together with the
		// container it fills.
		inflateFarmerBottomNavBar(4, homeTabsWrapView);
	}
	
	/**
	 * One listener serves all four rows and dispatches on the clicked view's id. A new row in the
	 * layout needs both a setOnClickListener call in onCreate and a branch here.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(R.id.inbox == v.getId()) {
				Intent myInboxActivity = new Intent(FarmerMeActivity.this, MyInboxActivity.class);
				startActivity(myInboxActivity);
			}
			else if(R.id.settings == v.getId()) {
				Intent settingsActivity = new Intent(FarmerMeActivity.this, SettingsActivity.class);
				startActivity(settingsActivity);
			}
			else if(R.id.help == v.getId()) {
				Intent helpActivity = new Intent(FarmerMeActivity.this, HelpActivity.class);
				startActivity(helpActivity);
			}
			else if(R.id.switchBox == v.getId()) {
				// The switch row goes back to MainActivity with a "switching" extra that holds
				// LesConst.YES as text, so a receiver must read it with getString, not getInt.
				Bundle extras = new Bundle();
				extras.putString("switching", LesConst.YES + "");
				Intent mainActivity = new Intent(FarmerMeActivity.this, MainActivity.class);
				mainActivity.putExtras(extras);
				startActivity(mainActivity);
			}
		}
	};
}
