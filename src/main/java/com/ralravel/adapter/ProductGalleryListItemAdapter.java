/*
 * Builds one gallery row view per encoded item string, to be collected by
 * ProductGalleryListAdapter rather than served through getView. getViews inflates item_gallery for
 * each string and splits it on LesConst.VALUE_SP into positional fields. It fills in the title,
 * poster name, poster photo and time. It tags the clickable children with ids so the shared
 * listener can tell which item or poster was touched. It loads the first entry from
 * filterOutSitePhoto into the big picture, and shows either the like or the liked icon, depending
 * on whether the current user is among the likers.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;
import com.ralravel.util.ZoomableSlideImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductGalleryListItemAdapter extends ImageLoader {
	/**
	 * Used as both the width and the height of the poster thumbnail passed to loadZoomedImage.
	 */
	private final int PHOTO_WIDTH_THUMB = 40;
	private Context context;
	private View.OnClickListener activityListener;
	private String[] resultArr;

	public ProductGalleryListItemAdapter(Context context, View.OnClickListener activityListener, String[] resultArr) {
		this.context = context;
		this.activityListener = activityListener;
		this.resultArr = resultArr;
	}

	@Override
	public int getCount() {
		// Counts the input strings, not the built views.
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
		// Stays null for a null or empty array; the list adapters only call this with a non-empty
		// one before calling addAll on the result.
		ArrayList<View> views = null;
		if (resultArr != null && resultArr.length > 0) {
			views = new ArrayList<View>();

			for (int i = 0; i < resultArr.length; i++) {
				// Inflated with no parent, so each row is a separate view that is attached only
				// once a list shows it.
				View itemContainer = View.inflate(context,
						R.layout.item_gallery, null);

				ImageView posterPhotoView = (ImageView) itemContainer
						.findViewById(R.id.posterPhoto);
				// All clickable children share one listener, which tells them apart by the tags
				// set below.
				posterPhotoView.setOnClickListener(activityListener);

				TextView posterNameView = (TextView) itemContainer
						.findViewById(R.id.posterName);
				posterNameView.setOnClickListener(activityListener);

				TextView postTimeView = (TextView) itemContainer
						.findViewById(R.id.postTime);

				TextView itemTitleView = (TextView) itemContainer
						.findViewById(R.id.itemTitle);

				LinearLayout socialSectionView = (LinearLayout) itemContainer
						.findViewById(R.id.socialSection);
				socialSectionView.setOnClickListener(activityListener);

				ImageView skipItemView = (ImageView) itemContainer
						.findViewById(R.id.skipItem);
				skipItemView.setOnClickListener(activityListener);

				ImageView likeItemView = (ImageView) itemContainer
						.findViewById(R.id.likeItem);
				likeItemView.setOnClickListener(activityListener);

				ImageView likedItemView = (ImageView) itemContainer
						.findViewById(R.id.likedItem);
				likedItemView.setOnClickListener(activityListener);

				String item = resultArr[i];
				// Fields are positional (0 id, 1 title, 4 time, 11 poster id, 12 poster name, 13
				// poster photo path, 14 photos, 15 likers), so each string needs at least 16
				// fields. String.split also drops trailing empty fields, so an empty last field
				// shortens the array.
				String[] itemInfo = item.split(LesConst.VALUE_SP);
				String itemId = itemInfo[0];
				// The container's tag is the value that delView in the list adapters compares
				// against.
				itemContainer.setTag(itemId);
				socialSectionView.setTag(itemId);
				likeItemView.setTag(itemId);
				likedItemView.setTag(itemId);
				skipItemView.setTag(itemId);

				String title = LesDealer.decodeUTF8(itemInfo[1]).trim();
				itemTitleView.setText(title);
				itemTitleView.setTag(itemId);

				String adderId = itemInfo[11];

				String adderName = LesDealer.decodeUTF8(itemInfo[12]);
				posterNameView.setText(adderName);
				// Poster controls carry the poster's id, while the item controls carry the item
				// id.
				posterNameView.setTag(adderId);

				String adderPhoto = itemInfo[13];
				// The stored path is relative and is made absolute by prefixing the site root.
				adderPhoto = LesConst.WEBSITE_ROOT + adderPhoto;
				loadZoomedImage(posterPhotoView, adderPhoto, PHOTO_WIDTH_THUMB,
						PHOTO_WIDTH_THUMB);
				posterPhotoView.setTag(adderId);

				String addTime = itemInfo[4];
				postTimeView.setText(addTime);

				List<String> photoList = LesDealer
						.filterOutImgList(LesDealer
								.decodeUTF8(itemInfo[14])
								.trim());
				List<String> sitePhotoList = LesDealer
						.filterOutSitePhoto(photoList);

				ZoomableSlideImageView bigPicView = (ZoomableSlideImageView) itemContainer
						.findViewById(R.id.bigPic);
				// With no site photo, the big picture keeps its layout default and gets no tag.
				if (sitePhotoList != null && sitePhotoList.size() > 0) {
					String sitePhoto = LesConst.WEBSITE_ROOT
							+ sitePhotoList.get(0);
					bigPicView.setTag(sitePhoto);
					parseGalleryPhotoInfo(context, bigPicView,
							sitePhoto);
				}

				boolean liked = false;
				String likers = LesDealer.decodeUTF8(itemInfo[15]).trim();
				if (!LesDealer.isNullOrEmpty(likers)) {
					// Each liker entry is split again, and its first field is read as a user id.
					// If the logged-in user's id is 7 and any entry starts with 7, liked becomes
					// true, and later entries cannot reset it.
					String[] likerArr = likers.split(LesConst.OBJECT_SP);
					for (int l = 0; l < likerArr.length; l++) {
						String liker = likerArr[l];
						if (LesDealer
								.toLongValue(liker
										.split(LesConst.VALUE_SP)[0]) == AppConst.userState
								.getUserId()) {
							liked = true;
						}
					}
				}

				// Exactly one of the two icons is visible, so a click always reaches the control
				// that matches the current state.
				if (liked) {
					likeItemView.setVisibility(View.GONE);
					likedItemView.setVisibility(View.VISIBLE);
				} else {
					likeItemView.setVisibility(View.VISIBLE);
					likedItemView.setVisibility(View.GONE);
				}

				views.add(itemContainer);
			}
		}
		return views;
	}
}
