/*
 * Shows the image files of one album folder in a grid and lets the user pick some for the photo
 * import. Paths arrive in the "data" extra, and only files that exist are listed. On finish, each
 * selected path goes into the static basket of ImportTourismPhotoActivity, and that activity is
 * started again with the ids this screen received.
 */
package com.ralravel.tourism;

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
import com.ralravel.util.ImportTourismAlbumPhotoChildAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportTourismPhotoUploadDirPhotosActivity extends ActivityBase {

	private ImportTourismAlbumPhotoChildAdapter adapter;
	private List<String> list = new ArrayList<String>();
	private GridView mGridView;
	private String folderName;

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private TextView finishBtnView;

	private String typeId;
	private String productId;
	private String cityId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_photo_upload_dir_photos);

		Intent intent = getIntent();
		if (intent != null) {
			folderName = intent.getStringExtra("folder_name");
			typeId = intent.getStringExtra("type_id");
			productId = intent.getStringExtra("product_id");
			cityId = intent.getStringExtra("city_id");
		}

		this.backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		this.backBtnBoxView.setOnClickListener(activityListener);

		this.pageTitleView = (TextView) findViewById(R.id.pageTitle);
		if (!LesDealer.isNullOrEmpty(folderName)) {
			this.pageTitleView.setText(folderName);
		}

		this.finishBtnView = (TextView) findViewById(R.id.finishBtn);
		this.finishBtnView.setOnClickListener(activityListener);

		mGridView = (GridView) findViewById(R.id.child_grid);
		// Each path is checked on disk so files that no longer exist are not offered; a missing or
		// empty extra gives an empty grid.
		List<String> listTemp = getIntent().getStringArrayListExtra("data");

		if (listTemp != null && listTemp.size() > 0) {
			for (String path : listTemp) {
				File file = new File(path);
				if (file.exists()) {
					list.add(path);
				}
			}
		}

		adapter = new ImportTourismAlbumPhotoChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {

		public void onClick(View view) {

			if (R.id.backBtnBox == view.getId()) {

				back();

			} else if (R.id.finishBtn == view.getId()) {
				// Selections are positions in the adapter, and each one is turned back into a path
				// through getItem.
				List<Integer> selectItems = adapter.getSelectItems();

				if (selectItems.size() > 0) {
					for (Integer selectItem : selectItems) {
						String proPhoto = adapter.getItem(selectItem).toString();
						// The path is both key and value, so picking a photo already in the basket
						// adds no duplicate.
						ImportTourismPhotoActivity.proPhotosBasket.put(proPhoto, proPhoto);
					}
				}

				// The ids from the incoming intent are passed on, with "uploading" set to
				// LesConst.YES. Finishing with nothing selected still returns to the photo screen.
				Bundle extras = new Bundle();
				extras.putString("product_id", productId);
				extras.putString("type_id", typeId);
				extras.putString("city_id", cityId);
				extras.putString("uploading", LesConst.YES + "");

				Intent editProductPhotoActivity = new Intent(ImportTourismPhotoUploadDirPhotosActivity.this, ImportTourismPhotoActivity.class);
				editProductPhotoActivity.putExtras(extras);
				startActivity(editProductPhotoActivity);
			}
		}
	};
}
