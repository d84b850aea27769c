package com.ralravel.tourism;

import com.ralravel.product.PhotoUploadDirsActivity;

/**
 * the picture folders for the photos of a tourism item
 */
public class TourismPhotoUploadDirsActivity extends PhotoUploadDirsActivity {

	@Override
	protected Class<?> getDirPhotosActivity() {
		return TourismPhotoUploadDirPhotosActivity.class;
	}
}
