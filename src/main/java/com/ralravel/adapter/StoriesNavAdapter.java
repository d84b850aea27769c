/*
 * Supplies ViewListAdapter with story navigation rows. Each record string becomes an inflated row
 * tagged with the record id, titled with the decoded and trimmed second field, and showing a photo
 * loaded from LesConst.WEBSITE_ROOT plus the third field.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;

import java.util.ArrayList;
import java.util.List;

public class StoriesNavAdapter extends ViewListAdapter {

	public StoriesNavAdapter(Context context, String[] resultArr, View.OnClickListener activityListener) {
		super(context, resultArr, activityListener);
	}

	@Override
	protected List<View> itemViews(String[] resultArr) {
		List<View> views = new ArrayList<View>();
		// No null or empty check is needed, because ViewListAdapter.addViews only calls this with
		// a non-empty array.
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

			views.add(itemContainer);
		}
		return views;
	}
}
