/*
 * Shows the image paths of one album folder in a selectable grid and hands the chosen ones to
 * EditProductPhotoActivity. onCreate reads the folder name and the product, type and city ids from
 * the launching intent. It keeps only those paths in the "data" extra whose files exist and binds
 * them to AlbumPhotoChildAdapter. Pressing finish copies each selected path into
 * EditProductPhotoActivity's static proPhotosBasket, then starts that activity with the ids and an
 * "uploading" flag.
 */
package com.ralravel.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.util.AlbumPhotoChildAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoUploadDirPhotosActivity extends ActivityBase {

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private TextView finishBtnView;

	private GridView mGridView;
	private AlbumPhotoChildAdapter adapter;
	/**
	 * Holds only paths whose files existed at creation; adapter positions index into this list.
	 */
	private List<String> list = new ArrayList<String>();

	private String folderName;
	private String typeId;
	private String productId;
	private String cityId;

	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.finishBtn == v.getId()) {
				List<Integer> items = adapter.getSelectItems();
				if (items.size() > 0) {
					for (Integer item : items) {
						// Selected positions are mapped back to paths through the adapter; since
						// the path is both key and value, picking a photo already in the basket
						// stores it once.
						String photo = adapter.getItem(item).toString();
						EditProductPhotoActivity.proPhotosBasket.put(photo,
								photo);
					}
				}

				// The edit screen is started even with nothing selected, in which case the basket
				// is left unchanged.
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productId);
				bundle.putString("type_id", typeId);
				bundle.putString("city_id", cityId);
				// LesConst.YES is passed in its string form.
				bundle.putString("uploading", LesConst.YES + "");

				Intent intent = new Intent(PhotoUploadDirPhotosActivity.this,
						EditProductPhotoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_upload_dir_photos);

		Intent intent = getIntent();
		if (intent != null) {
			folderName = intent.getStringExtra("folder_name");
			typeId = intent.getStringExtra("type_id");
			productId = intent.getStringExtra("product_id");
			cityId = intent.getStringExtra("city_id");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		// A null or empty folder name leaves the layout's default title.
		if (!LesDealer.isNullOrEmpty(folderName)) {
			pageTitleView.setText(folderName);
		}
		finishBtnView = (TextView) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		mGridView = (GridView) findViewById(R.id.child_grid);

		List<String> listTemp = getIntent().getStringArrayListExtra("data");
		if (listTemp != null && listTemp.size() > 0) {
			for (String path : listTemp) {
				File file = new File(path);
				// Paths to missing files are dropped here, so they never reach the grid.
				if (file.exists()) {
					list.add(path);
				}
			}
		}

		adapter = new AlbumPhotoChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
