/*
 * Supplies ViewListAdapter with rows built by a ManagingProductListItemAdapter; no click listener
 * is passed, so the base holds null.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public class ManagingProductListAdapter extends ViewListAdapter {

	public ManagingProductListAdapter(Context context, String[] resultArr) {
		super(context, resultArr, null);
	}

	@Override
	protected List<View> itemViews(String[] resultArr) {
		return new ManagingProductListItemAdapter(context, resultArr).getViews();
	}
}
