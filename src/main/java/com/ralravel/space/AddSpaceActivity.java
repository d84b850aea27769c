/*
 * Shows a screen with a close control and three boxes, and wires all four to one shared click
 * listener that picks an action by the clicked view's id. Tapping any of the three boxes starts
 * CompleteSpaceActivity with a plain Intent that carries no extras, so the next screen cannot tell
 * which box was chosen. The close control calls the base class back().
 */
package com.ralravel.space;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;

public class AddSpaceActivity extends ActivityBase {

	private RelativeLayout closeBoxView;
	private RelativeLayout box1View;
	private RelativeLayout box2View;
	private RelativeLayout box3View;

	/**
	 * One listener instance serves every registered view. It compares v.getId() with each R.id
	 * constant in turn and runs only the first matching branch, so an id with no branch produces
	 * no action.
	 */
	private OnClickListener activityListener = new OnClickListener() {
		public void onClick(View v) {
			if(R.id.closeBox == v.getId()) {
				back();
			} else if(R.id.box1 == v.getId()) {
				Intent completeSpaceActivity = new Intent(AddSpaceActivity.this, CompleteSpaceActivity.class);
				startActivity(completeSpaceActivity);
			} else if(R.id.box2 == v.getId()) {
				Intent completeSpaceActivity = new Intent(AddSpaceActivity.this, CompleteSpaceActivity.class);
				startActivity(completeSpaceActivity);
			} else if(R.id.box3 == v.getId()) {
				Intent completeSpaceActivity = new Intent(AddSpaceActivity.this, CompleteSpaceActivity.class);
				startActivity(completeSpaceActivity);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because findViewById below searches only this inflated
		// hierarchy. Called earlier, it would return null and the setOnClickListener calls would
		// throw.
		setContentView(R.layout.activity_add_space);

		// Each cast must match the view type declared in activity_add_space, or onCreate fails
		// with a ClassCastException.
		this.closeBoxView = (RelativeLayout)findViewById(R.id.closeBox);
		this.closeBoxView.setOnClickListener(this.activityListener);

		this.box1View = (RelativeLayout)findViewById(R.id.box1);
		this.box1View.setOnClickListener(this.activityListener);

		this.box2View = (RelativeLayout)findViewById(R.id.box2);
		this.box2View.setOnClickListener(this.activityListener);

		this.box3View = (RelativeLayout)findViewById(R.id.box3);
		this.box3View.setOnClickListener(this.activityListener);
	}
}
