/*
 * Supplies ViewListAdapter with tourism navigation rows, handing each batch and the screen's click
 * listener to a new TourismListNavItemAdapter.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public class TourismListNavAdapter extends ViewListAdapter {

	public TourismListNavAdapter(Context context, String[] resultArr, View.OnClickListener activityListener) {
		super(context, resultArr, activityListener);
	}

	@Override
	protected List<View> itemViews(String[] resultArr) {
		return new TourismListNavItemAdapter(context, resultArr, activityListener).getViews();
	}
}
