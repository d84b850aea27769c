/*
 * Loads an image off the main thread, caches it per address under a soft reference the garbage
 * collector may clear, and hands it to the caller's callback on the main thread.
 */
package com.ralravel.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * 异步加载图片（网址或本地路径），按地址缓存
 */
public class AsyncImageLoader {

	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 已缓存时直接返回图片；否则返回 null，在后台加载后于主线程回调 imageCallback
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// Each uncached call starts its own thread, so two quick requests for the same address
		// load it twice.
		new Thread() {
			@Override
			public void run() {
				try {
					final Drawable drawable = ImageUtil.loadImageFromUrl(imageUrl);
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageCallback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					// On failure the callback is never called and nothing is cached, so a later
					// call tries again.
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
