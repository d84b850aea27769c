package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the views an item adapter makes of the records (the shape of ProductListAdapter):
 * addViews() makes them, getItems() hands them to the screen.
 */
public abstract class ViewListAdapter extends ImageLoader {
	protected Context context;
	protected String[] resultArr;
	protected View.OnClickListener activityListener;
	private List<View> items;

	protected ViewListAdapter(Context context, String[] resultArr, View.OnClickListener activityListener) {
		this.context = context;
		this.resultArr = resultArr;
		this.activityListener = activityListener;
	}

	/** The views of the records, one a record. */
	protected abstract List<View> itemViews(String[] resultArr);

	@Override
	public int getCount() {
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
		return items.get(position);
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
			items.addAll(itemViews(resultArr));
		}
	}

	public List<View> getItems() {
		return items;
	}
}
