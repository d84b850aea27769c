/*
 * Gives the app's photo folder on external storage and file names for new photos, and deletes
 * files left behind.
 */
package com.ralravel.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.os.Environment;

import com.ralravel.assistant.LesDealer;

/**
 * 相册目录与拍照临时文件
 */
public class PictureUtil {

	private static final String ALBUM_NAME = "ralravel/photos";

	/**
	 * 应用的相册目录，不存在时创建
	 */
	public static File getAlbumDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), ALBUM_NAME);
		// mkdirs also creates missing parent folders; its result is not checked, so the File is
		// returned either way.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 新图片的文件名（不含目录）
	 */
	public static String createImageFile() {
		// Names have one-second resolution, so two calls within the same second return the same
		// name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return "photo_" + timeStamp + ".jpg";
	}

	/**
	 * 删除拍照失败或取消时留下的文件
	 */
	public static void deleteTempFile(String path) {
		if (!LesDealer.isNullOrEmpty(path)) {
			new File(path).delete();
		}
	}
}
