/*
 * Lists the farmer's own tourism entries in a paged ListView. onCreate binds the views, adds a
 * spinning footer and starts PullThread, which fetches from offset 0 off the main thread and posts
 * to respHandler, whose showPage builds the adapter. When a scroll settles with the footer as the
 * last visible row, loadMore fetches from the current adapter count on a worker thread, and
 * moreResultsHandler appends the reply. The fields loading, hasMore and itemCount are shared
 * between these paths. They prevent overlapping requests and end paging when the server total is
 * reached or a page comes back short.
 */
package com.ralravel.farmer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ListActivityBase;
import com.ralravel.adapter.ManagingTourismListAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.tourism.AddTourismActivity;
import com.ralravel.tourism.CompleteTourismActivity;
import com.ralravel.webservice.endpoint.profile.MyTourismListWS;

public class MyTourismListActivity extends ListActivityBase implements AbsListView.OnScrollListener {

	private final Context context = this;
	/**
	 * Server total read from RESULT_COUNT in the first reply. loadMore fetches only while the next
	 * offset is below it. Example: a total of 12 with 10 loaded allows one more fetch, starting at
	 * 10.
	 */
	private int itemCount = 0;
	/**
	 * Set false by listItems when a page holds fewer rows than LesConst.DEFAULT_LIST_SIZE.
	 */
	private boolean hasMore = true;
	/**
	 * Guards against a second fetch. It is set after an idle scroll calls loadMore and cleared
	 * when moreResultsHandler receives the reply.
	 */
	private boolean loading = false;
	/**
	 * Includes the footer row. With 10 entries loaded and the footer in view, onScroll stores 10
	 * here.
	 */
	private int visibleLastIndex = 0; // Last visible item position
	private int visibleItemCount; // Number of visible items in the current
									// page
	// Listing view
	private ManagingTourismListAdapter adapter;
	/**
	 * Gets each later page, whereas respHandler gets only the first reply, posted by PullThread.
	 */
	private Handler moreResultsHandler;
	private Handler respHandler;
	public Dialog loadingDialog;
	// VIEWS
	private RelativeLayout bannerBoxView;
	private ListView listViewView;
	private RelativeLayout myProductsView;
	private RelativeLayout addProductBtnView;
	private LinearLayout switchLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private ImageView refreshBtnView;
	private TextView loadFailedTextView;
	private LinearLayout resultsContainerView;
	private LinearLayout addProductBoxView;
	// home tabs
	private LinearLayout homeTabsWrapView;

	// If from other activity, need switch data, or from main view.
	private int switching;
	// load more page
	private View loadMoreView;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			final int sourceNode = v.getId();
			// The add button and the add box both open the add-tourism screen.
			if ((R.id.addProductBtn == sourceNode) || (R.id.addProductBox == sourceNode)) {
				Intent addProductActivity = new Intent(MyTourismListActivity.this, AddTourismActivity.class);
				startActivity(addProductActivity);
			} else if (R.id.refreshBtn == sourceNode) {
				// Retry is done by starting a new copy of this screen, which fetches from scratch.
				reloadCurrentPage();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// The row tag is cast to String and sent as the entry's id under the key "product_id".
			// A tag that is not a String throws ClassCastException.
			String proId = (String) view.getTag();
			Bundle extras = new Bundle();
			extras.putString("product_id", proId);
			Intent productIntent = new Intent(MyTourismListActivity.this, CompleteTourismActivity.class);
			productIntent.putExtras(extras);
			startActivity(productIntent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tourism_list);

		Intent intent = getIntent();
		if (intent != null) {
			// LesConst.NO is given as the fallback when the intent lacks "switching".
			switching = LesDealer.toIntValue(intent.getStringExtra("switching"), LesConst.NO);
		}
		// WIDGETS
		myProductsView = (RelativeLayout) findViewById(R.id.myProducts);
		switchLoadingBoxView = (LinearLayout) findViewById(R.id.switchLoadingBox);
		bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);
		addProductBtnView = (RelativeLayout) findViewById(R.id.addProductBtn);
		addProductBtnView.setOnClickListener(activityListener);
		if (switching == LesConst.YES) {
			switchLoadingBoxView.setVisibility(View.VISIBLE);
		} else {
			bannerBoxView.setVisibility(View.VISIBLE);
		}
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		resultsContainerView = (LinearLayout) findViewById(R.id.resultsContainer);
		listViewView = getListView();
		// The footer is created without a parent and attached below with addFooterView, in
		// onCreate, before any adapter is set.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(hyperspaceJumpAnimation);
		// The footer occupies the position right after the last entry, which the idle check in
		// onScrollStateChanged relies on.
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);

		addProductBoxView = (LinearLayout) findViewById(R.id.addProductBox);
		addProductBoxView.setOnClickListener(activityListener);
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);

		inflateFarmerBottomNavBar(2, homeTabsWrapView);

		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				showPage(msg);
			}
		};

		// Handles each later page. It hides the spinner and clears loading before anything else,
		// so a failed page still allows a new attempt on the next idle scroll.
		moreResultsHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					int res = msg.what;
					Bundle bundle = msg.getData();
					// On failure, a login message wins over a server error toast, and the
					// connection failure box is shown only when neither is present.
					if (res == LesConst.YES) {
						readResults(bundle);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							// popup login window.
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyTourismListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								// set refresh failed ui.
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					// set loading fail ui.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// process thread
		new PullThread().start();
	}

	/**
	 * Shows the page and removes the switch loading box regardless of the outcome, then fills the
	 * list or reports the failure.
	 */
	private void showPage(Message msg) {
		try {
			myProductsView.setVisibility(View.VISIBLE);
			bannerBoxView.setVisibility(View.VISIBLE);
			switchLoadingBoxView.setVisibility(View.GONE);
			homeTabsWrapView.setVisibility(View.VISIBLE);
			Bundle bundle = msg.getData();
			int res = msg.what;
			// MsgWrapper.wrap in pullData sets msg.what and the bundle entries tested here.
			if (res == LesConst.YES) {
				readInitialResults(bundle);
			} else {
				String loginMsg = bundle.getString(LesConst.LOGGED_IN);
				if (!LesDealer.isNullOrEmpty(loginMsg)) {
					// popup login window.
					popupLoginWindow();
				} else {
					String errMsg = bundle.getString(LesConst.ERROR_500);
					if (!LesDealer.isNullOrEmpty(errMsg)) {
						Toast.makeText(MyTourismListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					} else {
						// set refresh failed ui.
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			// set loading fail ui.
			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			loadFailedBoxView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on a worker thread. An exception is only printed, and msg is still posted by the
	 * caller, so the handler works from whatever msg holds.
	 */
	private void pullData(Message msg, final int start) {
		try {
			MyTourismListWS myProductsWS = new MyTourismListWS();
			// The page size sent here is the same LesConst.DEFAULT_LIST_SIZE that listItems uses
			// to judge a short page.
			String res = myProductsWS.request(context, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * If the first reply has no list, the adapter stays null, paging never starts and the footer
	 * spinner stays on.
	 */
	private void readInitialResults(Bundle bundle) {
		resultsContainerView.setVisibility(View.VISIBLE);
		itemCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if (!LesDealer.isNullOrEmpty(itemsSet)) {
			initAdapter(itemsSet);
			this.setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Hides the spinner right away when the first page already covers the server total,
			// for example 5 entries with a total of 5.
			if (adapter.getCount() >= itemCount) {
				loadMoreView.setVisibility(View.GONE);
			}
		}
	}

	// Prepare first page of data.
	private void initAdapter(String items) {
		// Stays null when items is null, and the adapter then gets null. The only caller passes a
		// non-empty string.
		String[] itemArr = null;
		if (items != null) {
			itemArr = items.split(LesConst.OBJECT_SP);
		}
		adapter = new ManagingTourismListAdapter(context, itemArr);
		// Later pages are added through the addViews overload that takes an array, in listItems.
		adapter.addViews();
	}

	/**
	 * Appends a later page. A missing or empty list string changes nothing, so hasMore keeps its
	 * value.
	 */
	private void readResults(Bundle bundle) {
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if (!LesDealer.isNullOrEmpty(itemsSet)) {
			// Add data
			listItems(itemsSet);
			// Notify change
			adapter.notifyDataSetChanged();
			// Return to the first visible
			listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
		}
	}

	private void listItems(String items) {
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArr);
		adapter.notifyDataSetChanged();
		// Example: with a full page size of n, a reply of n - 1 rows ends paging. A full last page
		// leaves hasMore true, and the itemCount check then stops further fetches.
		if (itemArr.length < LesConst.DEFAULT_LIST_SIZE) {
			hasMore = false;
		}
	}

	/**
	 * Stores positions only. onScrollStateChanged acts on them once the list stops.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Before the first page builds an adapter there is nothing to extend.
		if (adapter == null) {
			return;
		}
		int itemsLastIndex = adapter.getCount() - 1;
		// Equals adapter.getCount(): the footer's position and also the next fetch offset. With 10
		// entries, both are 10.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
				&& !loading) {
			loadMore(lastIndex);
			loading = true;
		}
	}

	public void loadMore(final int start) {
		// Both the server total and the short-page flag must allow another page.
		if (start < itemCount && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			Thread thread = new Thread() {
				public void run() {
					Message msg = new Message();
					// The worker thread only fetches. moreResultsHandler applies the result to the
					// views.
					pullData(msg, start);
					moreResultsHandler.sendMessage(msg);
				}
			};
			thread.start();
		} else {
			loading = false;
		}
	}

	// Restart this activity to reload the list.
	private void reloadCurrentPage() {
		// The list is not refreshed in place. The new instance's onCreate starts PullThread again
		// from offset 0.
		Intent myProductsActivity = new Intent(this, MyTourismListActivity.class);
		startActivity(myProductsActivity);
	}

	/**
	 * Fetches offset 0 and posts the reply to respHandler, which onCreate assigns before starting
	 * this thread.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
}
