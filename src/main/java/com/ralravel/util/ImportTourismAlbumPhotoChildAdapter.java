/*
 * Adds nothing to AlbumPhotoChildAdapter: the only constructor hands the context, the string list
 * and the GridView to it unchanged.
 */
package com.ralravel.util;

import android.content.Context;
import android.widget.GridView;

import java.util.List;

/**
 * the album folder picture grid, as AlbumPhotoChildAdapter
 */
public class ImportTourismAlbumPhotoChildAdapter extends AlbumPhotoChildAdapter {

	public ImportTourismAlbumPhotoChildAdapter(Context context, List<String> list, GridView mGridView) {
		super(context, list, mGridView);
	}
}
