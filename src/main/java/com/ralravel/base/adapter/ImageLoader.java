/*
 * Base adapter whose own list methods report an empty list: no items, null views. Subclasses
 * override those methods and reuse its image helpers. loadImage and loadZoomedImage ask
 * AsyncImageLoader for a drawable. A drawable returned at once is set directly. A drawable
 * delivered later to the callback is turned into a bitmap, scaled to w×h in the zoomed case,
 * passed through getRoundedCornerBitmap with radius 0, and then set. parseGalleryPhotoInfo
 * downloads on a pool of five threads, hands the bitmap to the view's UI thread, and blocks the
 * caller for up to about 200 ms waiting for completion.
 */
package com.ralravel.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralravel.util.AsyncImageLoader;
import com.ralravel.util.ImageUtil;
import com.ralravel.util.ZoomableSlideImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader extends BaseAdapter
{
	/**
	 * Each adapter instance has its own loader.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(); // 异步加载图片

	public void loadImage(final ImageView imageView, final String url)
	{
		Drawable cachedImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback()
		{
			public void imageLoaded(Drawable imageDrawable)
			{
				Bitmap bm = ImageUtil.drawableToBitmap(imageDrawable);
		        bm = ImageUtil.getRoundedCornerBitmap(bm, 0);
				imageView.setImageBitmap(bm);
			}
		});

		// A drawable returned right away is shown as is, without the bitmap conversion and
		// rounding that the callback applies.
		if (cachedImage != null)
		{
			imageView.setImageDrawable(cachedImage);
		}
	}

	public void loadZoomedImage(final ImageView imageView, final String url, final int w, final int h)
	{
		Drawable cachedImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback()
		{
			public void imageLoaded(Drawable imageDrawable)
			{
				Bitmap bm = ImageUtil.drawableToBitmap(imageDrawable);
				// The bitmap is scaled to w×h before the corners are processed.
				bm = ImageUtil.zoomBitmap(bm, w, h);
				bm = ImageUtil.getRoundedCornerBitmap(bm, 0);
				imageView.setImageBitmap(bm);
			}
		});

		if (cachedImage != null)
		{
			imageView.setImageDrawable(cachedImage);
		}
	}

	/**
	 * These defaults describe an empty adapter until a subclass overrides them.
	 */
	public int getCount()
	{
		return 0;
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		return null;
	}
	
	/**
	 * Each instance creates this pool of five threads, and every parseGalleryPhotoInfo call on
	 * that instance shares it.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	protected void parseGalleryPhotoInfo(final Context context, final ZoomableSlideImageView bigPicView, final String photo)
	{
		// This list serves as a completion flag: a successful download adds one element, and the
		// wait loop below stops once the size is 1.
		final List<Integer> uploaders = new ArrayList<Integer>();

		executorService.submit(new Runnable()
		{
			public void run()
			{
				try
				{
					String proPhotoUrl = photo;
					final Bitmap bitmap = ((BitmapDrawable) ImageUtil.loadImageFromUrl(proPhotoUrl)).getBitmap();
					// The bitmap is applied through post so that setImageBitmap runs on the view's
					// UI thread rather than on the pool thread.
					bigPicView.post(new Runnable()
					{
						public void run()
						{
							bigPicView.setImageBitmap(bitmap);
						}
					});
					
					uploaders.add(1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		// 最多等待 20 次，每次 10 毫秒
		int checkTimes = 0;
		// The loop waits at most 20 × 10 ms = 200 ms. If the download throws, the list stays
		// empty, all 20 passes run, and the method returns anyway.
		while (uploaders.size() != 1 && checkTimes < 20)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			checkTimes++;
		}
	}
}
