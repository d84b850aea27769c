/*
 * Builds favourite-photo rows that all show the same user, taken from one encoded userInfo string,
 * next to each favourited photo and its time. addViews parses userInfo once, then for each encoded
 * favourite inflates a row and loads both images through loadImage. It tags the row, the photo and
 * the remove button with the photo URL. The activity listener receives clicks from the photo and
 * the remove button and can read that URL from the tag to act on the right favourite.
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
import java.util.List;

public class PhotoFavListAdapter extends ImageLoader {
	private List<View> items;

	private Context context;

	private String[] favArr;

	private View.OnClickListener activityListener;
	
	private String userInfo;

	public PhotoFavListAdapter(Context c,
			View.OnClickListener activityListener, String[] favArr, String userInfo) {
		this.context = c;
		this.activityListener = activityListener;
		this.favArr = favArr;
		this.userInfo = userInfo;
	}

	@Override
	public int getCount() {
		// Zero before the first addViews, so getView is not reached while items is null.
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
		View view1 = items.get(position);
		return view1;
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(favArr);
	}

	public void addViews(String[] favArr) {
		if (favArr != null && favArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}
			// Parsed outside the per-row try, so a userInfo with fewer than four fields makes the
			// whole call throw rather than skip rows. Field 1 is the encoded name, and field 3 is
			// a photo path joined to LesConst.WEBSITE_ROOT.
			String[] userInfoArr = this.userInfo.split(LesConst.VALUE_SP);
			String userName = LesDealer.decodeUTF8(userInfoArr[1]);
			String userPhoto = LesConst.WEBSITE_ROOT + userInfoArr[3];
			for (int i = 0; i < favArr.length; i++) {
				try {
					String favInfo = favArr[i];
					String[] favInfoArr = favInfo.split(LesConst.VALUE_SP);
					// The decoded field 0 is used as a full URL without the site root, unlike the
					// user photo.
					String favPhotoUrl = LesDealer.decodeUTF8(favInfoArr[0]);
					String favTime = favInfoArr[1];
					View fanItemView = View.inflate(this.context,
							R.layout.pic_fav_item, null);
					fanItemView.setTag(favPhotoUrl);

					ImageView userPhotoView = (ImageView) fanItemView
							.findViewById(R.id.userPhoto);
					TextView userNameView = (TextView) fanItemView
							.findViewById(R.id.userName);
					TextView addTimeView = (TextView) fanItemView
							.findViewById(R.id.addTime);
					ImageView favPhotoView = (ImageView) fanItemView
							.findViewById(R.id.favPhoto);
					TextView removeFavItemView = (TextView) fanItemView
							.findViewById(R.id.removeFavItem);
					

					loadImage(userPhotoView, userPhoto);
					userNameView.setText(userName);
					addTimeView.setText(favTime);
					loadImage(favPhotoView, favPhotoUrl);
					favPhotoView.setTag(favPhotoUrl);
					favPhotoView.setOnClickListener(this.activityListener);
					removeFavItemView.setTag(favPhotoUrl);
					removeFavItemView.setOnClickListener(this.activityListener);
					
					items.add(fanItemView);
				} catch (Exception ex) {
					// A favourite with fewer than two fields loses only its own row, and the loop
					// continues with the next entry.
					ex.printStackTrace();
				}
			}
		}
	}
}
