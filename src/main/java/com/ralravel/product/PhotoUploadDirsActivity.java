/*
 * Shows the folders under external storage that hold .jpg, .jpeg or .png files, and hands a tapped
 * folder's picture paths on to a second screen. onCreate wires the list to DirsAdapter, then a
 * background thread walks the storage tree with scanDir to fill dirPhotos. When the walk ends, the
 * thread posts showDirs to the UI thread, which copies the map's keys into rows and refreshes the
 * list. rows is what both the adapter and the click listener index, so a position means the same
 * row to each. The row click, the target screen and showDirs are protected so a subclass can
 * change them.
 */
package com.ralravel.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.assistant.LesDealer;
import com.ralravel.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * lists the folders of the external storage that hold pictures; a folder opens its pictures
 */
public class PhotoUploadDirsActivity extends ActivityBase {

	/**
	 * Side length handed to ImageUtil.zoomBitmap for every row's cover, together with
	 * COVER_HEIGHT.
	 */
	private final int COVER_WIDTH = 80;
	private final int COVER_HEIGHT = 80;

	private RelativeLayout backBtnBoxView;
	protected TextView pageTitleView;
	private ListView dirsListView;

	// folder -> paths of its pictures
	protected Map<File, ArrayList<String>> dirPhotos = new TreeMap<File, ArrayList<String>>();
	// the rows shown: folders, or picture files
	protected List<File> rows = new ArrayList<File>();
	protected BaseAdapter adapter;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.dirs_back == v.getId()) {
				onBackPressed();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_upload_dirs);

		backBtnBoxView = (RelativeLayout) findViewById(R.id.dirs_back);
		backBtnBoxView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.dirs_title);

		dirsListView = (ListView) findViewById(R.id.dirs_list);

		adapter = new DirsAdapter();
		dirsListView.setAdapter(adapter);
		// The position indexes rows, the same list DirsAdapter draws from, so a tap resolves to
		// the row shown at that place.
		dirsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick(rows.get(position));
			}
		});
		// the scan of the whole storage runs off the main thread; the folders show once it is done
		new Thread() {
			public void run() {
				scanDir(Environment.getExternalStorageDirectory());
				runOnUiThread(new Runnable() {
					public void run() {
						// The empty view is attached only after the scan, so the empty message
						// does not show while folders are still being collected.
						dirsListView.setEmptyView(findViewById(R.id.dirs_empty));
						showDirs();
					}
				});
			}
		}.start();
	}

	/**
	 * collects the pictures of dir and of its sub folders
	 */
	private void scanDir(File dir) {
		// listFiles gives null for a path it cannot read or that is not a folder; such a path adds
		// nothing.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Sorting by path keeps each folder's picture list in name order, so the first entry, used
		// as the cover, is the same on every run.
		Arrays.sort(files);
		ArrayList<String> photos = new ArrayList<String>();
		for (File file : files) {
			if (file.isDirectory()) {
				// Folders whose name starts with a dot are not descended into.
				if (!file.getName().startsWith(".")) {
					scanDir(file);
				}
			} else {
				// Lowercasing first makes the extension check ignore case, so "IMG_1.JPG" counts.
				String name = file.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					photos.add(file.getAbsolutePath());
				}
			}
		}
		// Only folders with at least one picture become keys, which getView relies on when it
		// reads photos.get(0).
		if (photos.size() > 0) {
			dirPhotos.put(dir, photos);
		}
	}

	protected void showDirs() {
		pageTitleView.setText(getResources().getString(R.string.dirs_title));
		// Clearing first lets showDirs run again without duplicating rows; the TreeMap hands its
		// keys over in File order.
		rows.clear();
		rows.addAll(dirPhotos.keySet());
		adapter.notifyDataSetChanged();
	}

	protected void onRowClick(File row) {
		openDir(row);
	}

	protected Class<?> getDirPhotosActivity() {
		return PhotoUploadDirPhotosActivity.class;
	}

	/**
	 * opens the pictures screen of the folder, passing on the extras this screen was started with
	 */
	protected void openDir(File dir) {
		Intent dirPhotosIntent = new Intent(this, getDirPhotosActivity());
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dirPhotosIntent.putExtras(extras);
		}
		// These are put after the copied extras, so they replace any extras of the same name that
		// this screen was started with.
		dirPhotosIntent.putExtra("folder_name", dir.getName());
		dirPhotosIntent.putStringArrayListExtra("data", dirPhotos.get(dir));
		startActivity(dirPhotosIntent);
	}

	private class DirsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old contents, so every field below is set again on each
			// call, including the cover, which is cleared when decoding fails.
			if (convertView == null) {
				convertView = View.inflate(PhotoUploadDirsActivity.this, R.layout.photo_upload_dir_item, null);
			}
			ImageView coverView = (ImageView) convertView.findViewById(R.id.dirs_cover);
			TextView nameView = (TextView) convertView.findViewById(R.id.dirs_name);
			TextView countView = (TextView) convertView.findViewById(R.id.dirs_count);

			File row = rows.get(position);
			nameView.setText(row.getName());
			String cover = row.getAbsolutePath();
			if (row.isDirectory()) {
				List<String> photos = dirPhotos.get(row);
				cover = photos.get(0);
				// The string resource's "#" is replaced with the count, so a folder of 3 pictures
				// puts "3" where "#" was.
				countView.setText(getResources().getString(R.string.dirs_photo_count).replace("#", photos.size() + ""));
				countView.setVisibility(View.VISIBLE);
			} else {
				countView.setVisibility(View.GONE);
			}

			Bitmap bitmap = LesDealer.decodeFile(cover);
			if (bitmap != null) {
				coverView.setImageBitmap(ImageUtil.zoomBitmap(bitmap, COVER_WIDTH, COVER_HEIGHT));
			} else {
				coverView.setImageDrawable(null);
			}
			return convertView;
		}
	}
}
