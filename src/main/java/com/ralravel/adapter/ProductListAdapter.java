/*
 * Holds product rows built by ProductListItemAdapter and serves them to a list. It attaches the
 * wish-button click handler when a row is first shown at its position. addViews appends rows, and
 * delView removes one row by product id. removeAllViews drops all rows, so the next addViews
 * starts fresh.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralravel.R;
import com.ralravel.adapter.holder.ProductListHolder;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends ImageLoader {
	private List<View> items;

	private Context context;

	private String[] proArr;
	
	private View.OnClickListener activityListener;

	public ProductListAdapter(Context c, String[] proArr, View.OnClickListener activityListener) {
		this.context = c;
		this.proArr = proArr;
		this.activityListener = activityListener;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike the sibling adapters, this returns the stored row view itself.
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductListHolder holder;
		// Every view this method returns has a ProductListHolder tag, so the cast on a recycled
		// view holds. A recycled view from another position is replaced by the stored view for
		// this position.
		if (convertView == null
				|| ((ProductListHolder) convertView.getTag()).pos != position) {
			holder = new ProductListHolder();
			convertView = this.items.get(position);
			holder.wishBtn = (Button)convertView.findViewById(R.id.wishBtn);
			holder.wishBtn.setOnClickListener(this.activityListener);
			Object itemTag = convertView.getTag();
			String itemId = null;
			
			// A stored row first carries the String product id set by ProductListItemAdapter.
			// After its first pass here the tag is a holder, so the id is read from the holder
			// instead.
			if (itemTag instanceof ProductListHolder) {
				itemId = ((ProductListHolder)convertView.getTag()).itemId;
			} else {
				itemId = (String)convertView.getTag();
			}
			
			holder.itemId = itemId;
			holder.pos = position;
			convertView.setTag(holder);
		} else {
			holder = (ProductListHolder) convertView.getTag();
		}
		return convertView;
	}

	public void delView(String proId) {
		int position = -1;
		for (int i = 0; i < this.items.size(); i++) {
			// There is no break, so when several tags match, the last match is the one removed. No
			// match leaves items unchanged.
			if (this.items.get(i).getTag().toString().equals(proId)) {
				position = i;
			}
		}
		if (position > -1) {
			this.items.remove(position);
		}
	}

	public void addViews() {
		if (this.proArr != null && this.proArr.length > 0) {
			this.addViews(this.proArr);
		}
	}

	public void addViews(String[] proArr) {
		if (proArr != null && proArr.length > 0) {
			if (this.items == null) {
				this.items = new ArrayList<View>();
			}
			// A null listener leaves the rows themselves unclickable, and the wish-button listener
			// is wired in getView instead.
			ProductListItemAdapter dataAdapter = new ProductListItemAdapter(
					this.context, proArr, null);
			ArrayList<View> views = dataAdapter.getViews();
			this.items.addAll(views);
		}
	}

	public List<View> getItems() {
		return this.items;
	}

	public void removeAllViews() {
		this.items = null;
	}
}
