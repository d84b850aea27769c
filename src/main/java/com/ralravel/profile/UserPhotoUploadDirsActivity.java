/*
 * Keeps the parent's folder list but shows a folder's pictures in the same list instead of opening
 * another screen. showingPhotos tells onBackPressed whether to return to the folders or leave.
 */
package com.ralravel.profile;

import android.content.Intent;
import android.os.Bundle;

import com.ralravel.app.constant.LesConst;
import com.ralravel.product.PhotoUploadDirsActivity;

import java.io.File;

/**
 * the picture folders for the user's photo: a folder shows its pictures here, and the picked picture
 * goes to ProfileHomeActivity, which uploads it
 */
public class UserPhotoUploadDirsActivity extends PhotoUploadDirsActivity {

	private boolean showingPhotos = false;

	@Override
	protected void onRowClick(File row) {
		if (row.isDirectory()) {
			showPhotos(row);
		} else {
			// The picked path is handed over through a static field, with only an uploading flag
			// in the extras.
			ProfileHomeActivity.uploadingPhoto = row.getAbsolutePath();

			Bundle extras = new Bundle();
			extras.putString("uploading", LesConst.YES + "");
			Intent profileHomeActivity = new Intent(UserPhotoUploadDirsActivity.this, ProfileHomeActivity.class);
			profileHomeActivity.putExtras(extras);
			startActivity(profileHomeActivity);
			// finish() removes this screen, so going back from the profile does not return to the
			// picker.
			finish();
		}
	}

	private void showPhotos(File dir) {
		showingPhotos = true;
		pageTitleView.setText(dir.getName());
		rows.clear();
		for (String photo : dirPhotos.get(dir)) {
			rows.add(new File(photo));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		if (showingPhotos) {
			showingPhotos = false;
			showDirs();
		} else {
			super.onBackPressed();
		}
	}
}
