/*
 * Turns an array of delimited strings into list-summary rows, one lists_list_nav_item per entry.
 * Each entry is split on LesConst.VALUE_SP into an id, an encoded title, a photo path and a count.
 * The row is tagged with the id, shows the decoded title, and passes the full photo URL to the
 * inherited loadImage. It also shows the count followed by a label chosen from dataType. getView
 * returns null, so rows come only from getViews, which returns null for a null or empty array.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;

public class ListsListNavItemAdapter extends ImageLoader {

	private Context context;
	private String[] resultArr;
	private OnClickListener activityListener;
	private String dataType;
	
	public ListsListNavItemAdapter(Context context, String[] resultArr, OnClickListener activityListener, String dataType) {
		this.context = context;
		this.resultArr = resultArr;
		this.activityListener = activityListener;
		this.dataType = dataType;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View view, ViewGroup parent) {
		return null;
	}

	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		
		if (this.resultArr != null && this.resultArr.length > 0) {
			views = new ArrayList<View>();
			
			for (int i = 0; i < resultArr.length; i++) {
				final View itemContainer = View.inflate(context, R.layout.lists_list_nav_item, null);

				// Every row gets the same listener, which tells rows apart by the id tag set
				// below.
				itemContainer.setOnClickListener(activityListener);
				
				final ImageView itemPhotoView = (ImageView) itemContainer.findViewById(R.id.itemPhoto);
				TextView itemTitleView = (TextView) itemContainer.findViewById(R.id.itemTitle);
				TextView itemLenView = (TextView) itemContainer.findViewById(R.id.itemLen);
				
				String item = resultArr[i];
				
				// Each entry needs at least four fields. A shorter one throws
				// ArrayIndexOutOfBoundsException, which is not caught here, so getViews fails for
				// the whole array.
				String[] itemInfo = item.split(LesConst.VALUE_SP);
				String itemId = itemInfo[0];
				itemContainer.setTag(itemId);
				
				String title = LesDealer.decodeUTF8(itemInfo[1]).trim();
				itemTitleView.setText(title);
				
				String itemPhoto = LesConst.WEBSITE_ROOT + itemInfo[2];
				loadImage(itemPhotoView, itemPhoto);
				
				String listsLen = itemInfo[3];

				// When dataType matches neither constant the label stays empty, so the row shows
				// only the count and its suffix. For example, a count field of "4" with
				// DATA_TYPE_TOURISM shows "4", the suffix, then the tourism label.
				String dataTypeText = "";
				if (AppConst.DATA_TYPE_PRODUCTS.equals(dataType)) {
					dataTypeText = "农产品" ;
				} else if (AppConst.DATA_TYPE_TOURISM.equals(dataType)) {
					dataTypeText = "旅游";
				}
				
				itemLenView.setText(listsLen + "个" + dataTypeText);
				
				views.add(itemContainer);
			}
			
		}
		
		return views;
	}

}
