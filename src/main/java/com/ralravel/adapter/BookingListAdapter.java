/*
 * Builds one order summary row per separator-joined record and keeps the rows in a list that
 * getView serves by position. Each record supplies an id used as the row tag, the order number, a
 * total amount and an order time; indexes 3 and 4 are not read. addViews appends, and
 * removeAllViews drops the list so the next addViews starts a new one.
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

public class BookingListAdapter extends ImageLoader {
	private Context context;
	private String[] orderArr;
	private List<View> items;
	
	public BookingListAdapter(Context c, String[] orderArr) {
		this.context = c;
		this.orderArr = orderArr;
	}

	public int getCount() {
		return (this.items != null) ? this.items.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = this.items.get(position);
		return vi;
	}
	
	public List<View> getItems() {
		return this.items;
	}
	
	public void addViews() {
		addViews(this.orderArr);
	}
	
	public void addViews(String[] orderArr) {
		if(orderArr != null && orderArr.length > 0) {
			if(this.items == null) {
				this.items = new ArrayList<View>();
			}
			for(int i = 0; i < orderArr.length; i++) {
				try{
					String[] orderInfoArr = orderArr[i].split(LesConst.VALUE_SP);
					View orderItemView = View.inflate(this.context, R.layout.order_result, null);
					// A record with fewer than six fields throws on a later index, is logged and
					// gives no row.
					orderItemView.setTag(orderInfoArr[0]);
					
					TextView orderNoView = (TextView) orderItemView.findViewById(R.id.orderNo);
					String orderNo = orderInfoArr[1];
					orderNoView.setText(orderNo);
					
					String totalAmount = orderInfoArr[2];
					TextView totalAmountView = (TextView) orderItemView.findViewById(R.id.totalAmount);
					// A total equal to LesConst.EMPTY_VALUE hides the view; any other value
					// follows the layout's own text.
					if(LesConst.EMPTY_VALUE.equals(totalAmount)) {
						totalAmountView.setVisibility(View.GONE);
					}else {
						totalAmountView.setText(totalAmountView.getText() + totalAmount);
					}
					
					String orderTime = orderInfoArr[5];
					TextView orderTimeView = (TextView) orderItemView.findViewById(R.id.orderTime);
					orderTimeView.setText(orderTime);
					
					items.add(orderItemView);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
		}		
	}
	
	public void removeAllViews() {
		// With items null, getCount returns 0 until rows are added again.
		this.items = null;
	}

}
