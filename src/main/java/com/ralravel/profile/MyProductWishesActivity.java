/*
 * Shows the user's wished-for products in a paged list. onCreate wires the views and a spinning
 * footer row, then a PullThread fetches the first page in the background and posts it to
 * respHandler. respHandler fills the list, shows the login guide, toasts a server error or shows a
 * failure box. When the list rests on the footer, loadMore fetches from offset adapter.getCount()
 * and moreResultsHandler appends the rows. The adapter is handed activityListener, so wish-button
 * clicks inside rows come back here and pass the row's product id to wishProduct.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.activity.base.ListActivityBase;
import com.ralravel.adapter.ProductListAdapter;
import com.ralravel.adapter.holder.ProductListHolder;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.product.ProductActivity;
import com.ralravel.webservice.endpoint.profile.MyProductWishesWS;

public class MyProductWishesActivity extends ListActivityBase implements AbsListView.OnScrollListener {

	private final Context context = this;

	public Dialog loadingDialog;
	
	private Handler respHandler, moreResultsHandler;
	
	private ProductListAdapter adapter;
	
	/**
	 * The banner is shown only once the first page contains wishes.
	 */
	private RelativeLayout bannerBoxView, backBtnBoxView;
	private ImageView refreshBtnView;
	private Button loginView;
	private Button exploreView;
	
	private LinearLayout noWishesBoxView, loadFailedBoxView, resultListBoxView, homeTabsWrapView;
	private FrameLayout noLoginGuideBoxView;
	private TextView loadFailedTextView;
	
	/**
	 * Total number of wishes the server reported; further pages are fetched only while the adapter
	 * holds fewer rows than this.
	 */
	private int itemCount = 0;
	private ListView listViewView;
	private View loadMoreView;
	/**
	 * Guards against starting a second next-page request while one is in flight.
	 */
	private boolean loading = false;
	/**
	 * Refreshed on every scroll callback; used to detect the footer and to restore the position
	 * after appending.
	 */
	private int visibleLastIndex = 0, visibleItemCount;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_product_wishes);
		
		noLoginGuideBoxView = (FrameLayout)findViewById(R.id.noLoginGuideBox);
		
		bannerBoxView = (RelativeLayout)findViewById(R.id.bannerBox);
		
		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		loginView = (Button)findViewById(R.id.login);
		loginView.setOnClickListener(activityListener);
		
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		
		resultListBoxView = (LinearLayout)findViewById(R.id.resultListBox);
		
		listViewView = getListView();
		// The footer is attached once and then only shown or hidden. With no header rows, its list
		// position equals adapter.getCount().
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadMoreView.findViewById(R.id.loadingImg).startAnimation(hyperspaceJumpAnimation);
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		listViewView.setOnItemClickListener(itemClickListener);
		
		noWishesBoxView = (LinearLayout)findViewById(R.id.noWishesBox);
		
		exploreView = (Button)findViewById(R.id.explore);
		exploreView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout)findViewById(R.id.homeTabsWrap);
		inflateProductsBottomNavBar(5, homeTabsWrapView);
		
		// Handles a first-page reply. A non-empty ERROR_500 text is only toasted, leaving the
		// failure box hidden; the no-connection box appears only when neither a login value nor an
		// error value is present.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
			
				try {
				
					loadingDialog.cancel();
				
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES)
						readInitialResults(bundle);
					else { // NO || ERROR
						
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (! LesDealer.isNullOrEmpty(loginMsg))
							noLoginGuideBoxView.setVisibility(View.VISIBLE);
						else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (! LesDealer.isNullOrEmpty(errMsg))
								Toast.makeText(MyProductWishesActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							else {
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
						}
					}				
					
				} catch (Exception e){
					// Any exception while reading the reply, including one from cancelling the
					// dialog, ends in the data-unloaded failure box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// Handles a next-page reply. The footer is hidden and loading is cleared before the
		// outcome is examined, and failures only toast or open the login popup, so rows already
		// shown are kept.
		moreResultsHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
			
				try {
					
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					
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
								Toast.makeText(MyProductWishesActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(MyProductWishesActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}				
					
				} catch (Exception e){
					Toast.makeText(MyProductWishesActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		PullThread thread = new PullThread();
		thread.start();
		
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Runs on a worker thread and requests up to pageSize wishes from offset start. If the request
	 * throws, msg is still sent as created, so the handler always gets a reply.
	 */
	private void pullData(Message msg, int start) {
		
		try {
			MyProductWishesWS myProductWishesWS = new MyProductWishesWS();
			String res = myProductWishesWS.request(context, start, pageSize);
			
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Fills the list from the first page. Example: a count of 30 with 15 rows keeps the footer; a
	 * count of 8 with 8 rows hides it.
	 */
	private void readInitialResults(Bundle bundle) {
		
		resultListBoxView.setVisibility(View.VISIBLE);
		
		itemCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if (! LesDealer.isNullOrEmpty(itemsSet)) {
			bannerBoxView.setVisibility(View.VISIBLE);
			initAdapter(itemsSet);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (adapter.getCount() >= itemCount)
				loadMoreView.setVisibility(View.GONE);
		} else {
			// An empty list shows the no-wishes box and an image behind the list area instead of
			// the banner.
			noWishesBoxView.setVisibility(View.VISIBLE);
			resultListBoxView.setBackgroundResource(R.drawable.farm_tourism_icon);
		}
		
	}
	
	private void initAdapter(String items) {
		
		String[] itemArr = null;
		
		if (items != null)
			itemArr = items.split(LesConst.OBJECT_SP);
		
		// activityListener is handed to the adapter so buttons inside rows, such as wishBtn,
		// report clicks to onClick below.
		adapter = new ProductListAdapter(context, itemArr, activityListener);
		adapter.addViews();
	}
	
	private void readResults(Bundle bundle) {
		
		String itemsSet = bundle.getString(AppConst.RESULT_LIST);
		if (! LesDealer.isNullOrEmpty(itemsSet)) {
			listItems(itemsSet);
			adapter.notifyDataSetChanged();
			// Moves to the old first visible row plus one: with first visible 10 and 6 rows shown,
			// visibleLastIndex is 15 and the target is 11.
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
		// Counts the footer too, e.g. first visible 10 with 6 rows gives 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (adapter == null)
			return;
		
		final int itemsLastIndex = adapter.getCount() - 1; // last adapter index
		// With 15 rows loaded the footer is position 15, and loadMore(15) then asks for rows from
		// offset 15.
		final int lastIndex = itemsLastIndex + 1; // plus loadMoreView
		
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && ! loading) {
			
			loadMore(lastIndex);
			loading = true;
		}
		
	}
	
	public void loadMore(final int start) {
		
		// Fetches only while fewer rows are loaded than itemCount; the footer is re-shown because
		// earlier replies hid it.
		if (adapter != null && adapter.getCount() < itemCount) {
			
			loadMoreView.setVisibility(View.VISIBLE);
			
			new Thread() {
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
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			// Rows whose tag isn't a ProductListHolder are ignored, so the cast below cannot fail.
			if (! (v.getTag() instanceof ProductListHolder))
				return;
			
			// The holder's itemId is passed to the product screen as the pro_id extra.
			String proId = ((ProductListHolder)v.getTag()).itemId;
			
			Bundle bd = new Bundle();
			bd.putString("pro_id", proId);
			
			Intent productIntent = new Intent(MyProductWishesActivity.this, ProductActivity.class);
			productIntent.putExtras(bd);
			startActivity(productIntent);
		}
	};
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		
		public void onClick(View v) {

			// One listener serves both the screen's own buttons and the wish buttons inside list
			// rows; a wishBtn's tag is the product id it acts on.
			if (R.id.backBtnBox == v.getId())
				back();
			else if (R.id.explore == v.getId()) {
				Intent mainActivity = new Intent(MyProductWishesActivity.this, MainActivity.class);
				startActivity(mainActivity);
			} else if (R.id.login == v.getId()) {
				popupLoginWindow();
			} else if (R.id.refreshBtn == v.getId()) {
				reloadCurrentPage();
			} else if (R.id.wishBtn == v.getId()) {
				String proId = (String)v.getTag();
				wishProduct(proId);
			}			
		}
	};

	/**
	 * Starts a new instance of this activity on top of the current one, so the first page is
	 * pulled again from scratch.
	 */
	private void reloadCurrentPage() {
		
		Intent myProductWishesActivity = new Intent(this, MyProductWishesActivity.class);
		startActivity(myProductWishesActivity);
		
	}
	
	/**
	 * Always fetches from offset 0 and replies to respHandler, so its result goes through
	 * readInitialResults.
	 */
	class PullThread extends Thread {
		
		public void run() {

			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}
	
}
