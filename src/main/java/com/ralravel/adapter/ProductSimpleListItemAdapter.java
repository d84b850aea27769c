/*
 * Builds one clickable title-and-photo row per record string, for callers that take the finished
 * views from getViews() rather than through getView(). Each record is split on LesConst.VALUE_SP
 * into an id, an encoded title and a photo path relative to LesConst.WEBSITE_ROOT. The id becomes
 * the row's tag so one shared click listener can tell rows apart, and the photo goes through the
 * inherited loadImage.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;

public class ProductSimpleListItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] resultArr;

	public ProductSimpleListItemAdapter(Context context, View.OnClickListener activityListener, String[] resultArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.resultArr = resultArr;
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
		// Stays null when there are no records, so callers get null rather than an empty list and
		// must check for it.
		ArrayList<View> views = null;
		if (resultArr != null && resultArr.length > 0) {
			views = new ArrayList<View>();

			for (int i = 0; i < resultArr.length; i++) {
				View itemContainer = View.inflate(context,
						R.layout.lists_list_nav_item, null);
				itemContainer.setOnClickListener(activityListener);

				ImageView itemPhotoView = (ImageView) itemContainer
						.findViewById(R.id.itemPhoto);
				TextView itemTitleView = (TextView) itemContainer
						.findViewById(R.id.itemTitle);

				String item = resultArr[i];
				// Each record needs at least three fields; fewer makes the index reads below throw
				// ArrayIndexOutOfBoundsException.
				String[] itemInfo = item.split(LesConst.VALUE_SP);
				String itemId = itemInfo[0];
				itemContainer.setTag(itemId);

				String title = LesDealer.decodeUTF8(itemInfo[1]).trim();
				itemTitleView.setText(title);

				String itemPhoto = LesConst.WEBSITE_ROOT + itemInfo[2];
				loadImage(itemPhotoView, itemPhoto);

				views.add(itemContainer);
			}
		}
		return views;
	}
}
