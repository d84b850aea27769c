/*
 * Builds one card per tourism record for callers that read the finished list from getViews(). Each
 * record string is split on LesConst.VALUE_SP and read by fixed positions: id, title, photo,
 * group, review count, city, adder id and photo, favourite flag and a JSON price table. The id is
 * set as the tag on both the card and its wish button, so one listener can act on either.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourismListItemAdapter extends ImageLoader {
	private View.OnClickListener activityListener;

	private Context context;

	private String[] resultArr;

	public TourismListItemAdapter(Context context, String[] resultArr,
			View.OnClickListener activityListener) {
		this.context = context;
		this.resultArr = resultArr;
		this.activityListener = activityListener;
	}

	@Override
	public int getCount() {
		return this.resultArr != null ? this.resultArr.length : 0;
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
		return null;
	}

	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		// Returns null, not an empty list, when there are no records.
		if (this.resultArr != null && this.resultArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < this.resultArr.length; i++) {
				View itemContainer = View.inflate(this.context,
						R.layout.pro_list_item, null);
				final ImageView itemPhotoView = (ImageView) itemContainer
						.findViewById(R.id.itemPhoto);
				final TextView proPriceView = (TextView) itemContainer
						.findViewById(R.id.proPrice);
				final Button wishBtnView = (Button) itemContainer
						.findViewById(R.id.wishBtn);
				final ImageView adderPhotoView = (ImageView) itemContainer
						.findViewById(R.id.adderPhoto);
				final TextView proTitleView = (TextView) itemContainer
						.findViewById(R.id.proTitle);
				final TextView proTagView = (TextView) itemContainer
						.findViewById(R.id.proTag);
				// Without a listener neither the card nor the wish button is made clickable.
				if (null != this.activityListener) {
					itemContainer.setOnClickListener(this.activityListener);
					wishBtnView.setOnClickListener(this.activityListener);
				}

				String item = this.resultArr[i];
				// Fields are read up to index 16, so a record must hold at least 17 fields or an
				// index read throws.
				String[] itemInfo = item.split(LesConst.VALUE_SP);

				// set tourism id to root view
				String itemId = itemInfo[0];
				itemContainer.setTag(itemId);
				wishBtnView.setTag(itemId);

				// proTitle
				String title = LesDealer.decodeUTF8(itemInfo[1]);
				proTitleView.setText(title);

				// photos
				String itemPhoto = LesConst.WEBSITE_ROOT + itemInfo[2];
				loadImage(itemPhotoView, itemPhoto);

				// activity prices
				String price = LesDealer.decodeUTF8(itemInfo[16]);
				// Malformed JSON is swallowed; the price keeps its layout text and the rest of the
				// card is still built.
				try {
					JSONObject activityPricesObj = new JSONObject(price);
					JSONArray namesArr = activityPricesObj.names();
					int len = (namesArr != null) ? namesArr.length() : 0;
					// An object with no names leaves the price view untouched.
					if (namesArr != null && len > 0) {
						List<Double> priceList = new ArrayList<Double>();
						for (int n = 0; n < len; n++) {
							String name = (String) namesArr.get(n);
							Object priceObj = activityPricesObj.get(name);
							if (priceObj instanceof JSONArray) {
								int pcLen = ((JSONArray) priceObj).length();
								for (int pc = 0; pc < pcLen; pc++) {
									priceList.add(LesDealer.toDoubleValue(((JSONObject) ((JSONArray) priceObj).get(pc)).get("price")));
								}
							}
						}
						proPriceView.setText(LesDealer.getActivityPricesText(priceList));
					}
				} catch (JSONException e) {
				}

				// proTag
				String proGroup = LesDealer.decodeUTF8(itemInfo[5]);
				int reviewCount = LesDealer.toIntValue(itemInfo[7]);
				String cityName = LesDealer.decodeUTF8(itemInfo[9]);
				// For example, group Hiking with 3 reviews in Paris gives "Hiking •
				// (review_count_tag with # replaced by 3) • Paris", and with 0 reviews gives
				// "Hiking • Paris".
				StringBuffer proTagBuf = new StringBuffer(proGroup);
				if (reviewCount > 0) {
					proTagBuf
							.append(" \u2022 ")
							.append(this.context
									.getResources()
									.getString(R.string.review_count_tag)
									.replace("#", String.valueOf(reviewCount)));
				}
				proTagBuf.append(" \u2022 ").append(cityName);
				proTagView.setText(proTagBuf);

				// adderPhoto
				String adderId = itemInfo[11];
				adderPhotoView.setTag(adderId);
				String adderPhoto = LesConst.WEBSITE_ROOT + itemInfo[13];
				loadImage(adderPhotoView, adderPhoto);

				// Only a true flag changes the button background; each card is freshly inflated,
				// so a false flag needs no reset.
				boolean isFav = LesDealer.toBooleanValue(itemInfo[14]);
				if (isFav) {
					wishBtnView.setBackgroundResource(R.drawable.rfav);
				}

				views.add(itemContainer);
			}
		}
		return views;
	}
}
