package com.ralravel.tourism;

import com.ralravel.product.PhotoUploadDirsActivity;

/**
 * the picture folders for the photos of an imported tourism item
 */
public class ImportTourismPhotoUploadDirsActivity extends PhotoUploadDirsActivity {

	@Override
	protected Class<?> getDirPhotosActivity() {
		return ImportTourismPhotoUploadDirPhotosActivity.class;
	}
}
