/*
 * Shows a close button, eight category boxes and a "more options" button, all routed through one
 * shared click listener. Tapping a box reads that box's tag as a category id and opens
 * AddProductGroupActivity with it under "type_id". Tapping "more options" reveals the options box
 * and hides its own button, and closing calls back(). onCreate must look up every bound view
 * before any click arrives, since the listener uses moreOptionsBoxView and moreOptionsBtnView
 * directly.
 */
package com.ralravel.product;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;

public class EditProductTypeActivity extends ActivityBase {

	private RelativeLayout closeBtnBoxView;
	private RelativeLayout box1View;
	private RelativeLayout box2View;
	private RelativeLayout box3View;
	private RelativeLayout box4View;
	private RelativeLayout box5View;
	private RelativeLayout box6View;
	private RelativeLayout box7View;
	private RelativeLayout box8View;
	private RelativeLayout moreOptionsBtnView;
	private LinearLayout moreOptionsBoxView;
	public Dialog loadingDialog;

	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle;
			String cateId;
			if (R.id.closeBtnBox == v.getId()) {
				back();
			} else if (R.id.box1 == v.getId()
					|| R.id.box2 == v.getId()
					|| R.id.box3 == v.getId()
					|| R.id.box4 == v.getId()
					|| R.id.box5 == v.getId()
					|| R.id.box6 == v.getId()
					|| R.id.box7 == v.getId()
					|| R.id.box8 == v.getId()) {
				// The category id comes from the box's tag, not its view id, so each of the eight
				// boxes needs a non-null tag or toString() throws here.
				cateId = v.getTag().toString();
				bundle = new Bundle();
				bundle.putString("type_id", cateId);
				Intent intent = new Intent(EditProductTypeActivity.this,
						AddProductGroupActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (R.id.moreOptionsBtn == v.getId()) {
				// One-way toggle: nothing in this class hides the box again, so once expanded the
				// options stay open for the life of this activity instance.
				moreOptionsBoxView.setVisibility(View.VISIBLE);
				moreOptionsBtnView.setVisibility(View.GONE);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product_type);

		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);
		box1View = (RelativeLayout) findViewById(R.id.box1);
		box1View.setOnClickListener(activityListener);
		box2View = (RelativeLayout) findViewById(R.id.box2);
		box2View.setOnClickListener(activityListener);
		box3View = (RelativeLayout) findViewById(R.id.box3);
		box3View.setOnClickListener(activityListener);
		box4View = (RelativeLayout) findViewById(R.id.box4);
		box4View.setOnClickListener(activityListener);
		box5View = (RelativeLayout) findViewById(R.id.box5);
		box5View.setOnClickListener(activityListener);
		box6View = (RelativeLayout) findViewById(R.id.box6);
		box6View.setOnClickListener(activityListener);
		box7View = (RelativeLayout) findViewById(R.id.box7);
		box7View.setOnClickListener(activityListener);
		box8View = (RelativeLayout) findViewById(R.id.box8);
		box8View.setOnClickListener(activityListener);
		moreOptionsBtnView = (RelativeLayout) findViewById(R.id.moreOptionsBtn);
		moreOptionsBtnView.setOnClickListener(activityListener);
		// The options box gets no listener of its own; only the moreOptionsBtn branch above makes
		// it visible.
		moreOptionsBoxView = (LinearLayout) findViewById(R.id.moreOptionsBox);
	}
}
