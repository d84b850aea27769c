/*
 * Holds product rows as a growing list of pre-built views and hands them to a list widget, rather
 * than inflating a row each time one is asked for. addViews passes a JSON result to
 * JsonProductListItemAdapter.getViews and appends the rows it returns. Until that happens,
 * getCount reports zero and getItem reports null. getView swaps a row's plain item-id tag for a
 * ProductListHolder that records the id, the row's position and the wish button wired to the
 * activity's listener. delView and removeAllViews change the same list that getCount and getItem
 * read.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralravel.R;
import com.ralravel.adapter.holder.ProductListHolder;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonProductListAdapter extends ImageLoader {

	private Context context;
	private JSONObject proArr;
	private OnClickListener activityListener;
	/**
	 * Null until the first addViews with a non-null object, and set back to null by
	 * removeAllViews.
	 */
	private List<View> items;
	
	public JsonProductListAdapter(Context context, JSONObject proArr, OnClickListener activityListener) {
		this.context = context;
		this.proArr = proArr;
		this.activityListener = activityListener;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built when there is no recycled view or when the recycled view's holder
		// belongs to another position; otherwise the recycled view is returned unchanged.
		if (convertView == null
			|| ((ProductListHolder) convertView.getTag()).pos != position) {
			ProductListHolder holder = new ProductListHolder();
			convertView = items.get(position);
			
			holder.wishBtn = (Button) convertView.findViewById(R.id.wishBtn);
			holder.wishBtn.setOnClickListener(activityListener);
			
			// the tag is either a holder from an earlier call or the plain item id
			holder.itemId = convertView.getTag() instanceof ProductListHolder ? ((ProductListHolder) convertView.getTag()).itemId : (String) convertView.getTag();
			// Recording the position lets a later call for the same position take the else branch
			// and skip the rebuild.
			holder.pos = position;
			
			convertView.setTag(holder);
		} else {
			@SuppressWarnings("unused")
			ProductListHolder holder = (ProductListHolder) convertView.getTag();
		}
		
		return convertView;
	}
	
	public void delView(String proId) {
		int position = -1;
		// The loop keeps going after a match, so if two rows carry the same id, the later one is
		// removed.
		for (int pos = 0; pos < items.size(); pos++) {
			Object tag = items.get(pos).getTag();
			// A row's tag is the raw id string until getView has run for it, and a
			// ProductListHolder after that, so both forms are compared.
			if ((tag instanceof ProductListHolder ? ((ProductListHolder) tag).itemId : tag.toString()).equals(proId)) {
				position = pos;
			}
		}
		
		if (position > -1) {
			items.remove(position);
		}
	}

	public void addViews() {
		if (this.proArr != null) {
			addViews(this.proArr);
		}
	}
	
	public void addViews(JSONObject proArr) {
		if (proArr != null) {
			if (items == null) {
				items = new ArrayList<View>();
			}

			// The listener passed here is null, so the rows get no row-level click listener; only
			// the wish button is wired, later in getView.
			JsonProductListItemAdapter dataAdapter = new JsonProductListItemAdapter(this.context, proArr, null);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}
	}
	
	public List<View> getItems() {
		return items;
	}

	public void removeAllViews() {
		// Dropping the list makes getCount return 0, and the next addViews starts a fresh list.
		items = null;
	}

}
