/*
 * Shows a paged list of tourism products for search conditions passed in as extras of the
 * launching Intent, and lets the user narrow or change them. onCreate reads the conditions, wires
 * the views and starts a PullThread that calls pullData with offset 0. The result comes back
 * through respHandler, which rebuilds the adapter, shows the result count and keeps the city
 * facets. Scrolling the footer row into view calls loadMore, whose thread also calls pullData and
 * posts to moreResultsHandler to append rows. The loading and hasMore flags, itemCount and the
 * visible-index fields are shared by the scroll callbacks and these handlers. Confirming the
 * filter dialog or pressing refresh starts a new instance of this activity with the conditions as
 * extras, while the group boxes re-query in place.
 */
package com.ralravel.tourism;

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
import com.ralravel.adapter.TourismListAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.webservice.endpoint.tourism.SearchTourismWS;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 旅遊商品搜尋列表
 */
public class TourismSearchActivity extends ListActivityBase implements
		AbsListView.OnScrollListener {
	/** 應用上下文參數 */
	private final Context context = TourismSearchActivity.this;
	/** 父類別選項 */
	private String groupId = null;
	/** 類別選項 */
	private String typeId = null;
	/** 縣市選項 */
	private String cityId;
	/** 縣市選項列表 */
	private String cityFacetsSet = null;
	/** 排序選項 */
	private String sort;
	/** 搜尋金額區間 */
	private String price;
	/** 搜尋關鍵字 */
	private String keyword;
	/** 產品集總數 */
	private int itemCount = 0;
	/** 判斷有無下一頁 */
	private boolean hasMore = true;
	/** 是否讀取中 */
	private boolean loading = false;
	/** ListView的最後索引 */
	private int visibleLastIndex = 0;
	/** ListView可見的Item數 */
	private int visibleItemCount;
	/** 旅遊資訊集列表 */
	private TourismListAdapter adapter;
	/** ListView物件實體 */
	private ListView listViewView;
	/** 返回按鈕 */
	private RelativeLayout backBtnBoxView;
	/** 頁面主標題 */
	private TextView pageTitleView;
	/** 搜尋結果總數 */
	private TextView resultCountView;
	/** 父類別選項 */
	private LinearLayout group0BoxView;
	/** 父類別選項 */
	private LinearLayout group1BoxView;
	/** 父類別選項 */
	private LinearLayout group2BoxView;
	/** ListView 的 foot item */
	private View loadMoreView;
	/** 更多篩選 */
	private TextView moreNarrowsView;
	/** 項目類型選項 */
	private TextView productTypeInpView;
	/** 父類別選項 */
	private TextView groupInpView;
	/** 讀取失敗訊息 */
	private TextView loadFailedTextView;
	/** 讀取失敗元件 */
	private LinearLayout loadFailedBoxView;
	/** 重新整理按鈕 */
	private ImageView refreshBtnView;
	/** 搜尋過濾視窗 */
	private CommonDialog searchingPopUpDialog;
	/** Dialog 元件 : 資料讀取中 */
	public Dialog loadingDialog = null;

	/**
	 * Receives the message that PullThread fills with the first page of results and the facet and
	 * count data.
	 */
	private Handler respHandler;

	/**
	 * Receives the message that loadMore's thread fills with a following page of results, to be
	 * appended.
	 */
	private Handler moreResultsHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tourism_search);

		// Any condition absent from the extras stays null, and pullData then leaves it out of the
		// query.
		Intent intent = getIntent();
		if (intent != null) {
			this.keyword = intent.getStringExtra("key");
			this.typeId = intent.getStringExtra("type_id");
			this.groupId = intent.getStringExtra("group_id");
			this.cityId = intent.getStringExtra("city_id");
			this.sort = intent.getStringExtra("sort");
			this.price = intent.getStringExtra("price");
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
		// When no type id was passed, the type label keeps the text given by the layout.
		if (!LesDealer.isNullOrEmpty(typeId)) {
			productTypeInpView
					.setText(LesDealer.getTourismTypeIdText(typeId));
		}
		groupInpView = (TextView) findViewById(R.id.groupInp);
		if (!LesDealer.isNullOrEmpty(groupId)) {
			groupInpView
					.setText(LesDealer.getTourismGroupText(LesDealer.toIntValue(groupId)));
		}

		// The title prefers the type name over the keyword; with neither, the layout's title
		// stays.
		if (!LesDealer.isNullOrEmpty(typeId)) {
			pageTitleView.setText(LesDealer.getTourismTypeIdText(typeId));
		} else if (!LesDealer.isNullOrEmpty(keyword)) {
			pageTitleView.setText(keyword);
		}

		moreNarrowsView = (TextView) findViewById(R.id.moreNarrows);
		moreNarrowsView.setOnClickListener(activityListener);

		// 備援元件
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);

		// 重新整理按鈕
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		// 產品資訊集
		listViewView = getListView();
		// The footer is inflated without a parent, and its loading animation is started once here;
		// the handlers only toggle its visibility afterwards.
		loadMoreView = getLayoutInflater()
				.inflate(R.layout.load_more, null);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(
				hyperspaceJumpAnimation);

		// The footer is added before any setListAdapter call, which older platform versions
		// require, and it sits at position adapter.getCount(), which onScrollStateChanged relies
		// on.
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);

		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Dismisses the loading dialog whatever the outcome, including the empty and
					// failure branches below.
					loadingDialog.cancel();
					int res = msg.what;
					Bundle bundle = msg.getData();

					// Only msg.what equal to LesConst.YES counts as success; any other value shows
					// the connection message in the failure box.
					if (res == LesConst.YES) {

						// Kept for fillCityFacets, which splits it into entries by OBJECT_SP and
						// each entry into id and name by VALUE_SP.
						cityFacetsSet = bundle.getString("facet_cities");

						itemCount = LesDealer.toIntValue(bundle
								.getString(AppConst.RESULT_COUNT));
						// The "#" placeholder in the product_count_tag string is replaced by the
						// value getMin10Times derives from itemCount.
						resultCountView.setText(getResources()
								.getString(R.string.product_count_tag)
								.replace("#",
										LesDealer.getMin10Times(itemCount)));
						resultCountView.setVisibility(View.VISIBLE);

						// Clears the previous rows first so that a group re-query does not leave
						// the old result set on screen.
						if (null != adapter) {
							adapter.removeAllViews();
							adapter.notifyDataSetChanged();
							listViewView.invalidate();
						}

						String itemsSet = bundle.getString(AppConst.RESULT_LIST);
						// An empty list is not a connection failure, so the box shows the
						// empty-data message and the refresh button is hidden.
						if (LesDealer.isNullOrEmpty(itemsSet)) {
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							loadFailedBoxView.setVisibility(View.GONE);
							initAdapter(itemsSet);
							setListAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Hides the footer when the first page already holds every result,
							// e.g. itemCount 8 with 8 rows; otherwise it stays visible so
							// scrolling to it triggers loadMore.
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
			public void handleMessage(Message msg) {
				try {
					// The footer is hidden and loading cleared before anything else, so a later
					// scroll can request again even if this page failed.
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						// 物件
						String itemsSet = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(itemsSet)) {
							listItems(itemsSet);

							adapter.notifyDataSetChanged();
							// Keeps the user near where they were: with first visible row 11 and
							// 10 rows visible, visibleLastIndex is 20, so the selection becomes 20
							// - 10 + 2 = 12.
							listViewView
									.setSelection(visibleLastIndex
											- visibleItemCount + 2);
						}

					} else {
						Toast.makeText(TourismSearchActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					Toast.makeText(TourismSearchActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		new PullThread().start();

		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}

	/**
	 * Builds the query in a LinkedHashMap so parameters keep insertion order, adding only
	 * conditions that are set, then the start offset "s" and page size "l". The web-service call
	 * blocks, so this runs only on PullThread or loadMore's thread. On an exception the stack
	 * trace is printed and msg is sent on unfilled.
	 */
	private void pullData(Message msg, int start) {
		try {
			// 建構傳送參數
			Map<String, String> queryMapCons = new LinkedHashMap<String, String>();

			// 搜尋字串
			if (!LesDealer.isNullOrEmpty(keyword)) {
				queryMapCons.put("keyword", keyword);
			}
			// 基礎分類群別
			if (!LesDealer.isNullOrEmpty(groupId)) {
				queryMapCons.put("group_id", groupId);
			}
			// 類別群別
			if (!LesDealer.isNullOrEmpty(typeId)) {
				queryMapCons.put("type_id", typeId);
			}
			// 金額區間
			if (!LesDealer.isNullOrEmpty(price)) {
				queryMapCons.put("price", price);
			}

			// 熱門縣市
			if (!LesDealer.isNullOrEmpty(cityId)) {
				queryMapCons.put("city_id", cityId + "");
			}

			// 排序依據
			if (sort != null) {
				queryMapCons.put("sort", sort);
			}

			// Offset of the first row wanted: 0 for the first page, the current adapter count for
			// the next ones.
			queryMapCons.put("s", start + "");
			queryMapCons.put("l", AppConst.userState.getResultPageSize()
					+ "");

			SearchTourismWS searchProductsWS = new SearchTourismWS();
			String res = searchProductsWS.request(context, queryMapCons);

			MsgWrapper.wrap(res, msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 填入縣市篩選選項
	 * 
	 */
	private void fillCityFacets() {
		// The dialog is created once and then reused, so later calls refill the same views.
		if (null == searchingPopUpDialog) {
			LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
			View searchingPopUpView = layoutInflaterAndroid.inflate(
					R.layout.searching_popup, null);
			searchingPopUpDialog = new CommonDialog(context,
					searchingPopUpView);
		}

		// Without facets from the last response, the location label and its box are hidden.
		if (LesDealer.isNullOrEmpty(cityFacetsSet)) {
			TextView locationView = (TextView) searchingPopUpDialog
					.findViewById(R.id.location);
			FrameLayout locationBoxView = (FrameLayout) searchingPopUpDialog
					.findViewById(R.id.locationBox);
			locationView.setVisibility(View.GONE);
			locationBoxView.setVisibility(View.GONE);
		} else {
			String[] cityFacetsArr = cityFacetsSet
					.split(LesConst.OBJECT_SP);
			fillCitiesVisiable(cityFacetsArr);
		}
	}

	/**
	 * Shows up to three facet entries in loc1 to loc3, each entry split into an id and a UTF-8
	 * encoded name. Tapping a slot copies its id tag and name into locChecked, which the confirm
	 * button reads. If cityId is set, the loop below shows the name of the first entry whose id
	 * equals it.
	 */
	private void fillCitiesVisiable(String[] cityFacetsArr) {
		TextView locationView = (TextView) searchingPopUpDialog
				.findViewById(R.id.location);
		FrameLayout locationBoxView = (FrameLayout) searchingPopUpDialog
				.findViewById(R.id.locationBox);
		locationView.setVisibility(View.VISIBLE);
		locationBoxView.setVisibility(View.VISIBLE);

		final LinearLayout locationCheckedBoxView = (LinearLayout) searchingPopUpDialog
				.findViewById(R.id.locationCheckedBox);
		locationCheckedBoxView.setVisibility(View.GONE);
		final TextView locCheckedView = (TextView) searchingPopUpDialog
				.findViewById(R.id.locChecked);

		if (!LesDealer.isNullOrEmpty(cityId)) {
			locationCheckedBoxView.setVisibility(View.VISIBLE);
			for (String cityFacet : cityFacetsArr) {
				String[] cityInfo = cityFacet.split(LesConst.VALUE_SP);
				if (cityId.equals(cityInfo[0])) {
					locCheckedView.setTag(cityId);
					locCheckedView.setText(LesDealer.decodeUTF8(cityInfo[1]));
					break;
				}
			}
		}

		final TextView loc1View = (TextView) searchingPopUpDialog
				.findViewById(R.id.loc1);
		View loc1SepView = (View) searchingPopUpDialog.findViewById(R.id.loc1Sep);
		// Each slot fills from its own index: with two entries, loc1 and loc2 are filled and loc3
		// with its separator is hidden.
		if (cityFacetsArr.length > 0) {
			String[] cityInfo = cityFacetsArr[0].split(LesConst.VALUE_SP);
			loc1View.setTag(cityInfo[0]);
			loc1View.setText(LesDealer.decodeUTF8(cityInfo[1]));
		} else {
			loc1View.setVisibility(View.GONE);
			loc1SepView.setVisibility(View.GONE);
		}
		loc1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cityId = (String) loc1View.getTag();
				String cityName = (String) loc1View.getText();
				locCheckedView.setTag(cityId);
				locCheckedView.setText(cityName);
				locationCheckedBoxView.setVisibility(View.VISIBLE);
			}
		});

		final TextView loc2View = (TextView) searchingPopUpDialog
				.findViewById(R.id.loc2);
		View loc2SepView = (View) searchingPopUpDialog.findViewById(R.id.loc2Sep);
		if (cityFacetsArr.length > 1) {
			String[] cityInfo = cityFacetsArr[1].split(LesConst.VALUE_SP);
			loc2View.setTag(cityInfo[0]);
			loc2View.setText(LesDealer.decodeUTF8(cityInfo[1]));
		} else {
			loc2View.setVisibility(View.GONE);
			loc2SepView.setVisibility(View.GONE);
		}
		loc2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cityId = (String) loc2View.getTag();
				String cityName = (String) loc2View.getText();
				locCheckedView.setTag(cityId);
				locCheckedView.setText(cityName);
				locationCheckedBoxView.setVisibility(View.VISIBLE);
			}
		});

		final TextView loc3View = (TextView) searchingPopUpDialog
				.findViewById(R.id.loc3);
		View loc3SepView = (View) searchingPopUpDialog.findViewById(R.id.loc3Sep);
		if (cityFacetsArr.length > 2) {
			String[] cityInfo = cityFacetsArr[2].split(LesConst.VALUE_SP);
			loc3View.setTag(cityInfo[0]);
			loc3View.setText(LesDealer.decodeUTF8(cityInfo[1]));
		} else {
			loc3View.setVisibility(View.GONE);
			loc3SepView.setVisibility(View.GONE);
		}
		loc3View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cityId = (String) loc3View.getTag();
				String cityName = (String) loc3View.getText();
				locCheckedView.setTag(cityId);
				locCheckedView.setText(cityName);
				locationCheckedBoxView.setVisibility(View.VISIBLE);
			}
		});

		TextView loc4View = (TextView) searchingPopUpDialog
				.findViewById(R.id.loc4);
		// With more than three entries the total count is appended to loc4's existing text, e.g. 5
		// entries append "5".
		if (cityFacetsArr.length > 3) {
			loc4View.setText(loc4View.getText() + "" + cityFacetsArr.length);
		} else {
			// With three or fewer entries the separator after loc3 is hidden along with loc4.
			loc3SepView.setVisibility(View.GONE);
			loc4View.setVisibility(View.GONE);
		}
		loc4View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		final EditText searchInpView = (EditText) searchingPopUpDialog
				.findViewById(R.id.searchInp);
		// Pre-filled with the current keyword; reset below restores that keyword and clears the
		// chosen city.
		searchInpView.setText(keyword);

		final RelativeLayout cancelSearchingBoxView = (RelativeLayout) searchingPopUpDialog
				.findViewById(R.id.cancelSearchingBox);
		cancelSearchingBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchingPopUpDialog.cancel();
			}
		});

		Button resetBtnView = (Button) searchingPopUpDialog
				.findViewById(R.id.resetBtn);
		resetBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInpView.setText(keyword);
				locCheckedView.setTag(null);
				locCheckedView.setText("");
				locationCheckedBoxView.setVisibility(View.GONE);
			}
		});

		Button confirmBtn = (Button) searchingPopUpDialog
				.findViewById(R.id.confirmSearching);
		// Starts a new instance of this activity with the trimmed keyword, which is put even when
		// empty, plus the chosen city and the current type and group.
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchingPopUpDialog.cancel();
				Bundle extras = new Bundle();

				StringBuffer prices = new StringBuffer();

				SeekBar bar = (SeekBar) searchingPopUpDialog
						.findViewById(R.id.priceBar);

				if (prices.toString().endsWith("|")) {
					prices.deleteCharAt(prices.length() - 1);
					extras.putString("price", prices.toString());
				}

				String keyword = searchInpView.getText().toString().trim();
				extras.putString("key", keyword);

				// After reset the tag is null, so no city is sent.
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

				Intent searchIntent = new Intent(TourismSearchActivity.this,
						TourismSearchActivity.class);
				searchIntent.putExtras(extras);

				TourismSearchActivity.this.startActivity(searchIntent);
			}
		});
	}

	/**
	 * Replaces the adapter with one built from the OBJECT_SP-separated items; a null string passes
	 * a null array to the adapter.
	 */
	private void initAdapter(String items) {
		String[] itemArr = null;
		if (items != null) {
			itemArr = items.split(LesConst.OBJECT_SP);
		}

		adapter = new TourismListAdapter(context, itemArr, activityListener);
		adapter.addViews();
	}

	/**
	 * 產品列表讀取下一頁
	 * 
	 * @param start
	 */
	public void loadMore(final int start) {
		// Requests only while start is below itemCount and no short page has been seen, e.g.
		// itemCount 25 with 20 rows loaded gives start 20 and a request; otherwise loading is
		// cleared.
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
	 * 填入分頁資料
	 * 
	 * @param items
	 */
	private void listItems(String items) {
		// Appends a page to the existing adapter; a page shorter than DEFAULT_LIST_SIZE sets
		// hasMore to false, which stops further loadMore requests.
		String[] itemArr = items.split(LesConst.OBJECT_SP);

		adapter.addViews(itemArr);

		adapter.notifyDataSetChanged();
		if (itemArr.length < LesConst.DEFAULT_LIST_SIZE) {
			hasMore = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored for onScrollStateChanged and for the selection in moreResultsHandler;
		// visibleLastIndex counts the footer as a row.
		this.visibleItemCount = visibleItemCount;

		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter == null) {
			return;
		}

		// The footer sits at position adapter.getCount(), so lastIndex is both the footer's
		// position and the next start offset, e.g. 20 rows give footer position 20 and
		// loadMore(20).
		int itemsLastIndex = adapter.getCount() - 1;// 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;// 加上了footView后的总数

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			// The loading flag keeps a second request from starting while one is in flight;
			// moreResultsHandler clears it.
			if (!loading) {
				loadMore(lastIndex);
				loading = true;
			}
		}
	}

	/**
	 * 多執行緒部分
	 */
	class PullThread extends Thread {
		/**
		 * Fetches the first page from offset 0 and hands it to respHandler; each start makes a
		 * fresh request.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * 以目前條件重新整理頁面
	 */
	private void reloadPage() {
		// Starts a new instance of this activity with every current condition, including sort and
		// price, so refresh repeats the same search.
		Bundle extras = new Bundle();

		extras.putString("key", keyword);
		if (!LesDealer.isNullOrEmpty(typeId)) {
			extras.putString("type_id", typeId);
		}

		if (!LesDealer.isNullOrEmpty(groupId)) {
			extras.putString("group_id", groupId);
		}

		if (!LesDealer.isNullOrEmpty(cityId)) {
			extras.putString("city_id", cityId);
		}

		if (!LesDealer.isNullOrEmpty(sort)) {
			extras.putString("sort", sort);
		}
		// 金額
		if (!LesDealer.isNullOrEmpty(price)) {
			extras.putString("price", price);
		}

		extras.putString("l", pageSize + "");

		Intent searchIntent = new Intent(TourismSearchActivity.this,
				TourismSearchActivity.class);
		searchIntent.putExtras(extras);

		TourismSearchActivity.this.startActivity(searchIntent);
	}

	/**
	 * 集團類別選取
	 *
	 * @param v
	 * @param groupCheckedId
	 */
	private void searchByGroupId(View v, int groupCheckedId) {
		// Resets all three group boxes to their unselected icon and grey text before highlighting
		// v. Each box must be a LinearLayout with the icon at child 0 and the label at child 1.
		uncheckGroup(group0BoxView, R.drawable.basic_elaboration_todolist_pencil);
		uncheckGroup(group1BoxView, R.drawable.basic_elaboration_todolist_star);
		uncheckGroup(group2BoxView, R.drawable.basic_elaboration_todolist_flagged);

		// The group id is read from the tapped box's tag, replacing the value the click listener
		// set just before.
		groupId = (String) v.getTag();
		// Resets the paging flags so the new result set can page from its start.
		hasMore = true;
		loading = false;

		ImageView groupIconView = (ImageView) ((LinearLayout) v).getChildAt(0);
		TextView groupTextView = (TextView) ((LinearLayout) v).getChildAt(1);

		groupIconView.setImageDrawable(getResources().getDrawable(
				groupCheckedId));
		groupTextView.setTextColor(getResources().getColor(R.color.mred));

		new PullThread().start();

		this.loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		this.loadingDialog.show();
	}

	/**
	 * 復原
	 */
	private void uncheckGroup(LinearLayout groupBox, int uncheckedIcon) {
		ImageView groupIconView = (ImageView) groupBox.getChildAt(0);
		groupIconView.setImageDrawable(getResources().getDrawable(uncheckedIcon));

		TextView groupTextView = (TextView) groupBox.getChildAt(1);
		groupTextView.setTextColor(getResources().getColor(R.color.middle_grey));
	}

	/**
	 * 監視事件匯總
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view id; wishBtn clicks come from list rows, since this listener is
			// also handed to the adapter.
			if (R.id.backBtnBox == v.getId()) {
				back();

			} else if (R.id.group0Box == v.getId()) {
				// groupId一
				groupId = "0";
				searchByGroupId(v, R.drawable.basic_elaboration_todolist_pencil_red);

			} else if (R.id.group1Box == v.getId()) {
				// groupId二
				groupId = "1";
				searchByGroupId(v, R.drawable.basic_elaboration_todolist_star_red);

			} else if (R.id.group2Box == v.getId()) {
				// groupId三
				groupId = "2";
				searchByGroupId(v, R.drawable.basic_elaboration_todolist_flagged_red);

			} else if (R.id.moreNarrows == v.getId()) {
				LayoutInflater layoutInflaterAndroid = LayoutInflater
						.from(context);
				View searchingPopUpView = layoutInflaterAndroid.inflate(
						R.layout.searching_popup, null);
				if (null == searchingPopUpDialog) {
					searchingPopUpDialog = new CommonDialog(context,
							searchingPopUpView);
				}

				TextView productTypeInpView = (TextView) searchingPopUpView
						.findViewById(R.id.productTypeInp);
				if (!LesDealer.isNullOrEmpty(typeId)) {
					productTypeInpView.setText(LesDealer
							.getTourismTypeIdText(typeId));
				} else {
					productTypeInpView.setText(getResources().getText(
							R.string.product_type_tip));
				}
				TextView groupInpView = (TextView) searchingPopUpView
						.findViewById(R.id.groupInp);
				if (!LesDealer.isNullOrEmpty(groupId)) {
					groupInpView.setText(LesDealer.getTourismGroupText(LesDealer
							.toIntValue(groupId)));
				} else {
					groupInpView.setText(getResources().getText(
							R.string.sale_type_tip));
				}
				// 金額
				SeekBar bar = (SeekBar) searchingPopUpView
						.findViewById(R.id.priceBar);

				// 填入縣市
				fillCityFacets();

				// fillCityFacets runs before show, so the facets and keyword from the latest
				// response are in place when the dialog opens.
				searchingPopUpDialog.show();

			} else if (R.id.wishBtn == v.getId()) {
				String proId = (String) v.getTag();
				wishTourism(proId);

			} else if (R.id.refreshBtn == v.getId()) {
				// 重新整理
				reloadPage();
			}
		}
	};

	/**
	 * 商品列表按下
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The footer row has no wishBtn, so taps on it are ignored.
			if (v == loadMoreView) {
				return;
			}
			// The product id is taken from the tag on the row's wishBtn view and passed to
			// TourismActivity as "pro_id".
			String proId = (String) v.findViewById(R.id.wishBtn).getTag();

			Bundle extras = new Bundle();
			extras.putString("pro_id", proId);

			Intent productIntent = new Intent(TourismSearchActivity.this,
					TourismActivity.class);
			productIntent.putExtras(extras);

			TourismSearchActivity.this.startActivity(productIntent);
		}
	};
}
