/*
 * Inflates one product row per encoded result string and fills in the title, photo, price, a
 * composed tag line, the adder's photo and the favourite state. getViews is the only way to get
 * the rows, because getView returns null even though getCount reports the array length. The main
 * photo goes through the inherited loadImage. The adder photo is fetched on a shared pool of five
 * threads and set back on its view through post.
 */
package com.ralravel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class ProductListItemAdapter extends ImageLoader {
	/**
	 * Static, so every instance shares the same five threads and the same queue of photo
	 * downloads.
	 */
	private static final ExecutorService executorService = Executors
			.newFixedThreadPool(5);

	private final int PHOTO_HEIGHT = 190;

	private View.OnClickListener activityListener;

	private Context context;

	private String[] resultArr;

	public ProductListItemAdapter(Context context, String[] resultArr,
			View.OnClickListener activityListener) {
		this.context = context;
		this.resultArr = resultArr;
		this.activityListener = activityListener;
	}

	@Override
	public int getCount() {
		return this.resultArr != null ? this.resultArr.length : 0;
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
			for (int i = 0; i < this.resultArr.length; i++) {
				View itemContainer = View.inflate(this.context,
						R.layout.pro_list_item, null);
				// When the listener is null, as ProductListAdapter passes it, the row gets no
				// click listener.
				if (null != this.activityListener) {
					itemContainer.setOnClickListener(this.activityListener);
				}
				final ImageView itemPhotoView = (ImageView) itemContainer
						.findViewById(R.id.itemPhoto);
				final TextView proPriceUnitView = (TextView) itemContainer
						.findViewById(R.id.proUnit);
				final TextView proPriceView = (TextView) itemContainer
						.findViewById(R.id.proPrice);
				final Button wishBtnView = (Button) itemContainer
						.findViewById(R.id.wishBtn);
				final ImageView adderPhotoView = (ImageView) itemContainer
						.findViewById(R.id.adderPhoto);
				final TextView proTitleView = (TextView) itemContainer
						.findViewById(R.id.proTitle);
				final TextView proTagView = (TextView) itemContainer
						.findViewById(R.id.proTag);

				String item = this.resultArr[i];
				// There is no try block, so an entry with fewer than 16 fields throws out of
				// getViews and no list is returned.
				String[] itemInfo = item.split(LesConst.VALUE_SP);

				// set pro id to root view
				String itemId = itemInfo[0];
				// Both the row and the wish button carry the plain item id, which
				// ProductListAdapter later reads from the row tag.
				itemContainer.setTag(itemId);
				wishBtnView.setTag(itemId);

				// proTitle
				String title = LesDealer.decodeUTF8(itemInfo[1]);
				proTitleView.setText(title);

				// photos
				String itemPhoto = LesConst.WEBSITE_ROOT + itemInfo[2];
				loadImage(itemPhotoView, itemPhoto);

				// price
				String price = itemInfo[3];
				proPriceView.setText(price);

				// proPriceUnit
				LesDealer.decodeUTF8(itemInfo[4]);

				// proTag
				String proType = LesDealer.decodeUTF8(itemInfo[5]);
				int reviewCount = LesDealer.toIntValue(itemInfo[8]);
				String cityName = LesDealer.decodeUTF8(itemInfo[10]);
				StringBuffer proTagBuf = new StringBuffer(proType);
				// For proType A, reviewCount 3 and cityName B, the line becomes A, then the
				// review_count_tag text with # replaced by 3, then B, joined by bullets. With
				// reviewCount 0 it is just A • B.
				if (reviewCount > 0) {
					proTagBuf
							.append(" • ")
							.append(this.context
									.getResources()
									.getString(R.string.review_count_tag)
									.replace(
											"#",
											new StringBuilder(String
													.valueOf(reviewCount))
													.toString()));
				}
				proTagBuf.append(" • ").append(cityName);
				proTagView.setText(proTagBuf);

				// adderPhoto
				String adderId = itemInfo[12];
				adderPhotoView.setTag(adderId);
				final String adderPhoto = LesConst.WEBSITE_ROOT + itemInfo[14];
				// The download runs off the calling thread, and post hands the bitmap back to the
				// view's UI thread because views may only be changed there.
				executorService.submit(new Runnable() {
					@Override
					public void run() {
						try {
							final Bitmap adderBitmap = ((BitmapDrawable) ImageUtil
									.loadImageFromUrl(adderPhoto)).getBitmap();
							adderPhotoView.post(new Runnable() {
								@Override
								public void run() {
									adderPhotoView.setImageBitmap(adderBitmap);
								}
							});
						} catch (Exception ex) {
							// A failed download, or a drawable that is not a BitmapDrawable,
							// leaves the adder photo empty without affecting the rest of the row.
							ex.printStackTrace();
						}
					}
				});

				boolean isFav = LesDealer.toBooleanValue(itemInfo[15]);
				// Only a true flag changes the background; otherwise the layout's default stays.
				if (isFav) {
					wishBtnView.setBackgroundResource(R.drawable.rfav);
				}

				views.add(itemContainer);
			}
		}
		return views;
	}
}
