/*
 * Shows one city's tourism results under a city details header, fetching the first page on a
 * background thread and appending further pages as the user scrolls. onCreate binds views and
 * handlers, starts PullThread and shows a loading dialog. PullThread runs pullData and posts the
 * result to respHandler, which fills the city details and builds the list through initAdapter.
 * onScroll toggles the banner and calls loadMore, whose thread posts to moreResultsHandler, which
 * appends rows through listItems. The fields itemCount, hasMore and loading are shared between
 * these steps to gate paging, and the layout offsets captured in onWindowFocusChanged set the
 * scroll thresholds.
 */
package com.ralravel.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.TourismListAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.util.MyScrollView;
import com.ralravel.webservice.endpoint.tourism.SearchTourismWS;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TourismSearchByCityActivity extends ActivityBase implements MyScrollView.MyOnScrollListener {

	private final Context context = this;

	public Dialog loadingDialog;

	private ImageView cityPicView;

	private RelativeLayout cityBoxDefaultView;
	private LinearLayout cityDetailsBoxView;
	private TextView cityNameView;
	private TextView cityDetailsNameView;
	private TextView cityDetailsDescView;
	private TextView pageTitleView;
	private RelativeLayout backBtnBoxView;
	private RelativeLayout backBtnBoxInnerView;
	private RelativeLayout backBtnBoxHeaderView;
	private TextView resultsHeaderView;
	private LinearLayout resultListView;
	private LinearLayout resultListBoxView;
	private RelativeLayout bannerBoxView;
	private LinearLayout loadFailedBoxView;
	private ImageView refreshBtnView;
	private TextView loadFailedTextView;
	private Handler respHandler;
	private Handler moreResultsHandler;

	private MyScrollView scrollBoxView;
	private View loadMoreView;

	/**
	 * Read from the "city_id" extra; when null or empty, pullData sends no city filter.
	 */
	private String cityId;
	private String cityName = "";

	/**
	 * Total result count from the first response; loadMore requests nothing once the start offset
	 * reaches it.
	 */
	private int itemCount = 0;
	/**
	 * Cleared only by listItems, when a page returns fewer rows than the page size.
	 */
	private boolean hasMore = true;
	/**
	 * True while a load-more request is in flight, so repeated scroll events start only one
	 * request; moreResultsHandler clears it.
	 */
	private boolean loading = false;

	/**
	 * Captured with bannerLayoutTop in onWindowFocusChanged; their sum is the scroll offset past
	 * which the banner shows.
	 */
	private int bannerLayoutHeight;
	private int bannerLayoutTop;

	/**
	 * Top of the result list, the base offset for the load-more threshold in onScroll.
	 */
	private int RESULTS_LIST_TOP = 0;

	// estimated height of one result row, used to decide when to load more
	private final int ROW_HEIGHT = 300;

	/**
	 * Created by initAdapter on the first response; listItems calls it directly, so it must
	 * already exist when a later page arrives.
	 */
	private TourismListAdapter adapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products_search_by_city);
		Intent intent = getIntent();
		if (intent != null) {
			cityId = intent.getStringExtra("city_id");
			cityName = intent.getStringExtra("city_name");
		}
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		pageTitleView.setText(cityName);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		cityBoxDefaultView = (RelativeLayout) findViewById(R.id.cityBoxDefault);
		scrollBoxView = (MyScrollView) findViewById(R.id.scrollBox);
		scrollBoxView.setOnScrollListener(this);
		backBtnBoxInnerView = (RelativeLayout) findViewById(R.id.backBtnBoxInner);
		backBtnBoxInnerView.setOnClickListener(activityListener);
		backBtnBoxHeaderView = (RelativeLayout) findViewById(R.id.backBtnBoxHeader);
		backBtnBoxHeaderView.setOnClickListener(activityListener);
		cityNameView = (TextView) findViewById(R.id.cityName);
		cityNameView.setText(cityName);
		cityDetailsBoxView = (LinearLayout) findViewById(R.id.cityDetailsBox);
		cityPicView = (ImageView) findViewById(R.id.cityPic);
		cityDetailsNameView = (TextView) findViewById(R.id.cityDetailsName);
		cityDetailsNameView.setText(cityName);
		cityDetailsDescView = (TextView) findViewById(R.id.cityDetailsDesc);
		resultsHeaderView = (TextView) findViewById(R.id.resultsHeader);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		resultListView = (LinearLayout) findViewById(R.id.resultList);
		loadMoreView = findViewById(R.id.loadingMore);
		// load circle animation
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The spinner animates all the time inside loadMoreView, which is only visible while a
		// load-more request runs.
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(hyperspaceJumpAnimation);

		bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);

		/* handlers */
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(final Message msg) {

				try {

					// Runs on the main thread; the dialog is cancelled first so it closes on
					// success and on failure.
					loadingDialog.cancel();

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {

						String cityMeta = bundle.getString("city_meta");
						parseCityMeta(cityMeta);
						itemCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
						// The "#" in the string resource is replaced by the count as formatted by
						// getMin10Times.
						resultsHeaderView.setText(getResources().getString(R.string.browse_tourism_count_tag).replace("#", LesDealer.getMin10Times(itemCount)));
						resultsHeaderView.setVisibility(View.VISIBLE);
						// Removes rows from an earlier adapter before a new one is built, so rows
						// are not doubled.
						if (adapter != null) {
							adapter.removeAllViews();
							resultListView.invalidate();
						}
						String itemsSet = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(itemsSet)) {
							// result YES but list is empty ?
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							// no reload
							refreshBtnView.setVisibility(View.GONE);
						} else {
							loadFailedBoxView.setVisibility(View.GONE);
							initAdapter(itemsSet);
						}
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		moreResultsHandler = new MessageHandler() {
			@Override
			public void handleMessage(final Message msg) {

				try {

					// Cleared before the result is checked, so a failed page still lets a later
					// scroll retry.
					loadMoreView.setVisibility(View.GONE);
					loading = false;

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String itemsSet = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(itemsSet)) {
							listItems(itemsSet);
							resultListBoxView.postInvalidate();
						}
					} else {
						// A toast rather than the failure box, so the rows already shown stay
						// visible.
						Toast.makeText(TourismSearchByCityActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(TourismSearchByCityActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		new PullThread().start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			// data from server
			pullData(msg, 0);
			// wrap msg , send to activity
			respHandler.sendMessage(msg);
		}
	}

	// fetches one page of results beginning at start
	private void pullData(final Message msg, final int start) {
		// Sends city_id, "s" as the start offset and "l" as the page size; the request runs on the
		// calling thread, so it is only called from worker threads. MsgWrapper.wrap fills msg, and
		// on an exception the trace is printed and the caller still sends msg to its handler.
		try {
			Map<String, String> queryMapCons = new LinkedHashMap<String, String>();
			if (!LesDealer.isNullOrEmpty(cityId)) {
				queryMapCons.put("city_id", String.valueOf(cityId));
			}
			queryMapCons.put("s", String.valueOf(start));
			queryMapCons.put("l", new StringBuilder(String.valueOf(AppConst.userState.getResultPageSize())).toString());
			SearchTourismWS searchProductsWS = new SearchTourismWS();
			String res = searchProductsWS.request(context, queryMapCons);
			// wrap msg
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Splits on VALUE_SP and uses field 2 as the picture and field 3, UTF-8 decoded and trimmed,
	 * as the description, so it needs at least four fields; then it swaps the default box for the
	 * details box.
	 */
	private void parseCityMeta(final String cityMeta) {
		if (!LesDealer.isNullOrEmpty(cityMeta)) {
			String[] cityInfoArr = cityMeta.split(LesConst.VALUE_SP);
			String cityPic = cityInfoArr[2];
			String cityDesc = LesDealer.decodeUTF8(cityInfoArr[3]).trim();
			cityBoxDefaultView.setVisibility(View.GONE);
			cityDetailsBoxView.setVisibility(View.VISIBLE);
			// load image here
			loadImage(cityPicView, cityPic);
			cityDetailsDescView.setText(cityDesc);
		}
	}

	/**
	 * Each row opens TourismActivity with the "pro_id" read from its wish button's tag, while the
	 * wish button itself goes to activityListener; rows are added at index i, from the top of the
	 * list.
	 */
	private void initAdapter(final String items) {
		String[] itemArr = null;
		if (items != null) {
			itemArr = items.split(LesConst.OBJECT_SP);
		}
		adapter = new TourismListAdapter(context, itemArr, activityListener);
		adapter.addViews();
		// add
		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						String proId = (String) v.findViewById(R.id.wishBtn).getTag();
						Bundle extras = new Bundle();
						extras.putString("pro_id", proId);
						Intent productIntent = new Intent(TourismSearchByCityActivity.this, TourismActivity.class);
						productIntent.putExtras(extras);
						startActivity(productIntent);
					}
				});
				Button wishBtnView = (Button) view.findViewById(R.id.wishBtn);
				wishBtnView.setOnClickListener(activityListener);
				resultListView.addView(view, i);
			}
		}
	}

	/**
	 * Appends a page after the existing children, at index viewCount + i. Example: page size 10,
	 * 10 rows shown, page of 7 returned: rows go in at indexes 10 to 16 and hasMore becomes false
	 * since 7 < 10.
	 */
	private void listItems(final String items) {
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArr);
		// add
		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0) {
			int viewCount = resultListView.getChildCount();
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						String proId = (String) v.findViewById(R.id.wishBtn).getTag();
						Bundle extras = new Bundle();
						extras.putString("pro_id", proId);
						Intent productIntent = new Intent(TourismSearchByCityActivity.this, TourismActivity.class);
						productIntent.putExtras(extras);
						startActivity(productIntent);
					}
				});
				Button wishBtnView = (Button) view.findViewById(R.id.wishBtn);
				wishBtnView.setOnClickListener(activityListener);
				resultListView.addView(view, viewCount + i);
			}
		}
		int remainCnt = itemArr.length;
		if (remainCnt < AppConst.userState.getResultPageSize()) {
			// no more
			hasMore = false;
		}
	}

	@Override
	protected void reloadPage() {
		Bundle extras = new Bundle();
		if (!LesDealer.isNullOrEmpty(cityId)) {
			extras.putString("city_id", cityId);
		}
		extras.putString("l", String.valueOf(pageSize));
		Intent searchIntent = new Intent(this, TourismSearchByCityActivity.class);
		searchIntent.putExtras(extras);
		startActivity(searchIntent);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The layout is measured once the window has focus; before that these offsets are 0, so
		// any scroll position at or past 0 shows the banner.
		if (hasFocus) {
			bannerLayoutHeight = cityDetailsBoxView.getHeight();
			bannerLayoutTop = cityDetailsBoxView.getTop();
			RESULTS_LIST_TOP = resultListView.getTop();
		}
	}

	@Override
	public void onScroll(final int scrollY) {
		// Example: details box top 0 and height 400 gives a banner from scrollY 400 on.
		if (scrollY >= bannerLayoutTop + bannerLayoutHeight) {
			showBannerBox();
		} else {
			removeBannerBox();
		}
		int resultsCount = resultListView.getChildCount();
		// The row height is an estimate, so this threshold is approximate. Example: list top 500
		// and 10 rows gives loadMore(10) once scrollY passes 500 + 10 * 300 = 3500; the row count
		// is the start offset of the next page.
		if (scrollY > RESULTS_LIST_TOP + resultsCount * ROW_HEIGHT) {
			loadMore(resultsCount);
		}
	}

	private void showBannerBox() {
		bannerBoxView.setVisibility(View.VISIBLE);
	}

	private void removeBannerBox() {
		bannerBoxView.setVisibility(View.GONE);
	}

	/**
	 * Three gates: no request in flight, start below itemCount, and hasMore. Example: itemCount
	 * 25, start 20 fetches; start 25 does nothing.
	 */
	public void loadMore(final int start) {
		if (!loading) {
			if (start < itemCount) {
				if (hasMore) {
					loadMoreView.setVisibility(View.VISIBLE);
					loading = true;
					new Thread() {
						@Override
						public void run() {
							Message msg = new Message();
							pullData(msg, start);
							moreResultsHandler.sendMessage(msg);
						}
					}.start();
				}
			} else {
				loading = false;
			}
		}
	}

	/**
	 * Shared by the three back boxes, every wish button, whose tag holds the product id, and the
	 * refresh button.
	 */
	private final View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// exit browsing
			if (R.id.backBtnBox == v.getId() || R.id.backBtnBoxInner == v.getId() || R.id.backBtnBoxHeader == v.getId()) {
				back();
			}
			// add to wish list
			else if (R.id.wishBtn == v.getId()) {
				String proId = (String) v.getTag();
				wishTourism(proId);
			}
			// reload page
			else if (R.id.refreshBtn == v.getId()) {
				reloadPage();
			}
		}
	};

}
