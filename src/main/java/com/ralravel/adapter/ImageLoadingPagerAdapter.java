/*
 * Pages prebuilt FrameLayout views through a ViewPager and lets callers add pages before or after
 * the current ones. The list is held by reference, so setImages must be called first with a
 * mutable list, because getCount, prefixImages and appendImages all dereference it.
 */
package com.ralravel.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class ImageLoadingPagerAdapter extends PagerAdapter {
	private List<FrameLayout> images = null;

	public void setImages(List<FrameLayout> images) {
		this.images = images;
	}
	
	/**
	 * Inserts the new pages at the front in their given order: an existing [C] with [A, B] becomes
	 * [A, B, C].
	 */
	public void prefixImages(List<FrameLayout> images) {
		for(int i=0; i<images.size(); i++) {
			FrameLayout image = images.get(i);
			this.images.add(i, image);
		}
	}
	
	public void appendImages(List<FrameLayout> images) {
		this.images.addAll(images);
	}
	
	public FrameLayout getImage(int position) {
		return images != null && images.size() != 0 ? images.get(position) : null;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page view itself, so an identity
		// comparison is enough.
		return view == ((FrameLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages stay in the list after destroyItem, so the same view can come back here.
		FrameLayout imageView = images != null && images.size() != 0 ? images.get(position) : null;
		
		// Attaches a page only when it has no parent, because adding a view that already has a
		// parent throws.
		if(imageView != null && imageView.getParent()==null) {
			((ViewPager) container).addView(imageView);
		}
		
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((FrameLayout) object);
	}
}
