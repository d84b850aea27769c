/*
 * Shows the product list whose id arrives in the intent extra "list_id". onCreate binds the views,
 * starts a PullThread and shows a loading dialog. The thread calls the list web service and wraps
 * the reply into a Message. respHandler then cancels the dialog and either fills the title and
 * rows or shows the failure box. Clicks on rows open ProductActivity, wish buttons call
 * wishProduct, and refresh restarts this activity. Scrolling past the header's bottom edge reveals
 * the banner box.
 */
package com.ralravel.product;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.ProductListItemAdapter;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.util.MyScrollView;
import com.ralravel.webservice.endpoint.product.ShowListWS;

import java.util.ArrayList;

public class ProductsListActivity extends ActivityBase implements MyScrollView.MyOnScrollListener {
	
	private RelativeLayout backBtnBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private MyScrollView scrollBoxView;
	private ImageView listHeaderBackView;
	private FrameLayout listHeaderBoxView;
	private LinearLayout resultListBoxView;
	private TextView listTitleView;
	private RelativeLayout bannerBoxView;
	/**
	 * Both banner fields are cached in onWindowFocusChanged and stay 0 until then, so any scrollY
	 * of 0 or more shows the banner before focus arrives.
	 */
	private int bannerLayoutHeight;
	private int bannerLayoutTop;
	
	private String listId = null;
	
	public Dialog loadingDialog;
	private Handler respHandler;
	
	/**
	 * This one listener is also handed to ProductListItemAdapter, so clicks on row views and their
	 * wish buttons arrive here too.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtnBox == v.getId() || R.id.listHeaderBack == v.getId()) {
				back();
			}else if(R.id.wishBtn == v.getId()) {
				String proId = (String)v.getTag();
				wishProduct(proId);
			}else if(R.id.refreshBtn == v.getId()) {
				reloadPageNow();
			}else if(R.id.listItem == v.getId()) {
				// A row carries no id of its own; the product id is read from the tag of its wish
				// button, so every row must contain a tagged wishBtn.
				String proId = (String)v.findViewById(R.id.wishBtn).getTag();
				Bundle extras = new Bundle();
				extras.putString("pro_id", proId);
				Intent productIntent = new Intent(ProductsListActivity.this, ProductActivity.class);
				productIntent.putExtras(extras);
				startActivity(productIntent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		Intent intent = getIntent();
		if(intent != null) {
			listId = intent.getStringExtra("list_id");
		}
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		scrollBoxView = (MyScrollView) findViewById(R.id.scrollBox);
		scrollBoxView.setOnScrollListener(this);
		
		listTitleView = (TextView) findViewById(R.id.listTitle);
		listHeaderBackView = (ImageView) findViewById(R.id.listHeaderBack);
		listHeaderBackView.setOnClickListener(activityListener);
		
		listHeaderBoxView = (FrameLayout) findViewById(R.id.listHeaderBox);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		bannerBoxView = (RelativeLayout) findViewById(R.id.bannerBox);
		
		// Receives the message sent by PullThread. Any exception in this block, such as a header
		// with no VALUE_SP separator making index 1 out of range, ends in the DATA_UNLOADED
		// message.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES) {
						String listHeaderSet = bundle.getString("list_header") ;
						if(!LesDealer.isNullOrEmpty(listHeaderSet)){
							// The header is split on VALUE_SP, and only its second field is
							// decoded and used as the title.
							String title = LesDealer.decodeUTF8(listHeaderSet.split(LesConst.VALUE_SP)[1]);
							listTitleView.setText(title);
						}
						
						String itemsSet = bundle.getString("list_info");
						if(LesDealer.isNullOrEmpty(itemsSet)) {
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							// An empty list hides the refresh button, while the connection-failure
							// branch leaves its visibility unchanged.
							refreshBtnView.setVisibility(View.GONE);
						}else {
							loadFailedBoxView.setVisibility(View.GONE);
							setData(itemsSet);
						}
					}else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				}catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		new PullThread().start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Runs on the worker thread. If the request or wrapping throws, msg stays as created and is
	 * still sent to the handler.
	 */
	private void pullData(Message msg, int start) {
		try {
			ShowListWS showListWS = new ShowListWS();
			String res = showListWS.request(context, listId);
			MsgWrapper.wrap(res, msg);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void setData(String items) {
		// Each OBJECT_SP-separated piece becomes one adapter row. Inserting at index i keeps their
		// order and places them before any children already in the box.
		String[] itemArr = items.split(LesConst.OBJECT_SP);
		ProductListItemAdapter dataAdapter = new ProductListItemAdapter(context, itemArr, activityListener);
		ArrayList<View> views = dataAdapter.getViews();
		if(views != null && views.size() > 0) {
			for(int i = 0; i < views.size(); i++) {
				resultListBoxView.addView(views.get(i), i);
			}
		}
	}
	
	/**
	 * Restarts the activity with the same list id and the page size under "l". finish() removes
	 * the current instance, so refreshes do not stack copies.
	 */
	private void reloadPageNow(){
		Bundle extras = new Bundle();
		extras.putString("list_id", listId);
		extras.putString("l", pageSize+"");

		Intent listIntent = new Intent(this,ProductsListActivity.class);
		listIntent.putExtras(extras);
		startActivity(listIntent);
		finish();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			// The header's size and position are only known after layout, which is why they are
			// read here rather than in onCreate.
			bannerLayoutHeight = listHeaderBoxView.getHeight();
			bannerLayoutTop = listHeaderBoxView.getTop();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(int scrollY) {
		// With a header top of 0 and height of 300, scrollY 300 shows the banner and 299 hides it.
		if(scrollY >= (bannerLayoutTop + bannerLayoutHeight)){
			showBannerBox();
		}else{
			removeBannerBox();
		}
	}
	
	private void showBannerBox(){
		bannerBoxView.setVisibility(View.VISIBLE);
	}
	
	private void removeBannerBox(){
		bannerBoxView.setVisibility(View.GONE);
	}
	
	/**
	 * Set during instance initialisation, before onCreate runs, so the handler, adapter and web
	 * service can use it.
	 */
	private final Context context = this;
	class PullThread extends Thread {
		@Override
        public void run() {
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
        } 
	}

}
