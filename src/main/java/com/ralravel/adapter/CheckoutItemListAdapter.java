/*
 * Builds the editable rows of a checkout list from the order_items string in the Bundle passed at
 * construction. That string holds records split by LesConst.OBJECT_SP, each with fields split by
 * LesConst.VALUE_SP. Every row wires its minus, plus, quantity, favourite and remove controls to
 * caller-supplied listeners, each tagged so the listener can find the product. getViews both
 * builds and returns the list, and getView serves rows from it by position.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CheckoutItemListAdapter extends ImageLoader {
	private Context context;
	private View.OnFocusChangeListener focusListener;
	private View.OnKeyListener keyListener;
	private View.OnClickListener activityListener;
	private Bundle bundle = null;
	private List<View> items;
	
	public CheckoutItemListAdapter(Context c, View.OnKeyListener keyListener, View.OnFocusChangeListener focusListener, View.OnClickListener activityListener, Bundle b) {
		this.context = c;
		this.keyListener = keyListener;
		this.focusListener = focusListener;
		this.activityListener = activityListener;
		this.bundle = b;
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
	
	public List<View> getViews() {
		// With the key absent or empty, nothing is built and the current list is returned, which
		// is null if no rows were ever made. Calling again with data appends a second set of rows.
		String orderItemInfoSet = bundle.getString("order_items");
		if(!LesDealer.isNullOrEmpty(orderItemInfoSet)) {
			if(this.items == null) {
				this.items = new ArrayList<View>();
			}
			String[] orderItemInfoArr = orderItemInfoSet.split(LesConst.OBJECT_SP);
			for(int i = 0; i < orderItemInfoArr.length; i++) {
				try{
					// A record needs eight fields: id, encoded name, photo path, price, encoded
					// unit, quantity, sub-amount and favourite flag. A shorter or bad record is
					// logged and skipped.
					String[] orderItemInfo = orderItemInfoArr[i].split(LesConst.VALUE_SP);
					String proId = orderItemInfo[0];
					String proName = LesDealer.decodeUTF8(orderItemInfo[1]);
					View proItem = View.inflate(this.context, R.layout.checkout_pro_result, null);
					// Example: id p7 and name N give the tag p7, OBJECT_SP and N joined into one
					// string.
					proItem.setTag(proId+LesConst.OBJECT_SP+proName);
					
					String proPhoto = orderItemInfo[2];
					ImageView proPhotoView = (ImageView) proItem.findViewById(R.id.proPhoto);
					// The photo URL is the path from field 2 appended to LesConst.WEBSITE_ROOT.
					loadImage(proPhotoView, LesConst.WEBSITE_ROOT + proPhoto);
					
					TextView proNameView = (TextView) proItem.findViewById(R.id.proName);
					proNameView.setText(proName);
					
					String price = orderItemInfo[3];
					TextView priceView = (TextView) proItem.findViewById(R.id.price);
					priceView.setText(priceView.getText() + price);
					
					String qunit = LesDealer.decodeUTF8(orderItemInfo[4]);
					
					TextView minusBtnView = (TextView) proItem.findViewById(R.id.minusBtn);
					minusBtnView.setTag(proId);
					minusBtnView.setOnClickListener(activityListener);
					
					String quantity = orderItemInfo[5];
					// Minus, plus and the quantity field all carry the bare product id as tag. The
					// quantity field also reports key presses and focus changes to the caller's
					// listeners.
					EditText quantityView = (EditText) proItem.findViewById(R.id.quantity);
					quantityView.setText(quantity);
					quantityView.setOnKeyListener(keyListener);
					quantityView.setOnFocusChangeListener(focusListener);
					quantityView.setTag(proId);
					quantityView.setFocusableInTouchMode(true);
					
					TextView plusBtnView = (TextView) proItem.findViewById(R.id.plusBtn);
					plusBtnView.setTag(proId);
					plusBtnView.setOnClickListener(activityListener);
					
					String subAmount = orderItemInfo[6];
					TextView subAmountView = (TextView) proItem.findViewById(R.id.subAmount);
					subAmountView.setText(subAmountView.getText() + subAmount);
					// The sub-amount view carries the unit price string as its tag, so code
					// holding this view can read the price from it.
					subAmountView.setTag(price);
					
					Button addToFavView = (Button) proItem.findViewById(R.id.addToFav);
					addToFavView.setTag(proId);
					addToFavView.setOnClickListener(activityListener);
					boolean inFavorates = LesDealer.toBooleanValue(orderItemInfo[7]);
					// The button is made visible only when field 7 reads false; otherwise its
					// visibility stays as the layout sets it.
					if(!inFavorates) {
						addToFavView.setVisibility(View.VISIBLE);
					}
					
					TextView removeItemView = (TextView) proItem.findViewById(R.id.removeItem);
					// The remove tag joins id, price and decoded unit with OBJECT_SP, for example
					// p7, 12.50 and the unit as three parts.
					removeItemView.setTag(proId+LesConst.OBJECT_SP+price+LesConst.OBJECT_SP+qunit);
					removeItemView.setOnClickListener(activityListener);
					
					items.add(proItem);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return this.items;	
	}
	
}
