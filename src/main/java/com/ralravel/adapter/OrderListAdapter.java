/*
 * Turns an array of encoded orders into prebuilt row views, one per order, and hands those stored
 * views to a list. addViews splits each entry on LesConst.VALUE_SP and fills in the order number,
 * total and time. removeAllViews drops every row, so the next addViews starts a fresh list.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends ImageLoader {
	private List<View> items;

	private Context context;

	private String[] orderArr;

	public OrderListAdapter(Context c, String[] orderArr) {
		this.context = c;
		this.orderArr = orderArr;
	}

	@Override
	public int getCount() {
		// Zero until addViews runs or after removeAllViews, which keeps getView from reading a
		// null list.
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
		View view1 = items.get(position);
		return view1;
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(orderArr);
	}

	public void addViews(String[] orderArr) {
		if (orderArr != null && orderArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			for (int i = 0; i < orderArr.length; i++) {
				try {
					// Field 0 is the row tag, field 1 the order number, field 2 the total and
					// field 5 the time. An entry with fewer than six fields throws and is skipped.
					String[] orderInfoArr = orderArr[i]
							.split(LesConst.VALUE_SP);
					View orderItemView = View.inflate(this.context,
							R.layout.order_result, null);

					// set order id
					orderItemView.setTag(orderInfoArr[0]);

					// set order no.
					TextView orderNoView = (TextView) orderItemView
							.findViewById(R.id.orderNo);
					String orderNo = orderInfoArr[1];
					orderNoView.setText(orderNo);

					// set total
					String totalAmount = orderInfoArr[2];
					TextView totalAmountView = (TextView) orderItemView
							.findViewById(R.id.totalAmount);
					// A total equal to LesConst.EMPTY_VALUE hides the view instead of being
					// appended to the layout's label text.
					if (LesConst.EMPTY_VALUE.equals(totalAmount)) {
						totalAmountView.setVisibility(View.GONE);
					} else {
						totalAmountView.setText(totalAmountView.getText()
								+ totalAmount);
					}
					
					// set order time
					String orderTime = orderInfoArr[5];
					TextView orderTimeView = (TextView) orderItemView
							.findViewById(R.id.orderTime);
					orderTimeView.setText(orderTime);

					items.add(orderItemView);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public void removeAllViews(){
		// Setting the list to null rather than clearing it lets addViews allocate a new list on
		// its next call.
		this.items = null;
	}
}
