/*
 * Shows the user's bookings in a list that grows page by page, with two tabs that switch between
 * order groups. Each page is fetched on a background thread and handed back to the UI thread
 * through one of two Handlers. onCreate and each tab click start PullThread, which fetches from
 * offset 0 for respHandler to rebuild the list. Scrolling to the footer row calls loadMore, whose
 * reply goes to moreResultsHandler to append rows. The shared status field picks the tab for every
 * request, and the loading flag stops scroll-triggered requests from overlapping.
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

import com.ralravel.R;
import com.ralravel.activity.base.ListActivityBase;
import com.ralravel.adapter.BookingListAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.checkout.CheckoutStep1Activity;
import com.ralravel.tourism.TourismSearchHintActivity;
import com.ralravel.webservice.endpoint.profile.MyBookingsWS;

public class MyBookingsActivity extends ListActivityBase 
implements AbsListView.OnScrollListener {
	/**
	 * Kept so anonymous classes can pass this activity to the dialog, web service and adapter.
	 */
	private final Context context = this;
	
	/**
	 * Replaced on every first-page request and cancelled by respHandler when its reply arrives.
	 */
	public Dialog loadingDialog;
	
	private FrameLayout noLoginGuideBoxView;
	private Button loginView;

	private LinearLayout resultListBoxView;
	private TextView newOrdersTabView;
	private TextView oldOrdersTabView;
	private View loadMoreView;
	private Button exploreView;
	
	private LinearLayout homeTabsWrapView;
	
	private Handler respHandler,moreResultsHandler;
	/**
	 * Total bookings reported by the server for the current tab; loadMore compares the adapter's
	 * size against it to decide whether more pages exist.
	 */
	private int itemCount;
	
	/**
	 * Status of the selected tab, read from the tab's tag and sent with every request.
	 */
	private int status = LesConst.NO;
	// 滚动条目下标
	private int visibleLastIndex;
	// 可见条目数量
	private int visibleItemCount;
	// 是否碰到底部标志
	private boolean loading;
	
	private ImageView refreshBtnView;
	
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private LinearLayout noOrdersBoxView;
	
	private ListView listViewView;
	private BookingListAdapter adapter;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.itemCount = 0;
		this.loading = false;
		this.visibleLastIndex = 0;
		
		this.setContentView(R.layout.activity_my_bookings);
		
		this.noLoginGuideBoxView = (FrameLayout)findViewById(R.id.noLoginGuideBox);
		loginView = (Button)findViewById(R.id.login);
		loginView.setOnClickListener(activityListener);
		
		this.resultListBoxView = (LinearLayout)this.findViewById(R.id.resultListBox);
		this.newOrdersTabView = (TextView)findViewById(R.id.newOrdersTab);
		this.newOrdersTabView.setOnClickListener(activityListener);
		this.oldOrdersTabView = (TextView)findViewById(R.id.oldOrdersTab);
		this.oldOrdersTabView.setOnClickListener(activityListener);
		
		listViewView = this.getListView();
		// The footer sits one row past the last booking, at index adapter.getCount();
		// onScrollStateChanged depends on that position to detect the bottom.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
    			this.context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg)
		.startAnimation(hyperspaceJumpAnimation);
		listViewView.addFooterView(loadMoreView); // 添加底部视图 必须在setAdapter前
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);
		
		this.refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		this.loadFailedBoxView = (LinearLayout)this.findViewById(R.id.loadFailedBox);
		this.loadFailedTextView = (TextView)this.findViewById(R.id.loadFailedText);
		this.noOrdersBoxView = (LinearLayout)this.findViewById(R.id.noOrdersBox);
		this.exploreView = (Button)findViewById(R.id.explore);
		exploreView.setOnClickListener(activityListener);
		
		this.homeTabsWrapView = (LinearLayout)this.findViewById(R.id.homeTabsWrap);
		this.inflateTourismBottomNavBar(4, homeTabsWrapView);
		
		this.respHandler = new MessageHandler(){

			@Override
			public void handleMessage(Message msg) {
				// Closed before branching so the dialog goes away on success, failure and
				// exceptions alike.
				MyBookingsActivity.this.loadingDialog.cancel();
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){
						readInitialResults(bundle);
					}
					else{
						// A non-empty LOGGED_IN value marks a not-signed-in failure, which shows
						// the login guide instead of the failure box.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)){
							noLoginGuideBoxView.setVisibility(View.VISIBLE);
						}
						else{
							loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					}
 				}catch(Exception e){
 					// Any exception while reading the reply lands here and shows the data-unloaded
 					// message.
 					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
 					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
			
		};
		
		this.moreResultsHandler = new MessageHandler(){

			@Override
			public void handleMessage(Message msg) {
				try{
					// The footer is hidden and loading cleared before the status check, so a
					// dropped reply still lets the next scroll request a page.
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					// arg1 holds the status at send time; for example, a request sent with status
					// 1 is ignored if the user has since switched to a tab with status 0.
					if(msg.arg1 != status) return;
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){
						readResults(bundle);
					}
					else{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)){
							// While paging, a not-signed-in reply opens the login popup rather
							// than the guide box.
							popupLoginWindow();
						}
						else{
							// A server error text is shown when present, otherwise the generic
							// connection message.
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg))
								Toast.makeText(MyBookingsActivity.this, 
										errMsg, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(MyBookingsActivity.this, 
										LesConst.CONN_NOT_AVAILABLE, 
										Toast.LENGTH_SHORT).show();
						}
					}
 				}catch(Exception e){
 					Toast.makeText(MyBookingsActivity.this, 
									LesConst.DATA_UNLOADED, 
								Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		
		new PullThread().start();
		loadingDialog = createLoadingDialog(context,LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Always fetches from offset 0 and posts to respHandler, so each run replaces the list instead
	 * of appending.
	 */
	class PullThread extends Thread{
		public void run(){
			Message msg = new Message();
			pullData(msg,0);
			MyBookingsActivity.this.respHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks MyBookingsWS for up to TOP_15 bookings of the current status starting at start, and
	 * MsgWrapper fills msg from the reply; if anything throws, msg is sent as it was left.
	 */
	private void pullData(Message msg,int start){
		try{
			MyBookingsWS myOrdersWS = new MyBookingsWS();
			String res = myOrdersWS.request(context, status, start, LesConst.TOP_15);
            MsgWrapper.wrap(res, msg);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the list from a first-page reply: clears old rows, hides the no-orders box and resets
	 * the background before filling the list again.
	 */
	private void readInitialResults(Bundle bundle){
		resultListBoxView.setVisibility(View.VISIBLE);
		if(adapter != null){
			adapter.removeAllViews();
			adapter.notifyDataSetChanged();
		}
		noOrdersBoxView.setVisibility(View.GONE);
		resultListBoxView.setBackgroundResource(0);
		itemCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if(!LesDealer.isNullOrEmpty(itemsSet)){
			this.initAdapter(itemsSet);
			this.setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			// If the first page already covers the total, for example 10 rows with a count of 10,
			// the footer is hidden because no more pages exist.
			if(adapter.getCount() >= itemCount){
				loadMoreView.setVisibility(View.GONE);
			}
		}
		else{
			// An empty list shows the no-orders box and an image behind the list.
			noOrdersBoxView.setVisibility(View.VISIBLE);
			resultListBoxView.setBackgroundResource(R.drawable.farm_tourism_icon);
		}
	}
	
	/**
	 * Splits the reply on OBJECT_SP into one string per booking and builds a new adapter from
	 * them.
	 */
	private void initAdapter(String items){
		String[] itemArr = null;
		if(items != null)
			itemArr = items.split(LesConst.OBJECT_SP);
		adapter = 
				new BookingListAdapter(this.context,itemArr);
		adapter.addViews();
	}
	
	private void readResults(Bundle bundle){
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if(!LesDealer.isNullOrEmpty(itemsSet)){
			listItems(itemsSet);
			adapter.notifyDataSetChanged();
			// Scrolls back near where the user was, using the last onScroll values; with the
			// footer at 15 and 6 visible rows, this selects row 11.
			listViewView.setSelection(
					visibleLastIndex - visibleItemCount + 2); 
		}
	}
	
	private void listItems(String items) {
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		adapter.addViews(itemArr);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: first visible 10 and 6 visible gives a last index of 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing is listed before the first page arrives, so there is no footer position to
		// check.
		if (adapter == null) {
			return;
		}
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的下标
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

		// A page is requested only when scrolling stops with the footer row as the last visible
		// row and no request is running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && !loading) {
			loading = true;
			// The start offset equals the number of loaded rows, so with 15 rows the next page
			// starts at 15.
			loadMore(lastIndex);
		}
	}

	public void loadMore(final int start) {
		// With every row already loaded, loading is reset so later scrolls are not blocked.
		if(adapter != null && adapter.getCount() < itemCount){
			loadMoreView.setVisibility(View.VISIBLE);
			// Captured now so the reply can be matched against the tab that was active when the
			// request was sent.
			final int loadingStatus = status;
			new Thread() {
				public void run() {
					Message msg = new Message();
					pullData(msg,start);
					msg.arg1 = loadingStatus;
					MyBookingsActivity.this.moreResultsHandler.sendMessage(msg);
				}
			}.start();
		}
		else {
			loading = false;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Each row view's tag holds its order id, passed on as order_id to the booking detail
			// screen.
			String orderId = (String)v.getTag();
			Bundle extras = new Bundle();
			extras.putString("order_id", orderId);
			Intent myBookingActivity = new Intent(MyBookingsActivity.this,
					MyBookingActivity.class);
			myBookingActivity.putExtras(extras);
			MyBookingsActivity.this.startActivity(myBookingActivity);
		}
	};
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.login == v.getId()){
				popupLoginWindow();
			}
			else if(R.id.explore == v.getId()){
				Intent tourismSearchActivity = new Intent(
						MyBookingsActivity.this,TourismSearchHintActivity.class);
				MyBookingsActivity.this.startActivity(tourismSearchActivity);
			}
			else if(R.id.newOrdersTab == v.getId()){
				newOrdersTabView.setBackgroundColor(
						getResources().getColor(R.color.green));
				newOrdersTabView.setTextColor(
						getResources().getColor(R.color.white));
				oldOrdersTabView.setBackgroundColor(
						getResources().getColor(R.color.white));
				oldOrdersTabView.setTextColor(
						getResources().getColor(R.color.green));
				// The tab's tag sets the new status, and a fresh first page is requested with a
				// new loading dialog.
				status = LesDealer.toIntValue(v.getTag());
				new PullThread().start();
				loadingDialog = createLoadingDialog(context,LesConst.DATA_LOADING);
				loadingDialog.show();
			}
			else if(R.id.oldOrdersTab == v.getId()){
				oldOrdersTabView.setBackgroundColor(
						getResources().getColor(R.color.green));
				oldOrdersTabView.setTextColor(
						getResources().getColor(R.color.white));
				newOrdersTabView.setBackgroundColor(
						getResources().getColor(R.color.white));
				newOrdersTabView.setTextColor(
						getResources().getColor(R.color.green));
				status = LesDealer.toIntValue(v.getTag());
				new PullThread().start();
				loadingDialog = createLoadingDialog(context,LesConst.DATA_LOADING);
				loadingDialog.show();
			}
			else if(R.id.unfinishedOrderChkBox == v.getId()){
				Intent checkoutStep1Activity = new Intent(
						MyBookingsActivity.this,CheckoutStep1Activity.class);
				MyBookingsActivity.this.startActivity(checkoutStep1Activity);
			}
			else if(R.id.refreshBtn == v.getId()){
				// Refresh opens a new instance of this screen instead of reloading the list in
				// place.
				Intent myOrdersActivity = new Intent(
						MyBookingsActivity.this,MyBookingsActivity.class);
				MyBookingsActivity.this.startActivity(myOrdersActivity);
			}
		}
	};
}
