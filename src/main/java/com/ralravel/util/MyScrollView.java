/*
 * Passes each new vertical scroll offset of this ScrollView to the one listener set through
 * setOnScrollListener, and a later call replaces any earlier listener.
 */
package com.ralravel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时把纵向位置告诉监听者的 ScrollView
 */
public class MyScrollView extends ScrollView {

	private MyOnScrollListener onScrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(MyOnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs after the normal scroll handling, and only the new vertical offset is passed on;
		// horizontal and old offsets are dropped.
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	public interface MyOnScrollListener {
		public void onScroll(int scrollY);
	}
}
