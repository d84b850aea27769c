/*
 * Builds product row views from a JSON object that holds "items_count" and keys "item_0", "item_1"
 * and so on, each holding one product. getViews inflates one pro_list_item per index and fills in
 * the title, the price and a tag line made from type, review count and city. It also swaps the
 * wish button background for faved items and tags the row and wish button with the product id. The
 * product photo and the adder's photo are downloaded on a shared pool of five threads and set
 * through post, so text shows first and images arrive later. getView returns null, so rows come
 * only from getViews.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;
import com.ralravel.util.ImageUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonProductListItemAdapter extends ImageLoader {

	/**
	 * Static, so every instance shares it, and at most five photo downloads from this class run at
	 * once.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
	
	private Context context;
	private JSONObject resultArr;
	private OnClickListener activityListener; 
	
	public JsonProductListItemAdapter(Context context, JSONObject resultArr,
			OnClickListener activityListener) {
		this.context = context;
		this.resultArr = resultArr;
		this.activityListener = activityListener;
	}

	@Override
	public int getCount() {
		int count = 0;
		
		if (this.resultArr != null) {
			try {
				// The count is read the same way getViews reads it, with 0 kept when the key is
				// missing.
				count = LesDealer.toIntValue(this.resultArr.get("items_count"), 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return count;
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
		
		// Stays null when resultArr is null; otherwise it becomes a list that may be empty.
		ArrayList<View> views = null;
		
		if (this.resultArr != null) {
		
		views = new ArrayList<View>();
		
		int itemsCount = 0;
		
		try {
			itemsCount = LesDealer.toIntValue(this.resultArr.get("items_count"), 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A JSONException for one index is caught inside the loop, so that product is skipped and
		// the returned list can be shorter than items_count.
		for (int i = 0; i < itemsCount; i++) {
			
			try {
				final View itemContainer = View.inflate(context, R.layout.pro_list_item, null);
				
				// Only set when non-null; JsonProductListAdapter passes null, so its rows have no
				// row click listener.
				if (activityListener != null) {
					itemContainer.setOnClickListener(activityListener);
				}
				
				TextView view = (TextView) itemContainer.findViewById(R.id.proUnit);
				TextView proPriceView = (TextView) itemContainer.findViewById(R.id.proPrice);
				Button wishBtnView = (Button) itemContainer.findViewById(R.id.wishBtn);
				
				final ImageView adderPhotoView = (ImageView) itemContainer.findViewById(R.id.adderPhoto);
				TextView proTitleView = (TextView) itemContainer.findViewById(R.id.proTitle);
				TextView proTagView = (TextView) itemContainer.findViewById(R.id.proTag);
				
				JSONObject item = resultArr.getJSONObject("item_" + i);
				if (item != null) {
					String itemId = LesDealer.toStringValue(item.get("id"), "");
					// The same id goes on the row and on the wish button, so a click handler can
					// read it from either view; JsonProductListAdapter later reads the row's tag.
					itemContainer.setTag(itemId);
					wishBtnView.setTag(itemId);
					
					String title = item.getString("name");
					proTitleView.setText(title);
					
					final ImageView itemPhotoView = (ImageView) itemContainer.findViewById(R.id.itemPhoto);
					final String itemPhoto = LesConst.WEBSITE_ROOT + item.getString("photo");
					// The download runs off the calling thread, and post hands setImageBitmap back
					// to the view's thread. Any exception, including a failed download or a result
					// that is not a BitmapDrawable, is printed and leaves the layout's image in
					// place.
					executorService.submit(new Runnable() {
						public void run() {
							try {
								final Bitmap bitmap = ((BitmapDrawable) ImageUtil.loadImageFromUrl(itemPhoto))
										                         .getBitmap();
								itemPhotoView.post(new Runnable() {
									public void run() {
										itemPhotoView.setImageBitmap(bitmap);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					String price = LesDealer.toStringValue(item.getString("price"), "");
					proPriceView.setText(price);
					
					LesDealer.toStringValue(item.getString("unit"), "");
					
					String proType = LesDealer.toStringValue(item.getString("type"), "");
					int reviewCount = item.getInt("reviews_count");
					
					String cityName = item.getString("city_name");
					StringBuffer proTagBuf = new StringBuffer(proType);
					
					// The review segment is added only when the count is above zero, with "#" in
					// review_count_tag replaced by the count. For example, type "Fruit" with 3
					// reviews gives "Fruit", separator, the tag text showing 3, separator, then
					// the city; with 0 reviews it is just "Fruit", separator, city.
					if (reviewCount > 0) {
						proTagBuf.append(" \u2022 ")
								 .append(context.getResources()
								     	        .getString(R.string.review_count_tag)
								     	        .replace("#", 
								     	        		 String.valueOf(reviewCount)));
					}

					proTagBuf.append(" \u2022 ")
							 .append(cityName);
					
					proTagView.setText(proTagBuf);
					
					final String adderId = LesDealer.toStringValue(item.getString("adder_id"), "");
					// The adder's id rides on the photo view, so a click on the photo can find
					// whose it is.
					adderPhotoView.setTag(adderId);
					
					final String adderPhoto = LesConst.WEBSITE_ROOT + item.getString("adder_photo");
					executorService.submit(new Runnable() {
						public void run() {
							try {
								final Bitmap bitmap = ((BitmapDrawable) ImageUtil.loadImageFromUrl(adderPhoto))
                                                                 .getBitmap();
								adderPhotoView.post(new Runnable() {
									public void run() {
										adderPhotoView.setImageBitmap(bitmap);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					
					// Only faved items get the rfav background; others keep the layout's default.
					boolean faved = LesDealer.toBooleanValue(item.getString("faved"));
					if (faved) {
						wishBtnView.setBackgroundResource(R.drawable.rfav);
					}
					
					// The row is added only after every field is read. An exception before this
					// skips the row, but a photo task already submitted for it still runs.
					views.add(itemContainer);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		}
		
		return views;
	}
	
}
