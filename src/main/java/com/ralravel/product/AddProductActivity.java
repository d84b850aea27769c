/*
 * Shows a choice screen with a close control and five option boxes, all handled by one click
 * listener. Close calls back(). Each box opens EditProductTypeActivity with the box's tag passed
 * as the "group_id" extra.
 */
package com.ralravel.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;

public class AddProductActivity extends ActivityBase {

	private RelativeLayout closeBtnBoxView;
	private RelativeLayout box1View;
	private RelativeLayout box2View;
	private RelativeLayout box3View;
	private RelativeLayout box4View;
	private RelativeLayout box5View;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product);
		this.closeBtnBoxView = (RelativeLayout) this.findViewById(R.id.closeBtnBox);
		// The listener field is set when the activity is constructed, so it is already non-null
		// here.
		this.closeBtnBoxView.setOnClickListener(activityListener);
		this.box1View = (RelativeLayout) this.findViewById(R.id.box1);
		this.box1View.setOnClickListener(activityListener);
		this.box2View = (RelativeLayout) this.findViewById(R.id.box2);
		this.box2View.setOnClickListener(activityListener);
		this.box3View = (RelativeLayout) this.findViewById(R.id.box3);
		this.box3View.setOnClickListener(activityListener);
		this.box4View = (RelativeLayout) this.findViewById(R.id.box4);
		this.box4View.setOnClickListener(activityListener);
		this.box5View = (RelativeLayout) this.findViewById(R.id.box5);
		this.box5View.setOnClickListener(activityListener);
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.closeBtnBox == v.getId()) {
				back();
			} else if (R.id.box1 == v.getId() || R.id.box2 == v.getId()
					|| R.id.box3 == v.getId() || R.id.box4 == v.getId()
					|| R.id.box5 == v.getId()) {
				// The tag is cast to String, so it must be a String or null; a box with no tag
				// sends a null group_id.
				String groupId = (String) v.getTag();
				Bundle extras = new Bundle();
				extras.putString("group_id", groupId);
				Intent editProductTypeActivity = new Intent(
						AddProductActivity.this,
						EditProductTypeActivity.class);
				editProductTypeActivity.putExtras(extras);
				// This screen stays on the back stack beneath the editor, because nothing here
				// finishes it.
				startActivity(editProductTypeActivity);
			}
		}
		
	};

}
