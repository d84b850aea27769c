/*
 * Shows a chooser for adding a tourism item: a close button, three boxes that each open the
 * type-editing screen for a group, and an import link that opens the import screen. Every choice
 * except close passes the same two checks on the shared user state. A user who is not logged in
 * gets the login popup. A logged-in user whose photo flag equals NO, or who has no phone number,
 * is sent to the profile-completion screen, tagged with the tourism data type under the key from.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.profile.CompleteProfileActivity;

public class AddTourismActivity extends ActivityBase {
	private RelativeLayout closeBtnBoxView;
	private RelativeLayout box1View;
	private RelativeLayout box2View;
	private RelativeLayout box3View;
	private TextView importTourismView;
	public Dialog loadingDialog;
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tourism);
		
		// Every clickable view shares activityListener, which branches on the view id.
		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);

		box1View = (RelativeLayout) findViewById(R.id.box1);
		box1View.setOnClickListener(activityListener);
		
		box2View = (RelativeLayout) findViewById(R.id.box2);
		box2View.setOnClickListener(activityListener);
		
		box3View = (RelativeLayout) findViewById(R.id.box3);
		box3View.setOnClickListener(activityListener);
		
		importTourismView = (TextView) findViewById(R.id.importTourism);
		importTourismView.setOnClickListener(activityListener);
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.closeBtnBox == v.getId()) {
				back();
			} else if (R.id.box1 == v.getId() || R.id.box2 == v.getId()
					|| R.id.box3 == v.getId()) {
				// Login is checked before profile completeness, so a user missing both sees the
				// login popup, not the profile screen.
				if (AppConst.userState.isLoggedIn()) {
					if (AppConst.userState.getHasUserPhoto() != LesConst.NO
							&& !LesDealer
									.isNullOrEmpty(AppConst.userState
											.getUserPhone())) {
						// The clicked box's view tag must hold a String; it is forwarded unchanged
						// as group_id, and a tag of any other type would fail this cast.
						String groupId = (String) v.getTag();

						Bundle extras = new Bundle();
						extras.putString("group_id", groupId);
						Intent editProductTypeActivity = new Intent(
								AddTourismActivity.this,
								EditTourismTypeActivity.class);
						editProductTypeActivity.putExtras(extras);
						AddTourismActivity.this.startActivity(editProductTypeActivity);
					} else {
						Bundle extras = new Bundle();
						extras.putString("from", AppConst.DATA_TYPE_TOURISM);
						Intent completeProfileActivity = new Intent(
								AddTourismActivity.this,
								CompleteProfileActivity.class);
						completeProfileActivity.putExtras(extras);
						AddTourismActivity.this
								.startActivity(completeProfileActivity);
					}
				} else {
					popupLoginWindow();
				}
			} else if (R.id.importTourism == v.getId()) {
				// Uses the same two gates as the box branch, so importing also requires login, a
				// photo flag other than NO and a phone number.
				if (AppConst.userState.isLoggedIn()) {
					if (AppConst.userState.getHasUserPhoto() != LesConst.NO
							&& !LesDealer
									.isNullOrEmpty(AppConst.userState
											.getUserPhone())) {

						// The import screen receives no extras; no group id is passed on this
						// path.
						Intent importTourismActivity = new Intent(
								AddTourismActivity.this,
								ImportTourismActivity.class);

						AddTourismActivity.this
								.startActivity(importTourismActivity);
					} else {
						Bundle extras = new Bundle();
						extras.putString("from", AppConst.DATA_TYPE_TOURISM);
						Intent completeProfileActivity = new Intent(
								AddTourismActivity.this,
								CompleteProfileActivity.class);
						completeProfileActivity.putExtras(extras);
						AddTourismActivity.this
								.startActivity(completeProfileActivity);
					}
				} else {
					popupLoginWindow();
				}
			}
		}
	};
}
