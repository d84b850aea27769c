/*
 * Builds one clickable product row per separator-joined record and keeps the rows in a list that
 * getView serves by position. Each row shows a photo when the user's display-photo setting equals
 * LesConst.YES, plus a decoded name, a decoded tag line and a price prefixed with the price_unit
 * string. Rows are appended on each addViews call and all share the caller's click listener, which
 * receives a row whose tag is the product id.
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

public class DetailedProductListAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] proArr;
	private List<View> items;
	
	public DetailedProductListAdapter(Context c, View.OnClickListener activityListener, String[] proArr) {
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
					String[] proInfoArr = proArr[i].split(LesConst.VALUE_SP);
					// A record needs at least eleven fields, since index 10 is read. A short
					// record throws, is logged and gives no row.
					View proItem = View.inflate(this.context, R.layout.search_result_no_lr_pad, null);
					proItem.setOnClickListener(this.activityListener);
					
					ImageView proPhotoView = (ImageView) proItem.findViewById(R.id.proPhoto);
					// The setting is read per row, so rows built after it changes follow the new
					// value. With photos off, the image view is hidden and loadImage is not
					// called.
					if(AppConst.userState.getDisplayPhoto() == LesConst.YES) {
						String proPhoto = LesConst.WEBSITE_ROOT + proInfoArr[2];
						loadImage(proPhotoView, proPhoto);
					}else {
						proPhotoView.setVisibility(View.GONE);
					}
					
					String proName = LesDealer.decodeUTF8(proInfoArr[1]);
					TextView proNameView = (TextView) proItem.findViewById(R.id.proName);
					proNameView.setText(proName);
					
					String proTag = LesDealer.decodeUTF8(proInfoArr[10]);
					TextView proTagView = (TextView) proItem.findViewById(R.id.proTag);
					proTagView.setText(proTag);
					
					String price = proInfoArr[3];
					TextView priceView = (TextView) proItem.findViewById(R.id.price);
					priceView.setText(context.getResources().getString(R.string.price_unit) + price);
					
					proItem.setTag(proInfoArr[0]);
					
					items.add(proItem);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}			
		}		
	}

}
