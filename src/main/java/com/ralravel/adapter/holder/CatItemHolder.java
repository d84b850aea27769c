/*
 * Groups an image view, a URL string and two text views as plain public fields.
 */
package com.ralravel.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class CatItemHolder {
	public ImageView myImageView;
	public String imageUrl;
	public TextView catText;
	public TextView catItemsLen;
}
