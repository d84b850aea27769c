/*
 * Shows the imported article's title, read from AppConst.tourismEditState, and lets the user pick
 * one of three groups. The tapped box's tag becomes the group id in that shared state before
 * ImportTourismLocationActivity opens, so later screens read the group from there rather than from
 * intent extras. Back either returns, or, when a product id was passed in, opens
 * EditTourismAddiInfoActivity for that product.
 */
package com.ralravel.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.assistant.LesDealer;

public class ImportTourismGroupActivity extends ActivityBase {

	private String productId;

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private RelativeLayout box1View;
	private RelativeLayout box2View;
	private RelativeLayout box3View;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				if (productId == null)
					back();
				else {
					Bundle bundle = new Bundle();
					bundle.putString("product_id", productId);

					Intent intent = new Intent(ImportTourismGroupActivity.this, EditTourismAddiInfoActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if (R.id.box1 == v.getId() || R.id.box2 == v.getId() || R.id.box3 == v.getId()) {
				// Each box's tag must be a String holding its group id; the cast fails on any
				// other tag type.
				String groupId = (String) v.getTag();
				AppConst.tourismEditState.setGroupId(groupId);

				Intent intent = new Intent(ImportTourismGroupActivity.this, ImportTourismLocationActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_tourism_group);

		Intent intent = getIntent();
		if (intent != null)
			productId = intent.getStringExtra("product_id");

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		String title = AppConst.tourismEditState.getTitle();
		// The layout's own title stays in place when no title was stored.
		if (!LesDealer.isNullOrEmpty(title))
			pageTitleView.setText(title);

		box1View = (RelativeLayout) findViewById(R.id.box1);
		box1View.setOnClickListener(activityListener);
		box2View = (RelativeLayout) findViewById(R.id.box2);
		box2View.setOnClickListener(activityListener);
		box3View = (RelativeLayout) findViewById(R.id.box3);
		box3View.setOnClickListener(activityListener);
	}

}
