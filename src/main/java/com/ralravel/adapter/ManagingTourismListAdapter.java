package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ManagingTourismListAdapter extends ImageLoader {
	private Context context;
	private String[] resultArr;
	private List<View> items;

	public ManagingTourismListAdapter(Context context, String[] resultArr) {
		this.context = context;
		this.resultArr = resultArr;
	}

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

			ManagingTourismListItemAdapter dataAdapter = new ManagingTourismListItemAdapter(
					context, resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}
	}

}
