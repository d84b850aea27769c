/*
 * Builds the rows for one category level: a leading row for the parent category, followed by one
 * row per child record. Rows go into a list that getView serves by position, and no click listener
 * is attached to them here. The parent row appears only when addViews() is the entry call; the
 * array overload only appends children.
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
import java.util.List;

public class CategoryListAdapter extends ImageLoader {
	private Context context;
	private String catArr[] = null;
	private List<View> items;
	private String parentCat;

	public CategoryListAdapter(Context c, String pCat, String categoryArr[]) {
		this.context = c;
		this.parentCat = pCat;
		this.catArr = categoryArr;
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

	public void addViews() {
		View catV = View.inflate(this.context, R.layout.search_cat_item, null);
		// The parent record needs at least three fields. Unlike the child loop, this step has no
		// catch, so a short parent record throws out of addViews before any child is added.
		String[] catInfoArr = parentCat.split(LesConst.VALUE_SP);
		TextView catNameV = (TextView) catV.findViewById(R.id.catName);
		// The label is a fixed prefix followed by the decoded parent name, and the row uses the
		// search layout.
		catNameV.setText("所有"+LesDealer.decodeUTF8(catInfoArr[2]));
		catV.setTag(parentCat);		
		if(this.items == null) {
			this.items = new ArrayList<View>();
		}
		this.items.add(catV);
		
		addViews(catArr);
	}
	
	public void addViews(String categoryArr[]) {
		if(categoryArr != null && categoryArr.length > 0) {
			if(this.items == null) {
				this.items = new ArrayList<View>();
			}
			int root = LesConst.YES;
			for(int i = 0; i < categoryArr.length; i++) {
				try{
					String[] catInfoArr = categoryArr[i].split(LesConst.VALUE_SP);
					int itemRoot = LesDealer.toIntValue(catInfoArr[0]);
					// Field 0 equal to LesConst.YES picks the search layout and anything else
					// picks the plain one. Both get the decoded third field as label and the whole
					// record as tag.
					if(LesConst.YES == itemRoot) {
						View catV = View.inflate(this.context, R.layout.search_cat_item, null);
						TextView catNameV = (TextView) catV.findViewById(R.id.catName);
						catNameV.setText(LesDealer.decodeUTF8(catInfoArr[2]));
						catV.setTag(categoryArr[i]);

						this.items.add(catV);
					} else {
						View catV = View.inflate(this.context, R.layout.view_cat_item, null);
						TextView catNameV = (TextView) catV.findViewById(R.id.catName);
						catNameV.setText(LesDealer.decodeUTF8(catInfoArr[2]));
						catV.setTag(categoryArr[i]);
						
						this.items.add(catV);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
		}		
	}

}
