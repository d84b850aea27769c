/*
 * Supplies ViewListAdapter with navigation rows for each batch of records, built by a
 * ListsListNavItemAdapter that also receives the stored data type.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public class ListsListNavAdapter extends ViewListAdapter {
	private String dataType;

	public ListsListNavAdapter(Context context, String[] resultArr, View.OnClickListener activityListener, String dataType) {
		super(context, resultArr, activityListener);
		this.dataType = dataType;
	}

	@Override
	protected List<View> itemViews(String[] resultArr) {
		// A new item adapter is made for every batch passed in.
		return new ListsListNavItemAdapter(context, resultArr, activityListener, dataType).getViews();
	}
}
