/*
 * Pairs an image view with a URL string as plain public fields.
 */
package com.ralravel.adapter.holder;

import android.widget.ImageView;

public class ImageHolder {

	public ImageView myImageView;
	public String imageUrl;

}
