/*
 * Binds picture paths to a grid and tracks the selected positions in mSelectMap, which the grid
 * click listener set up in the constructor toggles. getView and the click handler both go through
 * showSelected, so a cell's border follows the map both when it is bound and when it is clicked.
 * getSelectItems reads the map back as ascending positions.
 */
package com.ralravel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralravel.R;
import com.ralravel.assistant.LesDealer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * grid of the local pictures of one album folder; a click on a picture selects or unselects it
 */
public class AlbumPhotoChildAdapter extends BaseAdapter {
	private final int WIDTH = 100;
	private final int HEIGHT = 100;
	private LayoutInflater mInflator;
	private List<String> list;
	/**
	 * Holds only positions that were ever clicked; a missing key means unselected, and the TreeMap
	 * keeps keys ascending for getSelectItems.
	 */
	private Map<Integer, Boolean> mSelectMap = new TreeMap<Integer, Boolean>();

	public AlbumPhotoChildAdapter(Context context, List<String> list, GridView mGridView) {
		this.mInflator = LayoutInflater.from(context);
		this.list = list;
		// This replaces any item click listener already set on the grid.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean selected = !isSelected(position);
				// Unselecting stores false rather than removing the key, so getSelectItems has to
				// filter on the value.
				mSelectMap.put(position, selected);
				showSelected(view, selected);
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.biz_photo_100_item, parent, false);
		}

		ImageView myImageView = (ImageView) convertView.findViewById(R.id.bizPhotoItem);
		// Each bind decodes the full file on the main thread and then scales it to 100 by 100.
		Bitmap bitmap = LesDealer.decodeFile(list.get(position));
		if (bitmap != null) {
			myImageView.setImageBitmap(ImageUtil.zoomBitmap(bitmap, WIDTH, HEIGHT));
		}
		// Set on every bind, because a recycled cell carries the border of its earlier position.
		showSelected(convertView, isSelected(position));

		return convertView;
	}

	/**
	 * positions of the selected pictures, in list order
	 */
	public List<Integer> getSelectItems() {
		List<Integer> selectItems = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
			if (entry.getValue()) {
				selectItems.add(entry.getKey());
			}
		}
		return selectItems;
	}

	private boolean isSelected(int position) {
		Boolean selected = mSelectMap.get(position);
		return selected != null && selected;
	}

	private void showSelected(View itemView, boolean selected) {
		ImageView myImageView = (ImageView) itemView.findViewById(R.id.bizPhotoItem);
		myImageView.setBackgroundResource(selected ? R.drawable.border_only_red : R.drawable.border_only_white);
	}
}
