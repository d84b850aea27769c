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
import java.util.List;

public class StoriesNavAdapter extends ImageLoader {
	private Context context;
	private String[] resultArr;
	private View.OnClickListener activityListener;
	private List<View> items;

	public StoriesNavAdapter(Context context, String[] resultArr, View.OnClickListener activityListener) {
		this.context = context;
		this.resultArr = resultArr;
		this.activityListener = activityListener;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
		return items.get(position);
	}

	public void addViews() {
		if (resultArr != null && resultArr.length > 0) {
			this.addViews(resultArr);
		}
	}

	public void addViews(String[] resultArr) {
		if (resultArr != null && resultArr.length > 0) {
			if (items == null)
				items = new ArrayList<View>();

			for (int i = 0; i < resultArr.length; i++) {
				View itemContainer = View.inflate(context, R.layout.story_nav_item, null);
				itemContainer.setOnClickListener(activityListener);

				ImageView itemPhotoView = (ImageView) itemContainer.findViewById(R.id.itemPhoto);
				TextView itemTitleView = (TextView) itemContainer.findViewById(R.id.itemTitle);

				String[] itemInfo = resultArr[i].split(LesConst.VALUE_SP);
				String itemId = itemInfo[0];
				itemContainer.setTag(itemId);

				String title = LesDealer.decodeUTF8(itemInfo[1]).trim();
				itemTitleView.setText(title);

				String itemPhoto = LesConst.WEBSITE_ROOT + itemInfo[2];
				loadImage(itemPhotoView, itemPhoto);

				items.add(itemContainer);
			}
		}
	}

	public List<View> getItems() {
		return items;
	}

}
