/*
 * Turns an array of separator-joined category records into clickable row views, built all at once
 * by getViews rather than through the adapter's getView. Each record's first field picks one of
 * two row layouts, and its third field, UTF-8 decoded, becomes the label. The whole record rides
 * along as the view's tag for the shared click listener.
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

public class AllCatsAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String catArr[] = null;

	public AllCatsAdapter(Context c, View.OnClickListener clickListener, String categoryArr[]) {
		this.context = c;
		this.clickListener = clickListener;
		this.catArr = categoryArr;
	}

	/**
	 * Counts raw records, not built views.
	 */
	public int getCount() {
		return (this.catArr != null) ? this.catArr.length : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if(this.catArr != null && this.catArr.length > 0) {
			views = new ArrayList<View>();
			for(int i = 0; i < catArr.length; i++) {
				// Each record must split into at least three fields; a shorter one throws out of
				// the loop, because nothing here catches it. Field 0 equal to LesConst.YES selects
				// the search layout, and any other value selects the plain one.
				String[] catInfoArr = catArr[i].split(LesConst.VALUE_SP);
				View catV = null;
				if(LesConst.YES == LesDealer.toIntValue(catInfoArr[0])) {
					catV = View.inflate(context, R.layout.search_cat_item, null);
				} else {
					catV = View.inflate(context, R.layout.view_cat_item, null);
				}
				TextView catNameV = (TextView) catV.findViewById(R.id.catName);
				catNameV.setText(LesDealer.decodeUTF8(catInfoArr[2]));
				catV.setTag(catArr[i]);
				catV.setOnClickListener(clickListener);
				views.add(catV);
			}			
		}
		return views;
	}

}
