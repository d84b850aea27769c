/*
 * Keeps a list of ready-built gallery row views and serves them to a list widget through the
 * adapter methods. Each batch of encoded item strings is turned into views by a
 * ProductGalleryListItemAdapter, then appended or inserted into the list. getCount reports zero
 * until the first non-empty batch creates the list. Rows can be removed by the id stored in their
 * tag.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProductGalleryListAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] resultArr;
	private List<View> items;

	public ProductGalleryListAdapter(Context context, View.OnClickListener activityListener, String[] resultArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.resultArr = resultArr;
	}

	@Override
	public int getCount() {
		// Stays zero until an addViews call with a non-empty array has created the list.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Returns the stored view itself and ignores the view passed in, so every row is kept in
		// memory for as long as it is in the list.
		View view1 = items.get(position);
		return view1;
	}

	public void delView(String tuiId) {
		int position = -1;
		// The scan does not stop at a match, so with duplicate tags the last one wins; e.g. tags
		// [a, b, a] and id "a" remove index 2.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getTag().toString().equals(tuiId))
				position = i;
		}
		if (position > -1)
			items.remove(position);
	}

	public void addViews() {
		if (resultArr != null && resultArr.length > 0) {
			this.addViews(resultArr);
		}
	}

	public void addViews(String[] resultArr) {
		if (resultArr != null && resultArr.length > 0) {
			if (items == null)
				items = new ArrayList<View>();

			ProductGalleryListItemAdapter dataAdapter = new ProductGalleryListItemAdapter(
					context, activityListener,
					resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}
	}
	
	/**
	 * location indexes the current list, so 0 puts the new batch at the top; addAll throws
	 * IndexOutOfBoundsException if it is negative or greater than the size.
	 */
	public void addViews(String[] resultArr, int location) {
		if (resultArr != null && resultArr.length > 0) {
			if (items == null)
				items = new ArrayList<View>();

			ProductGalleryListItemAdapter dataAdapter = new ProductGalleryListItemAdapter(
					context, activityListener,
					resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(location, views);
		}
	}

	/**
	 * Returns the live list, so changes made by the caller change what the adapter shows; this is
	 * null before the first batch.
	 */
	public List<View> getItems() {
		return items;
	}

}
