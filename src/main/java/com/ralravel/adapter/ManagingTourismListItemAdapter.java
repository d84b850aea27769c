/*
 * Builds rows for a tourism-management list from delimited strings in the same shape as the
 * product-management rows: id, title, photo path, type and status, split on LesConst.VALUE_SP. It
 * reuses the managing_pro_list_item layout. Instead of the inherited loader, each photo is
 * downloaded on this class's own pool of five threads and set on its image view through post.
 * getViews returns null for a null or empty array, and getView returns null.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.base.adapter.ImageLoader;
import com.ralravel.util.ImageUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ManagingTourismListItemAdapter extends ImageLoader {
	
	/**
	 * Static and separate from the pool in JsonProductListItemAdapter, so up to five downloads
	 * from this class run alongside those.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
	
	private Context context;
	private String[] resultArr;
	
	public ManagingTourismListItemAdapter(Context context, String[] resultArr) {
		this.context = context;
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
		ArrayList<View> views = null;
		
		if (this.resultArr != null && this.resultArr.length > 0) {
		views = new ArrayList<View>();
		
		for (int i = 0; i < resultArr.length; i++) {
			// Shares the product-management layout, so the type and status views are reused for
			// tourism items.
			final View itemContainer = View.inflate(context, R.layout.managing_pro_list_item, null);
			
			final ImageView itemPhotoView = (ImageView) itemContainer.findViewById(R.id.itemPhoto);

			TextView proTitleView = (TextView) itemContainer.findViewById(R.id.proTitle);
			TextView proStatusView = (TextView) itemContainer.findViewById(R.id.proStatus);
			TextView proTypeIdView = (TextView) itemContainer.findViewById(R.id.proTypeId);
			
			String item = resultArr[i];
			
			// Five fields are needed; a shorter entry throws out of getViews.
			String[] itemInfo = item.split(LesConst.VALUE_SP);
			String itemId = itemInfo[0];
			itemContainer.setTag(itemId);
			
			String title = LesDealer.decodeUTF8(itemInfo[1]).trim();
			proTitleView.setText(title);
			
			final String itemPhoto = LesConst.WEBSITE_ROOT + itemInfo[2];
			// The task holds the final URL and image view of this row only. A failed download or a
			// non-BitmapDrawable result is printed and leaves the layout's image.
			executorService.submit(new Runnable() {
				public void run() {
					try {
						final Bitmap bitmap = ((BitmapDrawable) ImageUtil.loadImageFromUrl(itemPhoto)).getBitmap();
						itemPhotoView.post(new Runnable() {
							public void run() {
								itemPhotoView.setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			String proType = LesDealer.decodeUTF8(itemInfo[3]).trim();
			proTypeIdView.setText(proType);
			
			String statusText = LesDealer.decodeUTF8(itemInfo[4]).trim();
			proStatusView.setText(statusText);

			// The row is added before its photo arrives; the bitmap fills in later through post.
			views.add(itemContainer);
		}
		
		}
		
		return views;
	}

}
