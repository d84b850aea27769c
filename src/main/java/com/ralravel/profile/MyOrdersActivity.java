/*
 * Shows the user's orders as a paged list with two status tabs. onCreate wires the views and
 * starts a PullThread, which asks MyOrdersWS for the first page of the current status and hands
 * the reply to respHandler; that handler fills a fresh adapter, or shows the login guide or a
 * failure box. When the list comes to rest with its footer as the last visible row, loadMore
 * fetches the next page on a worker thread and replies to moreResultsHandler. The fields status,
 * itemCount, loading and the visible-index pair are shared by these paths.
 */
package com.ralravel.profile;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.activity.base.ListActivityBase;
import com.ralravel.adapter.OrderListAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.checkout.CheckoutStep1Activity;
import com.ralravel.webservice.endpoint.profile.MyOrdersWS;

public class MyOrdersActivity extends ListActivityBase implements AbsListView.OnScrollListener {

	private final Context context = this;

	/**
	 * Created again on every tab switch and cancelled by respHandler when the first page arrives.
	 */
	public Dialog loadingDialog;
	
	private Handler respHandler, moreResultsHandler;
	
	private OrderListAdapter adapter;
	
	private Button loginView, exploreView;
	private TextView newOrdersTabView, oldOrdersTabView, checkoutEntryView;
	private ImageView refreshBtnView;
	
	private FrameLayout noLoginGuideBoxView;
	private LinearLayout noOrdersBoxView, loadFailedBoxView, resultListBoxView, homeTabsWrapView;
	private TextView loadFailedTextView;
	
	/**
	 * Order status filter sent to the web service; tab clicks set it from the tab's tag, and
	 * paging replies requested under another value are dropped.
	 */
	private int status = LesConst.NO;
	
	/**
	 * Total count reported by the server; it decides whether loadMore fetches anything.
	 */
	private int itemCount = 0;
	private ListView listViewView;
	private View loadMoreView;
	/**
	 * Set when a page request begins so idle scroll events cannot start a second one; cleared in
	 * moreResultsHandler or when nothing is left to load.
	 */
	private boolean loading = false;
	/**
	 * The last visible position counts the footer, so it can equal the adapter count.
	 */
	private int visibleLastIndex = 0, visibleItemCount;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		
		noLoginGuideBoxView = (FrameLayout)findViewById(R.id.noLoginGuideBox);
		
		loginView = (Button)findViewById(R.id.login);
		loginView.setOnClickListener(activityListener);
		
		resultListBoxView = (LinearLayout)findViewById(R.id. resultListBox);
		
		newOrdersTabView = (TextView)findViewById(R.id.newOrdersTab);
		newOrdersTabView.setOnClickListener(activityListener);
		oldOrdersTabView = (TextView)findViewById(R.id.oldOrdersTab);
		oldOrdersTabView.setOnClickListener(activityListener);
		
		listViewView = getListView();
		// The footer is added here, before readInitialResults calls setListAdapter, which older
		// platform versions require for footers to appear.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(hyperspaceJumpAnimation);
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);
		
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		
		noOrdersBoxView = (LinearLayout)findViewById(R.id.noOrdersBox);
		
		exploreView = (Button)findViewById(R.id.explore);
		exploreView.setOnClickListener(activityListener);
		
		checkoutEntryView = (TextView)findViewById(R.id.checkoutEntry);
		checkoutEntryView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout)findViewById(R.id.homeTabsWrap);
		inflateProductsBottomNavBar(4, homeTabsWrapView);
		
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
			
				// The dialog is cancelled before parsing, so it closes even when reading the reply
				// throws.
				loadingDialog.cancel();
				
				try {
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					// A positive unfinished_order value reveals the checkout entry; nothing in
					// this class hides it again.
					int unfinishedOrder = LesDealer.toIntValue(bundle.getString("unfinished_order"), 0);
					if (unfinishedOrder > 0)
						checkoutEntryView.setVisibility(View.VISIBLE);
					
					if (res == LesConst.YES)
						readInitialResults(bundle);
					else { // NO || ERROR
						
						// On a failed reply, a non-empty LOGGED_IN value shows the login guide;
						// otherwise the connection failure box is shown.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (! LesDealer.isNullOrEmpty(loginMsg))
							noLoginGuideBoxView.setVisibility(View.VISIBLE);
						else {
							loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					}				
					
				} catch (Exception e){
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		moreResultsHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
			
				try {
					
					// The footer and the loading flag are reset before the status check, so a
					// stale reply still releases the guard.
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					// Example: a page is requested under status A, then the user switches to tab
					// B; the reply carries arg1 A, which differs from B, so it is ignored.
					if (msg.arg1 != status)
						return;
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES)
						readResults(bundle);
					else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (! LesDealer.isNullOrEmpty(loginMsg))
							popupLoginWindow();
						else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (! LesDealer.isNullOrEmpty(errMsg))
								Toast.makeText(MyOrdersActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(MyOrdersActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}				
					
				} catch (Exception e){
					Toast.makeText(MyOrdersActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		PullThread thread = new PullThread();
		thread.start();
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Runs on a worker thread and fills msg from the raw reply. Exceptions are only printed, and
	 * the caller still sends msg with whatever fields were set.
	 */
	private void pullData(Message msg, int start) {
		
		try {
			MyOrdersWS myOrdersWS = new MyOrdersWS();
			// start is the row offset and LesConst.TOP_15 the page size.
			String res = myOrdersWS.request(context, status, start, LesConst.TOP_15);
			
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	private void readInitialResults(Bundle bundle) {
		
		resultListBoxView.setVisibility(View.VISIBLE);
		
		// On a tab switch the previous adapter is emptied before a new one is built.
		if (adapter != null) {
			adapter.removeAllViews();
			adapter.notifyDataSetChanged();
		}
		noOrdersBoxView.setVisibility(View.GONE);
		resultListBoxView.setBackgroundResource(0);
		
		itemCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if (! LesDealer.isNullOrEmpty(itemsSet)) {
			initAdapter(itemsSet);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			// When the first page already holds every order, for example 10 rows with itemCount
			// 10, the footer is hidden so no further page is requested.
			if (adapter.getCount() >= itemCount)
				loadMoreView.setVisibility(View.GONE);
		} else {
			noOrdersBoxView.setVisibility(View.VISIBLE);
			resultListBoxView.setBackgroundResource(R.drawable.farm_icon_8);
		}
		
	}
	
	private void initAdapter(String items) {
		
		String[] itemArr = null;
		
		// The reply string holds one entry per order, separated by LesConst.OBJECT_SP.
		if (items != null)
			itemArr = items.split(LesConst.OBJECT_SP);
		
		adapter = new OrderListAdapter(context, itemArr);
		adapter.addViews();
	}
	
	private void readResults(Bundle bundle) {
		
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if (! LesDealer.isNullOrEmpty(itemsSet)) {
			listItems(itemsSet);
			adapter.notifyDataSetChanged();
			// Keeps the view near where the user was. Example: footer at position 15 with 6 rows
			// visible gives selection 15 - 6 + 2 = 11, one row below the previous first visible
			// row 10.
			listViewView.setSelection(visibleLastIndex - visibleItemCount + 2); // + loadMoreView
		}
	}
	
	private void listItems(String items) {
		
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArr);
		adapter.notifyDataSetChanged();
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		this.visibleItemCount = visibleItemCount;
		// Example: first visible 10 and 6 visible rows give a last visible index of 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (adapter == null)
			return;
		
		// With 15 loaded orders the adapter indices run 0 to 14, and the footer sits at position
		// 15.
		final int itemsLastIndex = adapter.getCount() - 1; // last adapter index
		final int lastIndex = itemsLastIndex + 1; // plus loadMoreView
		
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && ! loading) {
			
			loading = true;
			// lastIndex equals the adapter count, so the next page starts right after the loaded
			// rows, offset 15 in the example.
			loadMore(lastIndex);
		}
		
	}
	
	public void loadMore(final int start) {
		
		// Fetches only while fewer rows are loaded than itemCount; otherwise it just clears the
		// loading flag.
		if (adapter != null && adapter.getCount() < itemCount) {
			loadMoreView.setVisibility(View.VISIBLE);
			// The status is copied before the thread starts so the reply is tagged with the tab it
			// was requested for, even if status changes meanwhile.
			final int loadingStatus = status;
			
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg, start);
					msg.arg1 = loadingStatus;
					moreResultsHandler.sendMessage(msg);
				}
			}.start();
			
		} else {
			loading = false;
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			// The row view's tag holds the order id, which is passed to MyOrderActivity as the
			// order_id extra.
			String orderId = (String)v.getTag();
			
			Bundle bd = new Bundle();
			bd.putString("order_id", orderId);
			
			Intent myOrderActivity = new Intent(MyOrdersActivity.this, MyOrderActivity.class);
			myOrderActivity.putExtras(bd);
			startActivity(myOrderActivity);
		}
		
	};
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		
		public void onClick(View v) {

			if (R.id.login == v.getId())
				popupLoginWindow();
			
			else if (R.id.explore == v.getId()) {
				Intent mainActivity = new Intent(MyOrdersActivity.this, MainActivity.class);
				startActivity(mainActivity);
			}
			else if (R.id.newOrdersTab == v.getId()) {	
				
				newOrdersTabView.setBackgroundColor(getResources().getColor(R.color.green));
				newOrdersTabView.setTextColor(getResources().getColor(R.color.white));
				oldOrdersTabView.setBackgroundColor(getResources().getColor(R.color.white));
				oldOrdersTabView.setTextColor(getResources().getColor(R.color.green));
				
				// The tab's tag gives the new status, and a PullThread reloads from offset 0 with
				// a fresh loading dialog.
				status = LesDealer.toIntValue(v.getTag());
				new PullThread().start();
				loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
				loadingDialog.show();
			}
			else if (R.id.oldOrdersTab == v.getId()) {
				oldOrdersTabView.setBackgroundColor(getResources().getColor(R.color.green));
				oldOrdersTabView.setTextColor(getResources().getColor(R.color.white));
				newOrdersTabView.setBackgroundColor(getResources().getColor(R.color.white));
				newOrdersTabView.setTextColor(getResources().getColor(R.color.green));
				
				status = LesDealer.toIntValue(v.getTag());
				new PullThread().start();
				loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
				loadingDialog.show();
			}
			else if (R.id.checkoutEntry == v.getId()) {
				
				Intent checkoutStep1Activity = new Intent(MyOrdersActivity.this, CheckoutStep1Activity.class);
				startActivity(checkoutStep1Activity);
			}
			else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this activity, which runs onCreate and the
				// first-page load again.
				Intent myOrdersActivity = new Intent(MyOrdersActivity.this, MyOrdersActivity.class);
				startActivity(myOrdersActivity);
			}
				
		}
	};
	
	/**
	 * Always fetches from offset 0 and replies to respHandler; used for the first load and for
	 * each tab switch.
	 */
	class PullThread extends Thread {
		
		public void run() {
			
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
		
	}
	
}
