/*
 * Shows a paged list of product search results built from intent extras. From this screen the user
 * can narrow the results by group, scroll to fetch more, open a product, wish it or reload. Each
 * fetch runs pullData on a background thread, which builds the query, calls SearchProductsWS and
 * wraps the reply into a Message. respHandler rebuilds the list from a first page, and
 * moreResultsHandler appends later pages. onScroll records the visible range, and
 * onScrollStateChanged starts loadMore when the footer is reached; the loading, itemCount and
 * hasMore fields keep those requests from overlapping or running past the end.
 */
package com.ralravel.product;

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

public class SearchActivity extends ListActivityBase implements AbsListView.OnScrollListener {
	private final Context context = this;
	private String keyword;
	private String typeId = null;
	private String groupId = null;
	private String catId;
	private String catText;
	private String price;
	private String cityId;
	private String sort;

	// 控制变量
	private int itemCount = 0;
	/**
	 * Cleared by listItems when a page comes back short, and set again by searchByGroupId when a
	 * fresh search begins.
	 */
	private boolean hasMore = true;
	/**
	 * True from the moment a next-page request is triggered until moreResultsHandler runs or
	 * loadMore declines, so repeated idle scroll events cannot start parallel requests.
	 */
	private boolean loading = false;
	private View loadMoreView;
	/**
	 * Adapter position of the last visible row, kept up to date by onScroll; because the footer
	 * counts, it can equal adapter.getCount().
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private ProductListAdapter adapter;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private CommonDialog searchingPopUpDialog;
	private Handler respHandler;
	private Handler moreResultsHandler;

	private RelativeLayout backBtnBoxView;
	private TextView pageTitleView;
	private TextView resultCountView;
	private ListView listViewView;
	private LinearLayout group0BoxView;
	private LinearLayout group1BoxView;
	private LinearLayout group2BoxView;
	private TextView productTypeInpView;
	private TextView groupInpView;
	private TextView moreNarrowsView;

	// 加载对话框
	public Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Every extra is optional; absent ones stay null and are left out of the query in
		// pullData.
		Intent intent = getIntent();
		if (intent != null) {
			keyword = intent.getStringExtra("key");
			catId = intent.getStringExtra("cat");
			catText = intent.getStringExtra("cat_t");
			typeId = intent.getStringExtra("type_id");
			groupId = intent.getStringExtra("group_id");
			cityId = intent.getStringExtra("city_id");
			sort = intent.getStringExtra("sort");
			price = intent.getStringExtra("price");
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

		// The title prefers the keyword, then the category text, then the product type's text;
		// with none of these the layout's own title stays.
		if (!LesDealer.isNullOrEmpty(keyword)) {
			pageTitleView.setText(keyword);
		} else if (!LesDealer.isNullOrEmpty(catText)) {
			pageTitleView.setText(catText);
		} else if (!LesDealer.isNullOrEmpty(typeId)) {
			pageTitleView.setText(LesDealer.getProductTypeIdText(typeId));
		}

		moreNarrowsView = (TextView) findViewById(R.id.moreNarrows);
		moreNarrowsView.setOnClickListener(activityListener);

		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);

		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		listViewView = getListView();
		// Footer row shown while a next page loads. It is added before any adapter is set, so it
		// sits after all product rows, at position adapter.getCount().
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
				R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(
				hyperspaceJumpAnimation);
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);

		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				try {
					// Handles the first page of a search, whether it comes from onCreate or from a
					// group tap.
					loadingDialog.cancel();

					int res = msg.what;
					Bundle b = msg.getData();
					if (res == LesConst.YES) {
						// A successful reply carries the total match count under RESULT_COUNT and
						// the items, joined by LesConst.OBJECT_SP, under RESULT_LIST.
						itemCount = LesDealer.toIntValue(b
								.getString(AppConst.RESULT_COUNT));
						resultCountView.setText(getResources().getString(
								R.string.product_count_tag)
								.replace("#",
										LesDealer.getMin10Times(itemCount)));
						resultCountView.setVisibility(View.VISIBLE);

						// The old rows are cleared before a new adapter is built, so a group
						// search replaces the list rather than extending it.
						if (adapter != null) {
							adapter.removeAllViews();
							adapter.notifyDataSetChanged();
							listViewView.invalidate();
						}

						String itemsSet = b
								.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(itemsSet)) {
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							loadFailedBoxView.setVisibility(View.GONE);
							initAdapter(itemsSet);
							setListAdapter(adapter);
							adapter.notifyDataSetChanged();
							// If the first page already holds every match, the footer is hidden;
							// for example, 7 rows with an itemCount of 7.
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

		moreResultsHandler = new MessageHandler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				try {
					// The footer is hidden and the loading flag cleared before the result is
					// checked, so a failed page still lets a later scroll try again.
					loadMoreView.setVisibility(View.GONE);
					loading = false;

					int res = msg.what;
					Bundle b = msg.getData();
					if (res == LesConst.YES) {
						String itemsSet = b
								.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(itemsSet)) {
							listItems(itemsSet);
							adapter.notifyDataSetChanged();
							// Puts the row just below the old top first: with visibleLastIndex 20
							// and 8 visible rows the old top was 13, so the selection goes to 14.
							listViewView.setSelection(visibleLastIndex
									- visibleItemCount + 2);
						}
					} else {
						Toast.makeText(SearchActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(SearchActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		new PullThread().start();

		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	// 列表项单击监听
	private android.widget.AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The product id is kept as the tag of the row's wish button, so a row without that
			// view is ignored.
			View wishBtn = v.findViewById(R.id.wishBtn);
			if (wishBtn == null) {
				return;
			}
			String proId = (String) wishBtn.getTag();
			Bundle extras = new Bundle();
			extras.putString("pro_id", proId);
			Intent productIntent = new Intent(SearchActivity.this,
					ProductActivity.class);
			productIntent.putExtras(extras);
			startActivity(productIntent);
		}
	};

	// 事件监听
	private android.view.View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 返回按钮
			if (R.id.backBtnBox == v.getId()) {
				back();
			}
			// 其他分组单击
			else if (R.id.group0Box == v.getId()) {
				groupId = "0";
				searchByGroupId(v, R.drawable.basic_others_red);
			}
			// 农场单击
			else if (R.id.group1Box == v.getId()) {
				groupId = "1";
				searchByGroupId(v, R.drawable.basic_farm_red);
			}
			// 家庭单击
			else if (R.id.group2Box == v.getId()) {
				groupId = "2";
				searchByGroupId(v, R.drawable.basic_home_red);
			}
			// 更多精确条件查询
			else if (R.id.moreNarrows == v.getId()) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View searchingPopUpView = inflater.inflate(
						R.layout.searching_popup, null);
				if (searchingPopUpDialog == null) {
					searchingPopUpDialog = new CommonDialog(context,
							searchingPopUpView);
				}

				TextView productTypeInp = (TextView) searchingPopUpView
						.findViewById(R.id.productTypeInp);
				if (!LesDealer.isNullOrEmpty(typeId)) {
					productTypeInp.setText(LesDealer
							.getProductTypeIdText(typeId));
				} else {
					productTypeInp.setText(getResources().getText(R.string.product_type_tip));
				}
				
				TextView groupInp = (TextView) searchingPopUpView
						.findViewById(R.id.groupInp);
				if (!LesDealer.isNullOrEmpty(groupId)) {
					groupInp.setText(LesDealer.getProductGroup(LesDealer
							.toIntValue(groupId)));
				} else {
					groupInp.setText(getResources().getText(R.string.sale_type_tip));
				}

				SeekBar priceBar = (SeekBar) searchingPopUpView
						.findViewById(R.id.priceBar);
				

				searchingPopUpDialog.show();
			}
			// 心愿单
			else if (R.id.wishBtn == v.getId()) {
				String proId = (String) v.getTag();
				wishProduct(proId);
			}
			// 重新加载按钮
			else if (R.id.refreshBtn == v.getId()) {
				reloadPage();
			}
		}
	};

	/**
	 * Fills msg with one page of results starting at offset start. Only non-empty conditions are
	 * sent; "s" carries the offset and "l" the user's page size. If the request or the wrapping
	 * throws, the stack trace is printed and msg is still sent by the caller as it stands.
	 */
	private void pullData(Message msg, int start) {
		try {
			Map<String, String> queryMapCons = new LinkedHashMap<String, String>();

			if (!LesDealer.isNullOrEmpty(keyword)) {
				queryMapCons.put("keyword", keyword);
			}

			if (!LesDealer.isNullOrEmpty(catId)) {
				queryMapCons.put("cat_id", catId);
			}

			if (!LesDealer.isNullOrEmpty(typeId)) {
				queryMapCons.put("type_id", typeId);
			}

			if (!LesDealer.isNullOrEmpty(price)) {
				queryMapCons.put("price", price);
			}

			if (!LesDealer.isNullOrEmpty(cityId)) {
				queryMapCons.put("city_id", cityId + "");
			}

			// sort is sent whenever it is non-null, even when empty, unlike the other conditions.
			if (sort != null) {
				queryMapCons.put("sort", sort);
			}

			queryMapCons.put("s", start + "");
			queryMapCons.put("l", AppConst.userState.getResultPageSize() + "");

			SearchProductsWS searchProductsWS = new SearchProductsWS();
			String res = searchProductsWS.request(context, queryMapCons);
			MsgWrapper.wrap(res, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null reply gives the adapter a null array instead of splitting.
	 */
	private void initAdapter(String items) {
		String[] itemArr = null;
		if (items != null) {
			itemArr = items.split(LesConst.OBJECT_SP);
		}
		adapter = new ProductListAdapter(context, itemArr, activityListener);
		adapter.addViews();
	}

	private void listItems(String items) {
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArr);
		adapter.notifyDataSetChanged();
		// A page with fewer items than LesConst.DEFAULT_LIST_SIZE counts as the last one, so
		// loadMore stops even if itemCount is larger.
		if (itemArr.length < LesConst.DEFAULT_LIST_SIZE) {
			hasMore = false;
		}
	}

	/**
	 * Always fetches from offset 0 and reports to respHandler, so each run replaces the shown
	 * list.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 首次加载失败时还没有列表数据
		if (adapter == null) {
			return;
		}
		// lastIndex equals the adapter count, which is the footer's position. For example, with 20
		// rows at 0 to 19 the footer is 20; when scrolling stops with visibleLastIndex 20 and no
		// load running, loadMore(20) asks for items from offset 20.
		int itemsLastIndex = adapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !loading) {
			loading = true;
			loadMore(lastIndex);
		}
	}

	/**
	 * A request starts only while start is below itemCount and hasMore holds; otherwise loading is
	 * reset at once so a later scroll can try again.
	 */
	public void loadMore(int start) {
		if (start < itemCount && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					moreResultsHandler.sendMessage(msg);
				}
			}.start();
		} else {
			loading = false;
		}
	}

	/**
	 * Restarts the search as a new SearchActivity carrying the keyword and any non-empty type,
	 * city, sort and price; this instance is not finished, so it stays on the back stack.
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

		if (!LesDealer.isNullOrEmpty(price)) {
			extras.putString("price", price);
		}

		extras.putString("l", pageSize + "");
		Intent searchIntent = new Intent(SearchActivity.this,
				SearchActivity.class);
		searchIntent.putExtras(extras);
		startActivity(searchIntent);
	}

	/**
	 * Greys all three group boxes, then highlights the tapped one with the given red icon and mred
	 * text. The tapped box's tag becomes typeId, hasMore is reset and page one is fetched again
	 * under a new loading dialog.
	 */
	private void searchByGroupId(View v, int groupCheckedId) {
		uncheckGroup(group0BoxView, R.drawable.basic_others);
		uncheckGroup(group1BoxView, R.drawable.basic_farm);
		uncheckGroup(group2BoxView, R.drawable.basic_home);

		typeId = (String) v.getTag();
		// Each group box must hold its icon as child 0 and its label as child 1; uncheckGroup
		// relies on the same layout.
		ImageView groupIconView = (ImageView) ((LinearLayout) v).getChildAt(0);
		TextView groupTextView = (TextView) ((LinearLayout) v).getChildAt(1);
		groupIconView.setImageDrawable(getResources().getDrawable(
				groupCheckedId));
		groupTextView.setTextColor(getResources().getColor(R.color.mred));
		hasMore = true;
		new PullThread().start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	private void uncheckGroup(LinearLayout groupBox, int uncheckedIcon) {
		ImageView groupIconView = (ImageView) groupBox.getChildAt(0);
		groupIconView.setImageDrawable(getResources().getDrawable(
				uncheckedIcon));
		TextView groupTextView = (TextView) groupBox.getChildAt(1);
		groupTextView.setTextColor(getResources()
				.getColor(R.color.middle_grey));
	}
}
