/*
 * Fills a grid with 100 by 100 thumbnails fetched from the site and shows the tapped image in a
 * separate large view. getView builds the full URL and asks the async loader for the drawable. If
 * the loader returns a cached drawable it is used at once; otherwise the callback sets the image
 * later. Tapping a thumbnail loads the same URL into the large view and moves a red border to that
 * tile. The holders list is shared between bindings and click handlers, so every tracked tile's
 * border can be reset.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralravel.R;
import com.ralravel.adapter.holder.ImageHolder;
import com.ralravel.app.constant.LesConst;
import com.ralravel.util.AsyncImageLoader;
import com.ralravel.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {
	/**
	 * Thumbnail size passed to zoomBitmap.
	 */
	private final int WIDTH = 100;
	private final int HEIGHT = 100;
	private Context mContext;
	private LayoutInflater mInflator;
	private String[] mEntries;
	/**
	 * Holders bound so far; click handlers walk this list to reset borders.
	 */
	private List<ImageHolder> holders = null;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * The large view supplied by the caller; clicks write the URL being shown into its tag.
	 */
	private ImageView bigPicView;

	public GridImageAdapter(Context context, String[] entries, ImageView bigPicImageView) {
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
		// Each entry is a path relative to the site root.
		holder.imageUrl = LesConst.WEBSITE_ROOT + mEntries[position];
		final ImageHolder currentHolder = holder;
		final ImageView myImageView = holder.myImageView;
		final String imageUrl = holder.imageUrl;
		Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// Guards against recycling. If this view is rebound, say from position 0 to
				// position 7, before position 0's image arrives, the holder now carries position
				// 7's URL and the late result is dropped.
				if (!imageUrl.equals(currentHolder.imageUrl)) {
					return;
				}
				Bitmap bitmap = ImageUtil.drawableToBitmap(imageDrawable);
				// Scaled to WIDTH by HEIGHT, then passed through the rounded-corner step with a
				// radius of 0.
				bitmap = ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(bitmap, WIDTH, HEIGHT), 0);
				myImageView.setImageBitmap(bitmap);
			}
		});
		// A non-null return is a ready drawable and is shown without scaling; null means the
		// callback will set the image later.
		if (cacheImage != null) {
			myImageView.setImageDrawable(cacheImage);
		}
		holder.myImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bigPicView.setTag(imageUrl);
				loadImage(bigPicView, imageUrl);
				// Clears the highlight on every tracked tile before marking this one, so only the
				// tapped tile ends up with a red border.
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
	 * Loads url into imageView without the thumbnail zoom. Unlike getView, it does not check
	 * whether the view has since moved on to another URL.
	 */
	public void loadImage(final ImageView imageView, String url) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				Bitmap bitmap = ImageUtil.getRoundedCornerBitmap(ImageUtil.drawableToBitmap(imageDrawable), 0);
				imageView.setImageBitmap(bitmap);
			}
		});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
}
