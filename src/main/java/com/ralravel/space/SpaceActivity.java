/*
 * Shows a space screen. It binds a back control and a share image to one click listener that
 * chooses a branch by view id, and a click on the back control calls the base class back().
 */
package com.ralravel.space;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;

public class SpaceActivity extends ActivityBase {

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private ImageView shareBtnView;

	/**
	 * Compares v.getId() with each listed id in order and runs only the first match. An id outside
	 * the chain, such as the share image's, produces no action.
	 */
	private OnClickListener activityListener = new OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtnBox == v.getId()) {
				back();
			} else if(R.id.box1 == v.getId()) {
			} else if(R.id.box2 == v.getId()) {
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space);

		// These lookups need activity_space to be the content view, and each cast must match the
		// type it declares.
		this.backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		this.backBtnBoxView.setOnClickListener(this.activityListener);

		// The page title is fetched without a listener.
		this.pageTitleView = (TextView)findViewById(R.id.pageTitle);

		this.shareBtnView = (ImageView)findViewById(R.id.shareBtn);
		this.shareBtnView.setOnClickListener(this.activityListener);
	}
}
