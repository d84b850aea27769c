/*
 * Supplies ViewListAdapter with navigation rows for each batch of records, handing the batch and
 * the screen's click listener to a new GroupBuyProductListNavItemAdapter.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public class ProductListNavAdapter extends ViewListAdapter {

	public ProductListNavAdapter(Context context, String[] resultArr, View.OnClickListener activityListener) {
		super(context, resultArr, activityListener);
	}

	@Override
	protected List<View> itemViews(String[] resultArr) {
		return new GroupBuyProductListNavItemAdapter(context, resultArr, activityListener).getViews();
	}
}
