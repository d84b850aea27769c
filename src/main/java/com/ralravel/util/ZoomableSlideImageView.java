/*
 * Lets the hosting Activity see single-finger touches while the image is not zoomed, after
 * ZoomableImageView has processed them, so the page can react to swipes.
 */
package com.ralravel.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 画廊中的可缩放图片：未放大时单指手势交给所在页面（左右滑动换图），放大后自己拖动
 */
public class ZoomableSlideImageView extends ZoomableImageView {

	public ZoomableSlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		// Applies only when the context is itself an Activity; a wrapped context forwards nothing.
		if (!isZoomed() && event.getPointerCount() == 1 && getContext() instanceof Activity) {
			((Activity) getContext()).onTouchEvent(event);
		}
		return handled;
	}
}
