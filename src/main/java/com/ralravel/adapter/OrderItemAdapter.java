/*
 * Builds one row view per encoded order item up front and serves those stored views to a list,
 * rather than inflating rows on demand. Callers create the adapter, call addViews with the
 * constructor array or a new one to fill items, and then let the list read getCount and getView.
 * Each entry is split on LesConst.VALUE_SP into fields. The row, its product-name label and its
 * remove button are tagged and wired to the same activity listener, so the listener can tell which
 * item was clicked.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderItemAdapter extends ImageLoader {
	private List<View> items;

	private Context context;

	private String[] orderItemArr;
	
	private int status;
	
	private View.OnClickListener activityListener;
	
	private boolean editable = false;

	public OrderItemAdapter(Context c, View.OnClickListener activityListener,
			String[] orderItemArr, int status, boolean editable) {
		this.context = c;
		this.activityListener = activityListener;
		this.orderItemArr = orderItemArr;
		this.status = status;
		this.editable = editable;
	}

	@Override
	public int getCount() {
		// Returns 0 until addViews has created items, so the list does not ask getView for
		// positions before the list exists.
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
		// The recycled view argument is ignored, and the stored view for the position is returned
		// instead.
		View view1 = items.get(position);
		return view1;
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(orderItemArr);
	}

	public void addViews(String[] orderArr) {
		if (orderArr != null && orderArr.length > 0) {
			// Created lazily and never cleared here, so each call appends to the rows already
			// built.
			if (items == null) {
				items = new ArrayList<View>();
			}
			for (int i = 0; i < orderArr.length; i++) {
				try {
					// Field 0 is the item id, field 1 prefixes the name tag, fields 2 and 3 are
					// the UTF-8-encoded name and price, field 4 is the quantity and field 5 the
					// amount. An entry with fewer than six fields throws, and its row is skipped.
					String[] orderItemInfoArr = orderArr[i]
							.split(LesConst.VALUE_SP);
					View orderItemView = View.inflate(this.context,
							R.layout.order_item_result, null);

					// set item id
					orderItemView.setTag(orderItemInfoArr[0]);

					// set product name
					String proName = LesDealer
							.decodeUTF8(orderItemInfoArr[2]);
					TextView proNameView = (TextView) orderItemView
							.findViewById(R.id.proName);
					proNameView.setText(proName);
					proNameView.setTag(orderItemInfoArr[1]
							+ LesConst.OBJECT_SP + proName);
					proNameView.setOnClickListener(this.activityListener);

					// set product price
					String proPrice = LesDealer
							.decodeUTF8(orderItemInfoArr[3]);
					TextView proPriceView = (TextView) orderItemView
							.findViewById(R.id.proPrice);
					// Appends to the layout's existing text, so any label in the layout stays in
					// front of the value.
					proPriceView
							.setText(proPriceView.getText() + proPrice);

					// set product quantity
					String proQuantity = orderItemInfoArr[4];
					TextView proQuantityView = (TextView) orderItemView
							.findViewById(R.id.proQuantity);
					proQuantityView.setText(proQuantity);

					// set amount
					String amount = orderItemInfoArr[5];
					TextView amountView = (TextView) orderItemView
							.findViewById(R.id.amount);
					amountView.setText(amountView.getText() + amount);
					
					// set remove button
					TextView removeItemView = (TextView)orderItemView.findViewById(R.id.removeItem);
					removeItemView.setTag(orderItemInfoArr[0]);
					removeItemView.setOnClickListener(this.activityListener);
					// The button shows only when status equals ORDER_UNACCEPTED and editable is
					// true, because the second check overrides the first.
					if (this.status == LesConst.ORDER_UNACCEPTED) {
						removeItemView.setVisibility(View.VISIBLE);
					} else {
						removeItemView.setVisibility(View.GONE);
					}
					if (!editable) {
						removeItemView.setVisibility(View.GONE);
					}
					
					items.add(orderItemView);
				} catch (Exception ex) {
					// A bad entry drops only its own row, and later entries are still processed.
					ex.printStackTrace();
				}
			}
		}
	}
}
