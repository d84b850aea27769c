/*
 * Builds favourite-product rows from encoded strings and serves the stored views to a list. Each
 * entry is split on LesConst.VALUE_SP. The photo, name, add-to-cart button and remove button are
 * tagged with values that the single activity listener uses to tell which product and action was
 * clicked. The photo is fetched with the inherited loadImage. An entry needs at least seven
 * fields, or it throws and is skipped.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProFavListAdapter extends ImageLoader {
	private List<View> items;

	private Context context;

	private String[] favArr;

	private View.OnClickListener activityListener;

	public ProFavListAdapter(Context c,
			View.OnClickListener activityListener, String[] favArr) {
		this.context = c;
		this.activityListener = activityListener;
		this.favArr = favArr;
	}

	@Override
	public int getCount() {
		// Zero until addViews has built items, so getView is not called on a null list.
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
		addViews(favArr);
	}

	public void addViews(String[] favArr) {
		if (favArr != null && favArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			for (int i = 0; i < favArr.length; i++) {
				try {
					String[] favInfoArr = favArr[i].split(LesConst.VALUE_SP);
					View msgItemView = View.inflate(this.context,
							R.layout.fav_pro_result, null);
					// tag the item with the product id
					msgItemView.setTag(favInfoArr[0]);

					ImageView proPhotoView = (ImageView) msgItemView
							.findViewById(R.id.proPhoto);
					TextView proNameView = (TextView) msgItemView
							.findViewById(R.id.proName);
					TextView proTagView = (TextView) msgItemView
							.findViewById(R.id.proTag);
					TextView priceView = (TextView) msgItemView
							.findViewById(R.id.price);
					Button addToCartView = (Button) msgItemView
							.findViewById(R.id.addToCart);
					Button removeFavItemView = (Button) msgItemView
							.findViewById(R.id.removeFavItem);

					// set product id
					String proId = favInfoArr[0];
					// This id-only tag is replaced further down by the composite add-to-cart tag,
					// while the remove button keeps the plain id.
					addToCartView.setTag(proId);
					addToCartView.setOnClickListener(this.activityListener);
					removeFavItemView.setTag(proId);
					removeFavItemView.setOnClickListener(this.activityListener);

					// set product name
					String proName = LesDealer.decodeUTF8(favInfoArr[1]);
					// Uses the still-encoded field 1, so the name and photo tags carry the encoded
					// name, not the decoded text that is shown.
					String tag = proId + LesConst.OBJECT_SP + favInfoArr[1];
					proNameView.setText(proName);
					proNameView.setOnClickListener(this.activityListener);
					proNameView.setTag(tag);

					// set product photo
					String proPhoto = LesConst.WEBSITE_ROOT + favInfoArr[2];
					loadImage(proPhotoView, proPhoto);
					proPhotoView.setTag(tag);
					proPhotoView.setOnClickListener(this.activityListener);

					// set product tag
					String proTag = LesDealer.decodeUTF8(favInfoArr[3]);
					// The tag is appended after the layout's label, and the view is hidden when
					// the decoded tag is blank after trimming.
					proTagView.setText(proTagView.getText() + proTag);
					if ("".equals(proTag.trim())) {
						proTagView.setVisibility(View.GONE);
					}

					// set product price
					String proPrice = favInfoArr[4];
					priceView.setText(proPrice);
					
					// The cart tag set next joins the id, the re-encoded name, the price and this
					// re-encoded unit with OBJECT_SP. For example, for id 7 and price 12 it reads
					// 7, name, 12, unit in that order, separated by OBJECT_SP.
					String qunit = favInfoArr[6];
					
					// add to cart
					addToCartView.setTag(proId + LesConst.OBJECT_SP
							+ LesDealer.encodeUTF8(proName) + LesConst.OBJECT_SP
							+ proPrice + LesConst.OBJECT_SP
							+ LesDealer.encodeUTF8(qunit));

					items.add(msgItemView);
				} catch (Exception ex) {
					// Only this entry's row is dropped, and the loop goes on with the next entry.
					ex.printStackTrace();
				}
			}
		}
	}
}
