/*
 * Builds one clickable row per tourism record and keeps the rows in a list that getView serves by
 * position. Besides photo and name, it composes a tag line from group, review count and city. It
 * also turns an encoded JSON price map into one price text through
 * LesDealer.getActivityPricesText. Any record that throws outside the inner price parse is logged
 * and left out, since the row is added last.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailedTourismListAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] proArr;
	private List<View> items;
	
	public DetailedTourismListAdapter(Context c, View.OnClickListener activityListener, String[] proArr) {
		this.context = c;
		this.activityListener = activityListener;
		this.proArr = proArr;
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
		addViews(this.proArr);
	}
	
	public void addViews(String[] proArr) {
		if(proArr != null && proArr.length > 0) {
			if(this.items == null) {
				this.items = new ArrayList<View>();
			}
			for(int i = 0; i < proArr.length; i++) {
				try{
					// Fields read are 0 id, 1 name, 2 photo path, 5 group, 7 review count, 9 city
					// and 16 price data, so a record needs at least seventeen.
					String[] proInfoArr = proArr[i].split(LesConst.VALUE_SP);
					View proItem = View.inflate(this.context, R.layout.search_result_no_lr_pad, null);
					proItem.setOnClickListener(this.activityListener);
					
					ImageView proPhotoView = (ImageView) proItem.findViewById(R.id.proPhoto);
					if(AppConst.userState.getDisplayPhoto() == LesConst.YES) {
						String proPhoto = LesConst.WEBSITE_ROOT + proInfoArr[2];
						loadImage(proPhotoView, proPhoto);
					}else {
						proPhotoView.setVisibility(View.GONE);
					}
					
					String proName = LesDealer.decodeUTF8(proInfoArr[1]);
					TextView proNameView = (TextView) proItem.findViewById(R.id.proName);
					proNameView.setText(proName);
					
					String proGroup = LesDealer.decodeUTF8(proInfoArr[5]);
					int reviewCount = LesDealer.toIntValue(proInfoArr[7]);//评论数量
					String cityName = LesDealer.decodeUTF8(proInfoArr[9]);
					// Example: group G, 3 reviews and city C give G, a bullet, the
					// review_count_tag text with # replaced by 3, another bullet, then C. With 0
					// or fewer reviews, the middle part is omitted.
					StringBuffer proTagBuf = new StringBuffer(proGroup);
					if(reviewCount > 0) {
						proTagBuf.append(" \u2022 ")
						.append(context.getResources().getString(R.string.review_count_tag).replace("#", reviewCount+""));
					}
					proTagBuf.append(" \u2022 ").append(cityName);
					TextView proTagView = (TextView) proItem.findViewById(R.id.proTag);
					proTagView.setText(proTagBuf);
					
					String price = proInfoArr[16];
					// Empty price data shows 0.00. Otherwise the decoded text stays as the shown
					// price unless the JSON step below replaces it.
					if(LesDealer.isNullOrEmpty(price)) {
						price = "0.00";
					}else {
						price = LesDealer.decodeUTF8(price);
						try{
							JSONObject activityPricesObj = new JSONObject(price);
							JSONArray namesArr = activityPricesObj.names();//每一个活动日期分类名称
							int len = (namesArr != null) ? namesArr.length() : 0;
							// Each key names a date category. Only values that are arrays add
							// prices, one per element object's price field; other values are
							// skipped.
							if(namesArr != null && len > 0) {
								List<Double> priceList = new ArrayList<Double>();
								for(int n = 0; n < len; n++) {
									String name = (String) namesArr.get(n);
									Object priceObj = activityPricesObj.get(name);//对应该日期分类的票价
									if(priceObj instanceof JSONArray) {//有某几日可购票
										int pcLen = ((JSONArray)priceObj).length();
										for(int pc = 0; pc < pcLen; pc++) {
											priceList.add(LesDealer.toDoubleValue(((JSONObject)((JSONArray)priceObj).get(pc)).get("price")));
										}										
									}
								}
								// If parsing fails, or the object has no keys, price keeps the
								// decoded raw text. A non-object array element throws a
								// ClassCastException, which the outer catch turns into a dropped
								// row.
								price = LesDealer.getActivityPricesText(priceList);
							}
						}catch(JSONException ex){
						}						
					}
					TextView priceView = (TextView) proItem.findViewById(R.id.price);
					priceView.setText(context.getResources().getString(R.string.money_rmb) + price);
					
					proItem.setTag(proInfoArr[0]);
					
					items.add(proItem);
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		}		
	}

}
