/*
 * Turns an array of fan records into ready-made rows inflated from the fan_of_item layout and
 * serves them to a list by position. addViews parses each record's id, name and photo path, fills
 * in the row, and stores it. getView returns the stored row, so every view exists before the list
 * asks for it. Each clickable child routes to the single listener passed in, and the fan id in
 * each child's tag identifies which row was hit.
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

public class FanOfListAdapter extends ImageLoader {
	private final int PHOTO_WIDTH = 60;
	private Context context;
	private View.OnClickListener activityListener;
	private String[] fanArr;
	/**
	 * Null until rows are first added; each addViews call appends to it rather than replacing it.
	 */
	private List<View> items; // all loaded items
	/**
	 * Set by the constructor; decides whether the remove control is made visible and clickable.
	 */
	private boolean profile = false;
	
	public FanOfListAdapter(Context c, View.OnClickListener activityListener, String[] fanArr, boolean profile) {
		this.context=c;
		this.activityListener=activityListener;
		this.fanArr=fanArr;
		this.profile = profile;
	}

	@Override
	public int getCount() {
		// Returns 0 while the row list is still null.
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
	public View getView(int position, View passedView, ViewGroup parent) {
		// Returns the prebuilt row and neither uses nor fills the recycled view.
		View itemView = items.get(position);
		return itemView;
	}
	
	public List<View> getItems() {
		return items;
	}

	/**
	 * Uses the array given to the constructor.
	 */
	public void addViews() {
		addViews(fanArr);
	}
	
	public void addViews(String[] fanArr) {
		// Nothing to add; any earlier row list is kept as it is.
		if(fanArr==null || fanArr.length==0) return;
		if (items == null)
			items = new ArrayList<View>();
		for (int i = 0; i < fanArr.length; i++) {
			
			try {
				// Expected fields are 0 for the id, 1 for the UTF-8 encoded name and 2 for the
				// photo path relative to the site root. A record with fewer fields throws and is
				// skipped.
				String[] fanInfoArr = fanArr[i].split(LesConst.VALUE_SP);
				final String fanId= fanInfoArr[0];
				
				View fanItemView = View.inflate(context,R.layout.fan_of_item, null);
				fanItemView.setTag(fanId);
				
				ImageView userPhotoView = (ImageView) fanItemView.findViewById(R.id.userPhoto);
				TextView userNameView = (TextView) fanItemView.findViewById(R.id.userName);
				TextView removeFanView = (TextView) fanItemView.findViewById(R.id.removeFan);
				TextView answerMsgView = (TextView) fanItemView.findViewById(R.id.answerMsg);
				
				// Putting the site root in front turns the relative path into a full URL.
				String userPhoto=LesConst.WEBSITE_ROOT+fanInfoArr[2];
				loadZoomedImage(userPhotoView, userPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
				userPhotoView.setOnClickListener(activityListener);
				userPhotoView.setTag(fanId);
				
				String userName=LesDealer.decodeUTF8(fanInfoArr[1]);
				userNameView.setText(userName);
				userNameView.setOnClickListener(activityListener);
				userNameView.setTag(fanId);
				
				if(profile) {
					removeFanView.setVisibility(View.VISIBLE);
					removeFanView.setTag(fanId);
					removeFanView.setOnClickListener(activityListener);
				}
				
				// The answer tag joins the id and the encoded name with OBJECT_SP between them.
				answerMsgView.setTag(new StringBuilder(fanId).append(LesConst.OBJECT_SP).append(LesDealer.encodeUTF8(userName)).toString());
				answerMsgView.setOnClickListener(activityListener);
				
				items.add(fanItemView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
