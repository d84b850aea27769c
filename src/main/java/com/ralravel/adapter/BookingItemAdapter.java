/*
 * Builds one row view per booked item from separator-joined records and keeps the rows in a
 * growing list that getView serves by position. addViews parses the shared unit-name JSON, then
 * fills each row's name, price, quantity and amount, plus an optional tag and description taken
 * from an encoded JSON details field. A record that fails anywhere is logged and left out, because
 * the row is added only after every field is set. Rows are only ever appended, so calling addViews
 * again adds the same records a second time.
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

import org.json.JSONException;
import org.json.JSONObject;

public class BookingItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] orderItemArr;
	private List<View> items;
	/**
	 * Raw JSON text mapping unit codes to display names; it is parsed afresh on each addViews
	 * call.
	 */
	private String unitsSet = null;
	
	public BookingItemAdapter(Context c, View.OnClickListener activityListener, String[] orderItemArr, String unitsSet) {
		this.context = c;
		this.activityListener = activityListener;
		this.orderItemArr = orderItemArr;
		this.unitsSet = unitsSet;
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
		addViews(this.orderItemArr);
	}
	
	public void addViews(String[] orderArr) {
		if(orderArr != null && orderArr.length > 0) {
			if(this.items == null) {
				this.items = new ArrayList<View>();
			}
			JSONObject unitsObject = null;
			// A parse failure leaves unitsObject null and is otherwise ignored, so rows get no
			// unit suffix.
			try{unitsObject = new JSONObject(this.unitsSet);}catch(JSONException ex){}
			for(int i = 0; i < orderArr.length; i++) {
				try{
					String[] orderItemInfoArr = orderArr[i].split(LesConst.VALUE_SP);
					View orderItemView = View.inflate(this.context, R.layout.booking_item_result, null);
					// Field 0 tags the row, and field 1 tags the name view that the click listener
					// receives. A record needs seven fields, indexes 0 to 6.
					orderItemView.setTag(orderItemInfoArr[0]);
					
					String proName = LesDealer.decodeUTF8(orderItemInfoArr[2]);
					TextView proNameView = (TextView) orderItemView.findViewById(R.id.proName);
					proNameView.setText(proName);
					proNameView.setTag(orderItemInfoArr[1]);
					proNameView.setOnClickListener(activityListener);
					
					String proPrice = LesDealer.decodeUTF8(orderItemInfoArr[3]);
					TextView proPriceView = (TextView) orderItemView.findViewById(R.id.proPrice);
					// Price and amount are appended to whatever text the layout already holds in
					// those views.
					proPriceView.setText(proPriceView.getText() + proPrice);
					
					String proQuantity = orderItemInfoArr[4];
					TextView proQuantityView = (TextView) orderItemView.findViewById(R.id.proQuantity);
					proQuantityView.setText(proQuantity);
					
					String proDetails = orderItemInfoArr[5];
					if(!LesDealer.isNullOrEmpty(proDetails)) {
						JSONObject proDetailsSet = new JSONObject(LesDealer.decodeUTF8(proDetails));
						String itemTagText = "";
						if(proDetailsSet.has("type_id")) {
							String typeId = (String) proDetailsSet.get("type_id");
							itemTagText += LesDealer.getTourismTypeIdText(typeId);
						}
						// Example: details {"code":"c1"} with units {"c1":"kg"} add "/kg". A code
						// missing from the units map is shown raw, and with no units map nothing
						// is added.
						if(proDetailsSet.has("code")) {
							if(unitsObject != null) {
								String unit = (String) proDetailsSet.get("code");
								if(unitsObject.has(unit)) {
									unit = unitsObject.getString(unit);
								}
								itemTagText += "/" + unit;
							}
						}
						// The tag view is shown whenever details are present, even if both keys
						// are absent and its text is empty.
						TextView itemTagView = (TextView) orderItemView.findViewById(R.id.itemTag);
						itemTagView.setText(itemTagText);
						itemTagView.setVisibility(View.VISIBLE);
						
						String desc = "";
						if(proDetailsSet.has("desc")) {
							desc = (String) proDetailsSet.get("desc");
						}
						TextView descView = (TextView) orderItemView.findViewById(R.id.desc);
						// The description view is made visible only for a non-empty desc value.
						if(!LesDealer.isNullOrEmpty(desc)) {
							descView.setText(desc);
							descView.setVisibility(View.VISIBLE);
						}
					}
					
					String amount = orderItemInfoArr[6];
					TextView amountView = (TextView) orderItemView.findViewById(R.id.amount);
					amountView.setText(amountView.getText() + amount);
					
					items.add(orderItemView);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
		}		
	}

}
