/*
 * Runs a product search screen. onCreate reads the search filters from the launching intent and
 * fetches the first page on a PullThread; respHandler then rebuilds the ProductListAdapter on the
 * UI thread. When the user scrolls to the footer row, loadMore fetches the next page, starting at
 * the current adapter count, and moreResultsHandler appends it; the shared loading and hasMore
 * flags keep one request in flight and stop paging. The group boxes change typeId and requery in
 * place. The filter popup and the refresh button instead start a new instance of this activity
 * with the filters as extras.
 */
package com.ralravel.product.groupbuy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ListActivityBase;
import com.ralravel.adapter.ProductListAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.webservice.endpoint.product.SearchProductsWS;

import java.util.LinkedHashMap;
import java.util.Map;

public class GroupBuySearchActivity extends ListActivityBase implements AbsListView.OnScrollListener {
	private final Context context = this;
	private TextView pageTitleView, resultCountView;

	private RelativeLayout backBtnBoxView;
	private TextView moreNarrowsView;
	private ListView listViewView;
	/**
	 * Search filters taken from the intent extras; pullData sends each non-empty one as a query
	 * parameter. searchByGroupId replaces typeId with the tapped box's tag, and groupId drives the
	 * labels and the confirm extras.
	 */
	private String keyword, typeId = null, groupId = null, cityId, sort;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private Handler respHandler,moreResultsHandler;
	private ProductListAdapter adapter;
	private View loadMoreView;
	private LinearLayout group0BoxView,group1BoxView,group2BoxView;
	private TextView productTypeInpView, groupInpView;
	/**
	 * cityFacetsSet is the raw "facet_cities" string from the last successful first-page response,
	 * split later into entries of id and encoded name; priceSet is the intent's "price" extra.
	 */
	private String cityFacetsSet = null, priceSet;
	/**
	 * Total result count reported by the server; loadMore stops once its start offset reaches this
	 * value.
	 */
	private int itemCount = 0;
	/**
	 * hasMore is cleared when a page returns fewer than DEFAULT_LIST_SIZE items; loading stays
	 * true while a next-page request runs, so repeated scroll events cannot start a second one.
	 */
	private boolean hasMore = true, loading = false;
	/**
	 * Created lazily on the first popup opening and reused afterwards.
	 */
	private CommonDialog searchingPopUpDialog;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * Spinner shown for a first-page query and cancelled by respHandler when the response arrives.
	 */
	public Dialog loadingDialog;

	/**
	 * Single click listener that dispatches by view id; the adapter also receives it, so the wish
	 * buttons inside rows arrive here with the product id in their tag.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.group0Box == v.getId()) {
				// Each group box sets groupId to its index and requeries in place, passing the
				// highlighted icon for that box.
				groupId = "0";
				searchByGroupId(v,R.drawable.basic_others_red);
			} else if (R.id.group1Box == v.getId()) {
				groupId = "1";
				searchByGroupId(v,R.drawable.basic_farm_red);
			} else if (R.id.group2Box == v.getId()) {
				groupId = "2";
				searchByGroupId(v,R.drawable.basic_home_red);
			} else if (R.id.moreNarrows == v.getId()) {
				// Fills the filter popup: the type and group labels fall back to tip strings when
				// no filter is set, then fillCityFacets wires the city choices and buttons before
				// the dialog is shown.
				LayoutInflater li = LayoutInflater.from(context);
				final View searchingPopUpView = li.inflate(R.layout.searching_popup, null);
				if (null == searchingPopUpDialog) {
					searchingPopUpDialog = new CommonDialog(context, searchingPopUpView);
				}
				final TextView productTypeInpView = (TextView) searchingPopUpView.findViewById(R.id.productTypeInp);
				if (!LesDealer.isNullOrEmpty(typeId)) {
					productTypeInpView.setText(LesDealer.getProductTypeIdText(typeId));
				} else {
					productTypeInpView.setText(getResources().getText(R.string.product_type_tip));
				}
				final TextView groupInpView = (TextView) searchingPopUpView.findViewById(R.id.groupInp);
				if (!LesDealer.isNullOrEmpty(groupId)) {
					groupInpView.setText(LesDealer.getProductGroup(LesDealer.toIntValue(groupId)));
				} else {
					groupInpView.setText(getResources().getText(R.string.sale_type_tip));
				}
				SeekBar bar = (SeekBar) searchingPopUpView.findViewById(R.id.priceBar);
				fillCityFacets();
				searchingPopUpDialog.show();
			} else if (R.id.wishBtn == v.getId()) {
				// The wish button's tag holds the product id that the adapter assigned to it.
				String proId = (String) v.getTag();
				wishProduct(proId);
			} else if (R.id.refreshBtn == v.getId()) {
				reloadPage();
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
		@Override
        public void onItemClick(AdapterView<?> a, View v, int location, long id)
        {
        	// The product id is read from the row's wish button tag, and views without a wishBtn
        	// child are ignored, so such rows open nothing.
        	View wishBtnView = v.findViewById(R.id.wishBtn);
        	if (null == wishBtnView) {
        		return;
        	}
        	String proId = (String)wishBtnView.getTag();
        	Bundle extras = new Bundle();
			extras.putString("pro_id", proId);
			Intent productIntent = new Intent(GroupBuySearchActivity.this, GroupBuyProductActivity.class);
			productIntent.putExtras(extras);
			startActivity(productIntent);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy_search);

		// Any extra that is missing stays null, and every consumer checks it with isNullOrEmpty or
		// a null test before use.
		Intent intent = getIntent();
		if (null != intent) {
			keyword = intent.getStringExtra("key");
			typeId = intent.getStringExtra("type_id");
			groupId = intent.getStringExtra("group_id");
			cityId = intent.getStringExtra("city_id");
			sort = intent.getStringExtra("sort");
			priceSet = intent.getStringExtra("price");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		resultCountView = (TextView) findViewById(R.id.resultCount);
		group0BoxView = (LinearLayout) findViewById(R.id.group0Box);
		group0BoxView.setOnClickListener(activityListener);
		group1BoxView = (LinearLayout) findViewById(R.id.group1Box);
		group1BoxView.setOnClickListener(activityListener);
		group2BoxView = (LinearLayout) findViewById(R.id.group2Box);
		group2BoxView.setOnClickListener(activityListener);
		productTypeInpView = (TextView) findViewById(R.id.productTypeInp);
		if (!LesDealer.isNullOrEmpty(typeId)) {
			productTypeInpView.setText(LesDealer.getProductTypeIdText(typeId));
		}
		groupInpView = (TextView) findViewById(R.id.groupInp);
		if (!LesDealer.isNullOrEmpty(groupId)) {
			groupInpView.setText(LesDealer.getProductGroup(LesDealer.toIntValue(groupId)));
		}
		
		// The title prefers the product type text over the keyword; with neither, the layout's
		// default text stays.
		if (!LesDealer.isNullOrEmpty(typeId)) {
			pageTitleView.setText(LesDealer.getProductTypeIdText(typeId));
		} else if (!LesDealer.isNullOrEmpty(keyword)) {
			pageTitleView.setText(keyword);
		}
		moreNarrowsView = (TextView) findViewById(R.id.moreNarrows);
		moreNarrowsView.setOnClickListener(activityListener);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		listViewView = getListView();
		// Footer row with a spinning image, placed after the last product, so its list index
		// equals adapter.getCount(); onScrollStateChanged compares against that index to detect
		// that the end has been reached.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);  
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(hyperspaceJumpAnimation);
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);
		// Handles the first page. On success it stores the city facets and total count, empties
		// any old adapter, and builds a fresh one from RESULT_LIST. An empty list shows the
		// empty-data box with refresh hidden, a non-YES result shows the connection message, and
		// any exception shows the unloaded message.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						cityFacetsSet = bundle.getString("facet_cities");
						itemCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
						// The "#" in product_count_tag is replaced by the count as formatted by
						// LesDealer.getMin10Times.
						resultCountView.setText(getResources().getString(R.string.product_count_tag).replace("#",LesDealer.getMin10Times(itemCount)));
						resultCountView.setVisibility(View.VISIBLE);
						if (null != adapter) {
							adapter.removeAllViews();
							adapter.notifyDataSetChanged();
						}
						String itemsSet = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(itemsSet)) {
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							loadFailedBoxView.setVisibility(View.GONE);
							initAdapter(itemsSet);
							setListAdapter(adapter);
							adapter.notifyDataSetChanged();
							// If the first page already covers the total, for example 8 rows with
							// itemCount 8, the footer is hidden because no further page exists.
							if (adapter.getCount() >= itemCount) {
								loadMoreView.setVisibility(View.GONE);
							}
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
		// Appends a following page. The footer is hidden and loading is cleared before anything
		// else, so a failed or throwing request still lets a later scroll try again.
		moreResultsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String itemsSet = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(itemsSet)) {
							listItems(itemsSet);
							adapter.notifyDataSetChanged();
							// visibleLastIndex - visibleItemCount + 1 is the first visible row, so
							// this selects the row just below it. With rows 6 to 11 visible (count
							// 6, last 11) it selects 7, keeping the view near where the user was
							// after new rows appear.
							listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
						}
					} else {
						Toast.makeText(GroupBuySearchActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(GroupBuySearchActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		new PullThread().start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Fetches the first page (start 0) off the UI thread and posts the filled Message to
	 * respHandler.
	 */
	class PullThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds an insertion-ordered query map from the current filters and sends it through
	 * SearchProductsWS; it runs on worker threads. If anything throws, the stack trace is printed
	 * and msg is sent as created, without the data MsgWrapper.wrap would add.
	 */
	private void pullData(Message msg, int start) {
		try {
			Map<String, String> queryMapCons = new LinkedHashMap<String, String>();
			if (!LesDealer.isNullOrEmpty(keyword)) {
				queryMapCons.put("keyword", keyword);
			}
			if (!LesDealer.isNullOrEmpty(typeId)) {
				queryMapCons.put("type_id", typeId);
			}
			if (!LesDealer.isNullOrEmpty(priceSet)) {
				queryMapCons.put("price", priceSet);
			}
			if (!LesDealer.isNullOrEmpty(cityId)) {
				queryMapCons.put("city_id", cityId + "");
			}
			// sort is only null-checked, so an empty sort string is still sent, unlike the other
			// filters.
			if (null != sort) {
				queryMapCons.put("sort", sort);
			}
			// "special" is always 2. "s" is the offset and "l" the page size; with 20 rows already
			// loaded, loadMore passes 20, so s=20.
			queryMapCons.put("special", "2");
			queryMapCons.put("s", start + "");
			queryMapCons.put("l", AppConst.userState.getResultPageSize() + "");
			SearchProductsWS searchProductsWS = new SearchProductsWS();
			String res = searchProductsWS.request(context, queryMapCons);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Ensures the dialog exists, then hides the whole location section when the last response
	 * carried no city facets; otherwise it fills the section.
	 */
	private void fillCityFacets() {
		if (null == searchingPopUpDialog) {
			LayoutInflater li = LayoutInflater.from(context);
			final View searchingPopUpView = li.inflate(R.layout.searching_popup, null);
			searchingPopUpDialog = new CommonDialog(context, searchingPopUpView);
		}
		if (LesDealer.isNullOrEmpty(cityFacetsSet)) {
			TextView locationView = (TextView) searchingPopUpDialog.findViewById(R.id.location);
			FrameLayout locationBoxView = (FrameLayout)searchingPopUpDialog.findViewById(R.id.locationBox);
			locationView.setVisibility(View.GONE);
			locationBoxView.setVisibility(View.GONE);
		} else {
			String[] cityFacetsArr = cityFacetsSet.split(LesConst.OBJECT_SP);
			fillCitiesVisiable(cityFacetsArr);
		}
	}
	
	/**
	 * Shows up to three facet entries in loc1 to loc3 and a loc4 label carrying the total entry
	 * count. Tapping one of the first three copies its id into locCheckedView's tag and its name
	 * into the text; the confirm button later reads that tag.
	 */
	private void fillCitiesVisiable(String[] cityFacetsArr) {
		TextView locationView = (TextView) searchingPopUpDialog.findViewById(R.id.location);
		FrameLayout locationBoxView = (FrameLayout)searchingPopUpDialog.findViewById(R.id.locationBox);
		locationView.setVisibility(View.VISIBLE);
		locationBoxView.setVisibility(View.VISIBLE);
		
		final LinearLayout locationCheckedBoxView = (LinearLayout) searchingPopUpDialog.findViewById(R.id.locationCheckedBox);
		locationCheckedBoxView.setVisibility(View.GONE);
		final TextView locCheckedView = (TextView) searchingPopUpDialog.findViewById(R.id.locChecked);
		// A current cityId pre-selects the first facet whose id matches. If none matches, the
		// checked box is still shown with whatever text it held.
		if (!LesDealer.isNullOrEmpty(cityId)) {
			locationCheckedBoxView.setVisibility(View.VISIBLE);
			String[] cityInfo = null;
			for (String cityFacet : cityFacetsArr) {
				// Each facet entry is split on VALUE_SP into the city id at index 0 and a UTF-8
				// encoded name at index 1.
				cityInfo = cityFacet.split(LesConst.VALUE_SP);
				if (cityId.equals(cityInfo[0])) {
					locCheckedView.setTag(cityId);
					locCheckedView.setText(LesDealer.decodeUTF8(cityInfo[1]));
					break;
				}
			}
		}
		final TextView loc1View = (TextView) searchingPopUpDialog.findViewById(R.id.loc1);
		final View loc1SepView = (View) searchingPopUpDialog.findViewById(R.id.loc1Sep);
		if (cityFacetsArr.length > 0) {
			String[] cityInfo = cityFacetsArr[0].split(LesConst.VALUE_SP);
			loc1View.setTag(cityInfo[0]);
			loc1View.setText(LesDealer.decodeUTF8(cityInfo[1]));
		} else {
			loc1View.setVisibility(View.GONE);
			loc1SepView.setVisibility(View.GONE);
		}
		loc1View.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cityId = (String) loc1View.getTag();
				String cityName = (String) loc1View.getText();
				locCheckedView.setTag(cityId);
				locCheckedView.setText(cityName);
				locationCheckedBoxView.setVisibility(View.VISIBLE);
			}
		});
		final TextView loc2View = (TextView) searchingPopUpDialog.findViewById(R.id.loc2);
		final View loc2SepView = (View) searchingPopUpDialog.findViewById(R.id.loc2Sep);
		if (cityFacetsArr.length > 1) {
			String[] cityInfo = cityFacetsArr[1].split(LesConst.VALUE_SP);
			loc2View.setTag(cityInfo[0]);
			loc2View.setText(LesDealer.decodeUTF8(cityInfo[1]));
		} else {
			loc2View.setVisibility(View.GONE);
			loc2SepView.setVisibility(View.GONE);
		}
		loc2View.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cityId = (String) loc2View.getTag();
				String cityName = (String) loc2View.getText();
				locCheckedView.setTag(cityId);
				locCheckedView.setText(cityName);
				locationCheckedBoxView.setVisibility(View.VISIBLE);
			}
		});
		final TextView loc3View = (TextView) searchingPopUpDialog.findViewById(R.id.loc3);
		final View loc3SepView = (View) searchingPopUpDialog.findViewById(R.id.loc3Sep);
		if (cityFacetsArr.length > 2) {
			String[] cityInfo = cityFacetsArr[2].split(LesConst.VALUE_SP);
			loc3View.setTag(cityInfo[0]);
			loc3View.setText(LesDealer.decodeUTF8(cityInfo[1]));
		} else {
			loc3View.setVisibility(View.GONE);
			loc3SepView.setVisibility(View.GONE);
		}
		loc3View.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cityId = (String) loc3View.getTag();
				String cityName = (String) loc3View.getText();
				locCheckedView.setTag(cityId);
				locCheckedView.setText(cityName);
				locationCheckedBoxView.setVisibility(View.VISIBLE);
			}
		});
		final TextView loc4View = (TextView) searchingPopUpDialog.findViewById(R.id.loc4);
		if (cityFacetsArr.length > 3) {
			// Appends the number of facet entries to loc4's existing text; with 5 entries, for
			// example, "5" follows the label.
			loc4View.setText("" + loc4View.getText() + cityFacetsArr.length);
		} else {
			loc3SepView.setVisibility(View.GONE);
			loc4View.setVisibility(View.GONE);
		}
		loc4View.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		final EditText searchInpView = (EditText) searchingPopUpDialog.findViewById(R.id.searchInp);
		searchInpView.setText(keyword);
		RelativeLayout cancelSearchingBoxView = (RelativeLayout) searchingPopUpDialog.findViewById(R.id.cancelSearchingBox);
		cancelSearchingBoxView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchingPopUpDialog.cancel();
			}
		});
		// Reset restores the search box to the current keyword and clears the chosen city; type
		// and group are left as they are.
		Button resetBtnView = (Button) searchingPopUpDialog.findViewById(R.id.resetBtn);
		resetBtnView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInpView.setText(keyword);
				locCheckedView.setTag(null);
				locCheckedView.setText("");
				locationCheckedBoxView.setVisibility(View.GONE);
			}
		});
		Button confirmBtn = (Button) searchingPopUpDialog.findViewById(R.id.confirmSearching);
		// Closes the popup and starts a new search activity. Its extras carry the trimmed keyword
		// (sent even when empty), the chosen city id if any, and the current typeId and groupId
		// when set.
		confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchingPopUpDialog.cancel();
				Bundle extras = new Bundle();
				StringBuffer prices = new StringBuffer();
				SeekBar bar = (SeekBar) searchingPopUpDialog.findViewById(R.id.priceBar);
				if (prices.toString().endsWith("|")) {
					prices.deleteCharAt(prices.length() - 1);
					extras.putString("price", prices.toString());
				}
				String keyword = searchInpView.getText().toString().trim();
				extras.putString("key", keyword);
				String checkedCityId = (String) locCheckedView.getTag();
				if (!LesDealer.isNullOrEmpty(checkedCityId)) {
					extras.putString("city_id", checkedCityId);
				}
				if (!LesDealer.isNullOrEmpty(typeId)) {
					extras.putString("type_id", typeId);
				}
				if (!LesDealer.isNullOrEmpty(groupId)) {
					extras.putString("group_id", groupId);
				}
				extras.putString("l", pageSize + "");
				Intent searchIntent = new Intent(GroupBuySearchActivity.this, GroupBuySearchActivity.class);
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
			}
		});
	}
	
	/**
	 * Splits the response into one entry per product on OBJECT_SP; a null string passes a null
	 * array to the adapter. activityListener is handed over so the row wish buttons dispatch to
	 * it.
	 */
	private void initAdapter(String items) {
		String[] itemArr = null;
		if (null != items) {
			itemArr = items.split(LesConst.OBJECT_SP);
		}
		adapter = new ProductListAdapter(context, itemArr, activityListener);
		adapter.addViews();
	}

	/**
	 * Appends a further page. A page shorter than DEFAULT_LIST_SIZE ends paging; for example, 7
	 * items against a size of 10 clears hasMore.
	 */
	private void listItems(String items) {
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArr);
		adapter.notifyDataSetChanged();
		if (itemArr.length < LesConst.DEFAULT_LIST_SIZE) {
			hasMore = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// No adapter exists until the first page succeeds, so scrolling before then does nothing.
		if (adapter == null) {
			return;
		}
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView之后的索引
		// Loads only when scrolling stops with the footer as the last visible row. With 20
		// products, lastIndex is 20 (the footer), and the next page is requested from offset 20.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading) {
			loading = true;
			loadMore(lastIndex);
		}
	}
	
	/**
	 * Stops and clears loading when the offset has reached the total or the last page was short;
	 * for example, itemCount 20 with start 20 returns at once. Otherwise it shows the footer and
	 * fetches on a new thread that replies to moreResultsHandler.
	 */
	public void loadMore(final int start) {
		if (start >= itemCount || !hasMore) {
			loading = false;
			return;
		}
		loadMoreView.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				pullData(msg, start);
				moreResultsHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Restarts the search with the keyword, type, city, sort and price filters this screen was
	 * opened with, by launching a new instance of this activity.
	 */
	private void reloadPage() {
		Bundle extras = new Bundle();
		extras.putString("key", keyword);
		if (!LesDealer.isNullOrEmpty(typeId)) {
			extras.putString("type_id", typeId);
		}
		if (!LesDealer.isNullOrEmpty(cityId)) {
			extras.putString("city_id", cityId);
		}
		if (!LesDealer.isNullOrEmpty(sort)) {
			extras.putString("sort", sort);
		}
		if (!LesDealer.isNullOrEmpty(priceSet)) {
			extras.putString("price", priceSet);
		}
		extras.putString("l", pageSize + "");
		Intent searchIntent = new Intent(this, GroupBuySearchActivity.class);
		searchIntent.putExtras(extras);
		startActivity(searchIntent);
	}
	
	/**
	 * Greys all three group boxes, highlights the tapped one, takes typeId from its tag, resets
	 * the paging flags, and refetches from offset 0; respHandler then replaces the adapter.
	 */
	private void searchByGroupId(View v,int groupCheckedId) {
		uncheckGroup(group0BoxView,R.drawable.basic_others);
		uncheckGroup(group1BoxView,R.drawable.basic_farm);
		uncheckGroup(group2BoxView,R.drawable.basic_home);
		typeId = (String)v.getTag();
		// Each group box is expected to hold its icon ImageView at child 0 and its label TextView
		// at child 1; uncheckGroup relies on the same layout.
		ImageView groupIconView = (ImageView)((LinearLayout)v).getChildAt(0);
		TextView groupTextView = (TextView)((LinearLayout)v).getChildAt(1);
		groupIconView.setImageDrawable(getResources().getDrawable(groupCheckedId));
		groupTextView.setTextColor(getResources().getColor(R.color.mred));
		hasMore = true;
		loading = false;
		new PullThread().start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	private void uncheckGroup(LinearLayout groupBox,int uncheckedIcon) {
		ImageView groupIconView = (ImageView)groupBox.getChildAt(0);
		groupIconView.setImageDrawable(getResources().getDrawable(uncheckedIcon));
		TextView groupTextView = (TextView)groupBox.getChildAt(1);
		groupTextView.setTextColor(getResources().getColor(R.color.middle_grey));
	}
}
