/*
 * Builds one review row view per encoded review string, filling in the reviewer photo, name, star
 * rating image, HTML review text and time from positional fields. The star image name comes from
 * LesDealer.parseBigStarImg and is resolved by name among the drawables of the "com.ralravel"
 * package. In profile mode the edit and remove views are wired to the shared click listener, and
 * each is tagged with the review id and review type joined by LesConst.OBJECT_SP. The row for the
 * last review can optionally be drawn without its background.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.AppTagHandler;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;

import java.util.ArrayList;

public class UserReviewItemAdapter extends ImageLoader {
	private final int PHOTO_WIDTH = 40;
	
	private Context context;
	private View.OnClickListener clickListener;
	private String[] reviewArr;
	/**
	 * When true, only the last row has its background drawable cleared.
	 */
	private boolean lastItemNoBorderBottom;
	/**
	 * Profile mode reads field 9, so its records need at least 10 fields, while the other mode
	 * reads fields 0 through 5 only.
	 */
	private boolean profile = false;
	
	public UserReviewItemAdapter(Context context, View.OnClickListener clickListener, String[] reviewArr, boolean lastItemNoBorderBottom, boolean profile) {
		this.context = context;
		this.clickListener = clickListener;
		this.reviewArr = reviewArr;
		this.lastItemNoBorderBottom = lastItemNoBorderBottom;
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
	 * Returns null for a null or empty array; otherwise each record gets one view, in array order.
	 */
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		if (reviewArr==null || reviewArr.length <= 0)
			return views;
		
		views = new ArrayList<View>();
		for(int i=0; i<reviewArr.length; i++) {
			View reviewContainer = null;
			
			reviewContainer = View.inflate(context, R.layout.user_review_item, null);
			// A null listener leaves rows without a click handler; in profile mode the edit and
			// remove views still receive this same possibly null listener.
			if (clickListener!=null)
				reviewContainer.setOnClickListener(clickListener);
			
			if (lastItemNoBorderBottom) {
				if (i==reviewArr.length-1) {
					reviewContainer.setBackgroundDrawable(null);
				}
			}
			
			ImageView itemPhoto = (ImageView) reviewContainer.findViewById(R.id.itemPhoto);
			TextView itemName = (TextView) reviewContainer.findViewById(R.id.itemName);
			TextView reviewTime = (TextView) reviewContainer.findViewById(R.id.reviewTime);
			ImageView reviewRating = (ImageView) reviewContainer.findViewById(R.id.reviewRating);
			TextView reviewText = (TextView) reviewContainer.findViewById(R.id.reviewText);
			
			String review = reviewArr[i];
			// Fields by position: 0 id, 1 name, 2 photo path, 3 HTML text, 4 rating, 5 time, 9
			// type. Because split drops trailing empty fields, a missing field throws out of this
			// method.
			String[] reviewInfo = review.split(LesConst.VALUE_SP);
			
			String reviewId = reviewInfo[0];
			reviewContainer.setTag(reviewId);
			
			String itemPhotoUrl = reviewInfo[2];
			if (LesConst.BLANK_USER_SMALL.equals(itemPhotoUrl)) {
				itemPhotoUrl = LesConst.WEBSITE_ROOT+ itemPhotoUrl;
			}
			else {
				itemPhotoUrl = LesConst.WEBSITE_ROOT+ itemPhotoUrl;
			}
			// The photo path always gets LesConst.WEBSITE_ROOT prepended, whichever branch runs.
			loadImage(itemPhoto, itemPhotoUrl);
			
			String itemNameText = LesDealer.decodeUTF8(reviewInfo[1]);
			itemName.setText(itemNameText);
			
			double rating = LesDealer.toDoubleValue(reviewInfo[4]);
			String ratingImg = LesDealer.parseBigStarImg(rating, 1);
			int resId =  context.getResources().getIdentifier(ratingImg, "drawable", "com.ralravel");
			// getIdentifier returns 0 when no drawable has that name, so the rating view then
			// keeps its layout image.
			if (resId > 0) {
				Drawable ratingDrawable = context.getResources().getDrawable(resId);
				reviewRating.setImageDrawable(ratingDrawable);
			}
			
			String reviewTextText = LesDealer.decodeUTF8(reviewInfo[3]);
			// Html.fromHtml renders the decoded text, and AppTagHandler is called for any tags
			// that Html does not handle itself.
			reviewText.setText(Html.fromHtml(reviewTextText, null, new AppTagHandler()));
			
			String reviewTimeText = reviewInfo[5];
			reviewTime.setText(reviewTimeText);
			
			if (profile) {
				String reviewType = reviewInfo[9];
				// The tag carries both id and type so one handler can act on the right kind of
				// review.
				String reviewTag = new StringBuilder().append(reviewId).append(LesConst.OBJECT_SP).append(reviewType).toString();
				
				TextView editReviewView = (TextView)reviewContainer.findViewById(R.id.editReviewItem);
				editReviewView.setTag(reviewTag);
				editReviewView.setOnClickListener(clickListener);
				
				TextView removeReviewView = (TextView)reviewContainer.findViewById(R.id.removeReviewItem);
				// Only the remove view is made visible here; the edit view's visibility is left as
				// the layout sets it.
				removeReviewView.setVisibility(View.VISIBLE);
				removeReviewView.setTag(reviewTag);
				removeReviewView.setOnClickListener(clickListener);
			}
			
			views.add(reviewContainer);
		}
		
		return views;
	}
}
