/*
 * Builds one review row view per encoded review string, filling in the reviewer photo, name, HTML
 * text, star rating image and time from the first six positional fields. Each record is handled
 * inside its own try block, so a record that fails, for example one with too few fields, is logged
 * and left out while the other rows are still returned. The star drawable is looked up by name
 * within MainActivity.PACKAGE_NAME. In profile mode the edit and remove views are tagged with the
 * plain review id and share the click listener.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.AppTagHandler;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;

public class UserReviewsAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private String[] reviewArr;
	
	/**
	 * When true, each row also gets its edit and remove views wired up.
	 */
	private boolean profile = false;
	
	public UserReviewsAdapter(Context context, View.OnClickListener clickListener, String[] reviewArr, boolean profile) {
		this.context = context;
		this.clickListener = clickListener;
		this.reviewArr = reviewArr;
		this.profile = profile;
	}
	
	@Override
	public int getCount() {
		return (reviewArr != null) ? reviewArr.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		return null;
	}
	
	/**
	 * Returns null when there are no records, but an empty list when every record fails, so
	 * callers must handle both.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (reviewArr==null || reviewArr.length <= 0)
			return views;
		
		views = new ArrayList<View>();
		for(int i=0; i<reviewArr.length; i++) {
			try {
				View reviewContainer = null;
				
				reviewContainer = View.inflate(context, R.layout.user_review_item, null);
				if (clickListener!=null)
					reviewContainer.setOnClickListener(clickListener);
				
				ImageView itemPhotoView = (ImageView) reviewContainer.findViewById(R.id.itemPhoto);
				TextView itemNameView = (TextView) reviewContainer.findViewById(R.id.itemName);
				TextView reviewTimeView = (TextView) reviewContainer.findViewById(R.id.reviewTime);
				ImageView reviewRatingView = (ImageView) reviewContainer.findViewById(R.id.reviewRating);
				TextView reviewTextView = (TextView) reviewContainer.findViewById(R.id.reviewText);
				
				String review = reviewArr[i];
				// Indices 0 through 5 are read, so a record with fewer than six fields after
				// splitting throws and is skipped by the catch below.
				String[] reviewInfo = review.split(LesConst.VALUE_SP);
				
				String reviewId = reviewInfo[0];
				reviewContainer.setTag(reviewId);
				String itemName = LesDealer.decodeUTF8(reviewInfo[1]);
				itemNameView.setText(itemName);
				
				String itemPhoto = reviewInfo[2];
				itemPhoto = LesConst.WEBSITE_ROOT+ itemPhoto;
				// The photo path is made absolute by prepending LesConst.WEBSITE_ROOT before
				// loading.
				loadImage(itemPhotoView, itemPhoto);
				
				String reviewText = LesDealer.decodeUTF8(reviewInfo[3]);
				reviewTextView.setText(Html.fromHtml(reviewText, null, new AppTagHandler()));
				
				double rating = LesDealer.toDoubleValue(reviewInfo[4]);
				String ratingImg = LesDealer.parseBigStarImg(rating, 1);
				// The lookup returns 0 for an unknown name, which leaves the rating view
				// unchanged.
				int resId =  context.getResources().getIdentifier(ratingImg, "drawable", MainActivity.PACKAGE_NAME);
				if (resId > 0) {
					Drawable ratingDrawable = context.getResources().getDrawable(resId);
					reviewRatingView.setImageDrawable(ratingDrawable);
				}
				
				String reviewTime = reviewInfo[5];
				reviewTimeView.setText(reviewTime);
				
				if (profile) {
					TextView editBtn = (TextView)reviewContainer.findViewById(R.id.editReviewItem);
					// Unlike UserReviewItemAdapter, the tag here holds only the id, with no review
					// type.
					editBtn.setTag(reviewId);
					editBtn.setOnClickListener(clickListener);
					
					TextView delBtn = (TextView)reviewContainer.findViewById(R.id.removeReviewItem);
					delBtn.setTag(reviewId);
					delBtn.setVisibility(View.VISIBLE);
					delBtn.setOnClickListener(clickListener);
				}
				
				views.add(reviewContainer);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return views;
	}
}
