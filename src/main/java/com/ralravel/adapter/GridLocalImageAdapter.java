/*
 * Shows local image files as 100 by 100 grid thumbnails and puts the full picture of the tapped
 * one into a separate large view. Each bind decodes the file on the spot through getDiskBitmap,
 * scales it, and sets a click handler. That handler decodes the file again for the large view and
 * moves the red highlight border to the tapped tile. Holders collected across bindings let a click
 * reset every other tile's border.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralravel.R;
import com.ralravel.adapter.holder.ImageHolder;
import com.ralravel.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridLocalImageAdapter extends BaseAdapter {
	private final int WIDTH = 100;
	private final int HEIGHT = 100;
	private Context mContext;
	private LayoutInflater mInflator;
	/**
	 * One file path per grid cell.
	 */
	private String[] mEntries;
	private List<ImageHolder> holders = null;
	private ImageView bigPicView;

	public GridLocalImageAdapter(Context context, String[] entries,	ImageView bigPicImageView) {
		this.mContext = context;
		this.mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mEntries = entries;
		this.bigPicView = bigPicImageView;
		holders = new ArrayList<ImageHolder>(entries.length);
	}

	@Override
	public int getCount() {
		return mEntries.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.biz_photo_100_item, parent, false);
			holder = new ImageHolder();

			holder.myImageView = (ImageView) convertView.findViewById(R.id.bizPhotoItem);
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}

		// Brings the recycled holder's path up to date with this position.
		if (holder.imageUrl == null || !holder.imageUrl.equals(mEntries[position])) {
			holder.imageUrl = mEntries[position];
		}

		final ImageView myImageView = holder.myImageView;
		final String imageUrl = holder.imageUrl;

		// Decoding runs on the calling thread on every bind; a missing file gives null here.
		Bitmap bitmap = getDiskBitmap(imageUrl);

		bitmap = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(bitmap,
				WIDTH, HEIGHT), 0);
		myImageView.setImageBitmap(bitmap);

		holder.myImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The large view's tag gets the file path, so its owner can tell which picture is
				// shown.
				bigPicView.setTag(imageUrl);
				// The file is decoded again at full size instead of reusing the thumbnail.
				Bitmap bitmap = getDiskBitmap(imageUrl);
				bigPicView.setImageBitmap(bitmap);
				for (ImageHolder iamgeHolder : holders) {
					iamgeHolder.myImageView.setBackgroundResource(R.drawable.border_only_white);
				}
				myImageView.setBackgroundResource(R.drawable.border_only_red);
			}
		});
		holders.add(holder);

		return convertView;
	}

	/**
	 * Returns null if the path does not exist or decoding fails; exceptions are swallowed.
	 */
	protected Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
}
