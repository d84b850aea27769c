/*
 * Shows a drawable fitted and centred in the view, lets a pinch zoom it from the fitted size up to
 * four times that, and lets a zoomed image be dragged. One Matrix holds fit, zoom and pan
 * together: fitImage rebuilds it whenever the drawable or the view size changes, the pinch
 * callback post-scales it, and onTouchEvent post-translates it.
 */
package com.ralravel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Zoom relative to the fitted image, kept in step with the scaling inside matrix; fitImage
	 * resets both together.
	 */
	private float scale = 1f;
	private float lastX, lastY;
	private int lastPointerCount;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the total zoom first, then applies only the step needed to reach it: at
				// scale 3 with a gesture factor of 2, newScale is 4 and the matrix is scaled by
				// 4/3.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		}, new Handler(Looper.getMainLooper()));
		fitImage();
	}

	/**
	 * 当前显示的图片
	 */
	public Bitmap getImageBitmap() {
		Drawable d = getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	protected boolean isZoomed() {
		return scale > 1.01f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * 整图居中适配视图，缩放复位
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// ImageView's constructor can set a drawable before this class's fields are initialised,
		// so scaleDetector is still null then; the fit waits for the call at the end of this
		// constructor or for onSizeChanged.
		if (scaleDetector == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		int count = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		// When a finger is added or lifted, the averaged point jumps, so it becomes the new
		// reference point instead of being applied as a pan step.
		if (count != lastPointerCount) {
			lastX = x;
			lastY = y;
			lastPointerCount = count;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (isZoomed()) {
				matrix.postTranslate(x - lastX, y - lastY);
				setImageMatrix(matrix);
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastPointerCount = 0;
			// After a pinch back to about 1x, refitting removes the offset left by scaling around
			// different focus points.
			if (!isZoomed()) {
				fitImage();
			}
			break;
		}
		// While zoomed, stops ancestors such as a scrolling or paging container from taking the
		// drag away.
		if (isZoomed() && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
