/*
 * Builds one card view per product record for a navigation strip, instead of serving rows through
 * getView. getViews splits each record into fields, fills in the title, photos, price and a tag
 * line, and wires both the card and its wish button to the single listener passed in. Both carry
 * the product id as their tag. For group-buy specials, the special price replaces the normal
 * price.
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

public class GroupBuyProductListNavItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] resultArr;
	
	public GroupBuyProductListNavItemAdapter(Context c, String[] resultArr, View.OnClickListener activityListener) {
		this.context=c;
		this.resultArr=resultArr;
		this.activityListener=activityListener;
	}

	@Override
	public int getCount() {
		// Counts records, not built views; callers must call getViews to get the views themselves.
		return resultArr != null ? resultArr.length : 0;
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
	public View getView(int position, View passedView, ViewGroup parent) {
		// Rows are not served through the adapter path; callers use getViews instead.
		return null;
	}


	/**
	 * Returns null rather than an empty list when there are no records, and each call inflates a
	 * new set of views.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if(resultArr != null && resultArr.length>0){
			views = new ArrayList<View>();
			for (int i=0; i<resultArr.length; i++) {
				View itemContainer=View.inflate(context,R.layout.pro_list_nav_item, null);
				itemContainer.setOnClickListener(activityListener);
				
				ImageView itemPhotoView = (ImageView) itemContainer.findViewById(R.id.itemPhoto);
				TextView proUnitView = (TextView) itemContainer.findViewById(R.id.proUnit);
				TextView proPriceView = (TextView) itemContainer.findViewById(R.id.proPrice);
				TextView specialPriceView = (TextView) itemContainer.findViewById(R.id.proSpecialPrice);
				Button wishBtnView = (Button) itemContainer.findViewById(R.id.wishBtn);
				wishBtnView.setOnClickListener(activityListener);
				
				ImageView adderPhotoView = (ImageView) itemContainer.findViewById(R.id.adderPhoto);
				TextView proTitleView = (TextView) itemContainer.findViewById(R.id.proTitle);
				TextView proTagView = (TextView) itemContainer.findViewById(R.id.proTag);
				
				final String item = resultArr[i];
				// Fields used: 0 id, 1 title, 2 photo, 3 price, 5 type, 8 review count, 10 city,
				// 12 adder id, 14 adder photo, 15 wish flag, 17 special kind and 18 special price.
				// A record with fewer than 19 fields throws an index error, and with no catch here
				// that ends the whole call.
				String[] itemInfo=item.split(LesConst.VALUE_SP);
				
				String itemId = itemInfo[0];
				itemContainer.setTag(itemId);
				wishBtnView.setTag(itemId);
				
				String title = LesDealer.decodeUTF8(itemInfo[1]);
				proTitleView.setText(title);
				
				String itemPhoto = new StringBuilder(LesConst.WEBSITE_ROOT).append(itemInfo[2]).toString();
				loadImage(itemPhotoView, itemPhoto);
				
				String price = itemInfo[3];
				proPriceView.setText(price);
				
				String sellPoint = LesDealer.decodeUTF8(itemInfo[4]);
				String proType = LesDealer.decodeUTF8(itemInfo[5]);
				int reviewCount = LesDealer.toIntValue(itemInfo[8]);
				String cityName = LesDealer.decodeUTF8(itemInfo[10]);
				
				// Example tag line: type "A" with 3 reviews in city "B" gives "A • (review tag
				// with # replaced by 3) • B". With 0 reviews the middle part is left out, giving
				// "A • B".
				StringBuffer proTagBuf = new StringBuffer(proType);
				
				if(reviewCount > 0) {
					proTagBuf.append(" \u2022 ").append(context.getResources().getString(R.string.review_count_tag).replace("#", String.valueOf(reviewCount)));
				}
				proTagBuf.append(" \u2022 ").append(cityName);
				proTagView.setText(proTagBuf);
				
				String adderId = itemInfo[12];
				adderPhotoView.setTag(adderId);
			
				String adderPhoto = new StringBuilder(LesConst.WEBSITE_ROOT).append(itemInfo[14]).toString();
				loadImage(adderPhotoView, adderPhoto);
				
				// The favourite background is set only when the flag is true; otherwise the
				// layout's default stays.
				if(LesDealer.toBooleanValue(itemInfo[15])){
					wishBtnView.setBackgroundResource(R.drawable.rfav);
				}
				
				int special = LesDealer.toIntValue(itemInfo[17]);
				String specialPrice = itemInfo[18].trim();
				// The normal price set earlier is overwritten only for group-buy specials.
				if (special == LesConst.SPECIAL_GROUP_BUY) {
					proPriceView.setText(specialPrice);
				}
				
				views.add(itemContainer);
			}
		}
		
		return views;
	}
}
