/*
 * Shows product categories as a grid of tiles, each with a picture, a title and an optional
 * product count, and opens a search screen for the tapped category. The constructor turns the
 * count records into a map from category id to count. getView splits each category entry into an
 * id, a title and a drawable name, looks the count up in that map, and resolves the picture by
 * name from the app's drawable resources. Views are recycled through a holder kept in each view's
 * tag.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.adapter.holder.CatItemHolder;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.product.SearchActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridCategoryListAdapter extends BaseAdapter {
	/**
	 * Filled only in the constructor; a category missing from it shows no count line.
	 */
	private Map<String, String> catCountsMap = new HashMap<String, String>();
	
	private Context mContext;
	private LayoutInflater mInflator;
	private String[] mEntries;
	private List<CatItemHolder> holders = null;

	/**
	 * entries must be non-null because its length sizes the holder list. catItemsInfo may be null
	 * or empty, which leaves every count hidden.
	 */
	public GridCategoryListAdapter(Context context, String[] entries, String[] catItemsInfo) {
		this.mContext = context;
		this.mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mEntries = entries;

		if(catItemsInfo!=null && catItemsInfo.length>0) {
			for (int i=0; i<catItemsInfo.length; i++) {
				String[] catInfoSet=catItemsInfo[i].split(LesConst.VALUE_SP);
				// Field 0 is the category id and field 1 is the count text; if an id repeats, the
				// last count wins.
				catCountsMap.put(catInfoSet[0], catInfoSet[1]);
			}
		}
		
		holders = new ArrayList<CatItemHolder>(entries.length);
	}

	@Override
	public int getCount() {
		return mEntries.length;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		CatItemHolder holder;
		// A new view gets a new holder stored in its tag, and a recycled view reuses the holder it
		// already carries, so the findViewById lookups run once per view.
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.cat_photo_item, parent, false);
			holder = new CatItemHolder();
			holder.myImageView = (ImageView) convertView.findViewById(R.id.catItemPhoto);
			holder.catText = (TextView) convertView.findViewById(R.id.itemTitle);
			holder.catItemsLen = (TextView) convertView.findViewById(R.id.itemLen);
			convertView.setTag(holder);
		} else {
			holder = (CatItemHolder) convertView.getTag();
		}

		holder.imageUrl = mEntries[position];
		// Each entry holds an id, a title and a drawable name separated by OBJECT_SP, which split
		// reads as a regular expression.
		final String[] catInfoSet=mEntries[position].split(LesConst.OBJECT_SP);
		holder.catText.setText(catInfoSet[1]);
		
		final String catId=catInfoSet[0];
		
		// On a miss the count line is cleared and hidden, because a recycled view may still show
		// the previous category's count.
		if(catCountsMap.containsKey(catId)){
			holder.catItemsLen.setText(new StringBuilder(catCountsMap.get(catId)).append(" 个产品").toString());
			holder.catItemsLen.setVisibility(View.VISIBLE);
		} else {
			holder.catItemsLen.setText("");
			holder.catItemsLen.setVisibility(View.GONE);
		}
		
		ImageView myImageView = holder.myImageView;
		// getIdentifier returns 0 when no drawable has that name.
		int resID=mContext.getResources().getIdentifier(catInfoSet[2], "drawable", mContext.getPackageName());
		myImageView.setImageResource(resID);
		
		// A new listener is set on every bind, so a recycled tile opens the category it now shows
		// rather than the one it was built for.
		holder.myImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle myBundle = new Bundle();
				myBundle.putString("cat", catInfoSet[0]);
				myBundle.putString("cat_t", catInfoSet[1]);
				// The page size from the shared user state is passed as a string under "l", next
				// to the id under "cat" and the title under "cat_t".
				myBundle.putString("l", String.valueOf(AppConst.userState.getResultPageSize()));
				
				Intent searchIntent = new Intent(mContext, SearchActivity.class);
				searchIntent.putExtras(myBundle);
				mContext.startActivity(searchIntent);
			}
		});
		holders.add(holder);
		
		return convertView;
	}

	/**
	 * Returns null when the file does not exist or decoding fails; any exception is swallowed.
	 */
	protected Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
}
