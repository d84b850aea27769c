/*
 * Turns an array of encoded categories into clickable views for a caller that lays them out
 * itself. getCount reports the array length, but getView returns null. The views therefore come
 * only from getViews, which inflates one view per entry and routes every click to the supplied
 * listener.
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

public class PopCatsAdapter extends ImageLoader {
	private Context context;

	private String[] catArr;

	private View.OnClickListener clickListener;

	public PopCatsAdapter(Context context, View.OnClickListener clickListener,
			String[] catArr) {
		this.context = context;
		this.clickListener = clickListener;
		this.catArr = catArr;
	}

	@Override
	public int getCount() {
		return this.catArr != null ? this.catArr.length : 0;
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
		// Stays null when catArr is null or empty, so callers must handle a null result.
		ArrayList<View> views = null;
		if (this.catArr != null && this.catArr.length > 0) {
			views = new ArrayList<View>();
			for (int i = 0; i < this.catArr.length; i++) {
				// There is no try block here, so an entry without a second field throws out of
				// getViews and no list is returned.
				String[] catInfoArr = this.catArr[i].split(LesConst.VALUE_SP);
				String catId = catInfoArr[0];
				String catName = LesDealer.decodeUTF8(catInfoArr[1]);

				// create and bind view.
				View catV = View
						.inflate(this.context, R.layout.search_cat_item, null);
				TextView catNameV = (TextView) catV.findViewById(R.id.catName);
				catNameV.setText(catName);
				catNameV.setTag(catId);
				// The tag rejoins the id and the re-encoded name with VALUE_SP, so the listener
				// can split it the same way the input was split.
				catV.setTag(catId + LesConst.VALUE_SP
						+ LesDealer.encodeUTF8(catName));
				catV.setOnClickListener(this.clickListener);

				views.add(catV);
			}
			return views;
		} else {
			return views;
		}
	}
}
