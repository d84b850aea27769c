/*
 * Holds an item ID, one button and an int position that starts at -1.
 */
package com.ralravel.adapter.holder;

import android.widget.Button;

public class ProductListHolder {

	public String itemId;
	
	public Button wishBtn;

	public int pos = -1;

	public int getPos() {
		return pos;
	}
	
}
