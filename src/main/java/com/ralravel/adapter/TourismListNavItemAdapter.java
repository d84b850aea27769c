/*
 * Turns an array of encoded tourism records into a list of ready-made row views, built all at once
 * in getViews rather than through getView. Each record is split into positional fields that fill
 * the title, the photos loaded through the inherited loadImage, a price summary, a tag line and
 * the wish button state. One click listener is shared by each row and its wish button, and both
 * carry the record id as their tag so the handler can tell which record was clicked. The price
 * field is JSON, and its prices are gathered into a list that LesDealer turns into display text.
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

public class TourismListNavItemAdapter extends ImageLoader {
	private Context context;
	/**
	 * Each entry is one record whose fields are joined by LesConst.VALUE_SP; only the field's
	 * position decides its meaning.
	 */
	private String[] resultArr;
	/**
	 * Set on both the row container and its wish button, so the handler has to tell them apart by
	 * view.
	 */
	private View.OnClickListener activityListener;
	
	public TourismListNavItemAdapter(Context context, String[] resultArr, View.OnClickListener activityListener)
	{
		this.context = context;
		this.resultArr = resultArr;
		this.activityListener = activityListener;
	}
	
	@Override
	public int getCount() {
		return (resultArr!=null) ? resultArr.length : 0;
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
	
	/**
	 * Returns null, not an empty list, when there are no records, so callers must check for null.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (resultArr==null || resultArr.length <= 0)
			return views;
		
		views = new ArrayList<View>();
		for(int i=0; i<resultArr.length; i++) {
			// The view is inflated with no parent, so the caller decides where it is attached.
			View itemContainer = View.inflate(context, R.layout.tourism_list_nav_item, null);
			itemContainer.setOnClickListener(this.activityListener);
			
			ImageView itemPhotoView = (ImageView) itemContainer.findViewById(R.id.itemPhoto);
			TextView proUnitView = (TextView) itemContainer.findViewById(R.id.proUnit);
			TextView proPriceView = (TextView) itemContainer.findViewById(R.id.proPrice);
			Button wishBtnView = (Button) itemContainer.findViewById(R.id.wishTourismBtn);
			wishBtnView.setOnClickListener(activityListener);
			ImageView adderPhotoView = (ImageView) itemContainer.findViewById(R.id.adderPhoto);
			
			TextView proTitleView = (TextView) itemContainer.findViewById(R.id.proTitle);
			TextView proTagView = (TextView) itemContainer.findViewById(R.id.proTag);
			
			String item = resultArr[i];
			// String.split takes a regular expression and drops trailing empty fields, and index
			// 16 is read below, so each record must still have at least 17 fields after splitting
			// or this method throws.
			String[] itemInfo = item.split(LesConst.VALUE_SP);
			String itemId = itemInfo[0];
			// Both the row and its wish button get the same id, so either click leads back to this
			// record.
			itemContainer.setTag(itemId);
			wishBtnView.setTag(itemId);
			String title = itemInfo[1];
			title = LesDealer.decodeUTF8(title);
			proTitleView.setText(title);
			
			String itemPhoto = LesConst.WEBSITE_ROOT + itemInfo[2];
			loadImage(itemPhotoView, itemPhoto);
			
			String price = itemInfo[16];
			price = LesDealer.decodeUTF8(price);
			// For example, {"a":[{"price":"10"},{"price":"12"}],"b":"x"} yields the list [10.0,
			// 12.0], because keys whose value is not an array are skipped.
			try {
				JSONObject activityPricesObj = new JSONObject(price);
				JSONArray namesArr = activityPricesObj.names();
				int len = (namesArr!=null) ? namesArr.length() : 0;
				if (namesArr!=null && len>0) {
					List<Double> priceList = new ArrayList<Double>();
					for(int n=0; n<len; n++) {
						String name = (String) namesArr.get(n);
						Object priceObj = activityPricesObj.get(name);
						if (priceObj instanceof JSONArray) {
							int pcLen = ((JSONArray) priceObj).length();
							for (int pc=0; pc<pcLen; pc++) {
								priceList.add(LesDealer.toDoubleValue(((JSONObject)((JSONArray) priceObj).get(pc)).get("price")));
							}
						}
					}
					// This runs only when the object has at least one key, and a JSONException
					// skips it, so in those cases the price text keeps whatever the layout
					// supplies.
					proPriceView.setText(LesDealer.getActivityPricesText(priceList));
				}
			}catch(JSONException e) {
			}
			
			String cat = itemInfo[4];
			cat = LesDealer.decodeUTF8(cat);
			String proGroup = itemInfo[5];
			proGroup = LesDealer.decodeUTF8(proGroup);
			String reviewCount = itemInfo[7];
			int revCount = LesDealer.toIntValue(reviewCount);
			String cityName = itemInfo[9];
			cityName = LesDealer.decodeUTF8(cityName);
			// With group G, a review count of 3 and city C, the text is "G • tag • C", where tag
			// is the review_count_tag string with each "#" replaced by 3; when the count is 0 or
			// less, the middle part is left out.
			StringBuffer proTagBuf = new StringBuffer(proGroup);
			if (revCount > 0) {
				String ts = context.getResources().getString(R.string.review_count_tag);
				ts = ts.replace("#", revCount+"");
				proTagBuf.append(" \u2022 ").append(ts);
			}
			proTagBuf.append(" \u2022 ").append(cityName);
			proTagView.setText(proTagBuf);
			
			String adderId = itemInfo[11];
			adderPhotoView.setTag(adderId);
			
			String adderPhoto = LesConst.WEBSITE_ROOT+ itemInfo[13];
			loadImage(adderPhotoView, adderPhoto);
			
			String wished = itemInfo[14];
			// The background changes only when the flag is true, so the button otherwise keeps its
			// layout look.
			if (LesDealer.toBooleanValue(wished)) {
				wishBtnView.setBackgroundResource(R.drawable.rfav);
			}
			
			views.add(itemContainer);
		}
		
		return views;
	}
}
