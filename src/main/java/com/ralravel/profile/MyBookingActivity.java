/*
 * Shows one booking with its details and line items, and lets the booker cancel it or the business
 * side change its status. onCreate reads the order id, wires the views and builds three
 * main-thread handlers, then starts PullThread, which calls pullData and posts the result to
 * respHandler; respHandler fills the screen through parseOrderInfo and parseOrderItems.
 * cancelOrder and manageOrder follow the same pattern, each with its own web service and handler.
 * All three paths share loadingDialog: each request replaces it, and the matching handler cancels
 * it.
 */
package com.ralravel.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.BookingItemAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.tourism.TourismActivity;
import com.ralravel.webservice.endpoint.profile.CancelBookingWS;
import com.ralravel.webservice.endpoint.profile.MyBookingWS;
import com.ralravel.webservice.endpoint.profile.UpdateBookingWS;

import java.util.List;

public class MyBookingActivity extends ActivityBase {
	
	/**
	 * Kept as a field so the worker threads and dialog builders can reach the activity context.
	 */
	private final Context context = this;
	
	/**
	 * start and pageSize are only ever passed to MyBookingWS, and start is never moved from 0
	 * here, so only the first page of items is requested.
	 */
	private int start = 0;
	private int orderItemCount = 0;
	private int pageSize = LesConst.TOP_25;
	
	private Handler respHandler;
	private Handler cancelOrderHandler;
	private Handler manageOrderHandler;
	
	private ScrollView scrollBoxView;
	private RelativeLayout backBtnBoxVIew;
	private LinearLayout loadFailedBoxView;
	private LinearLayout orderItemListBoxView;
	
	private CommonDialog cancelOrderDialogView;
	private CommonDialog manageOrderDialogView;
	
	private ImageView refreshBtnView;
	private TextView loadFailedTextView;
	
	private TextView orderNoView;
	private TextView cancelOrderView;
	private TextView manageOrderView;
	private TextView orderStatusView;
	private TextView orderTimeView;
	private TextView totalAmountView;
	private TextView orderNoteView;
	private TextView payWayView;
	
	private BookingItemAdapter adapter;

	/**
	 * Replaced on every request; the handler for that request cancels whichever dialog is current
	 * when its message arrives.
	 */
	public Dialog loadingDialog;
	
	private String units;
	private String orderId;
	/**
	 * Holds the numeric status code taken from field 2 of the order record; parseOrderInfo also
	 * stores it as a string in orderStatusView's tag.
	 */
	private int orderStatus;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_booking);
		
		Intent intent = getIntent();
		if(intent != null) {
			// orderId goes out with the load, cancel and update requests, and with the refresh
			// intent.
			orderId = LesDealer.toStringValue(intent.getStringExtra("order_id"), null);
		}
		
		backBtnBoxVIew = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxVIew.setOnClickListener(activityListener);
		
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		
		orderItemListBoxView = (LinearLayout) findViewById(R.id.orderItemListBox);
		
		orderNoView = (TextView) findViewById(R.id.orderNo);
		
		cancelOrderView = (TextView) findViewById(R.id.cancelOrder);
		cancelOrderView.setOnClickListener(activityListener);
		
		manageOrderView = (TextView) findViewById(R.id.manageOrder);
		manageOrderView.setOnClickListener(activityListener);

		orderStatusView = (TextView) findViewById(R.id.orderStatus);
		orderTimeView = (TextView) findViewById(R.id.orderTime);
		totalAmountView = (TextView) findViewById(R.id.totalAmount);
		orderNoteView = (TextView) findViewById(R.id.orderNote);
		
		payWayView = (TextView) findViewById(R.id.payWay);
		
		// Branches are checked in a fixed order: success, then a login message, then a 404
		// message, then a 500 message, and finally a generic connection text. The refresh button
		// is hidden for 404, 500 and parse failures but stays visible on the connection branch, so
		// a retry is only offered there. Any exception, including a malformed order record in
		// parseOrderInfo, ends in the DATA_UNLOADED box.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
			    	int res = msg.what;
			    	Bundle bundle = msg.getData();
			    	if(res == LesConst.YES) {
			    		scrollBoxView.setVisibility(View.VISIBLE);
			    		parseOrderInfo(bundle);
			    		parseOrderItems(bundle);
			    	} else {
			    		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
				    		String notFoundMsg = bundle.getString(LesConst.ERROR_404);
				    		if(!LesDealer.isNullOrEmpty(notFoundMsg)) {
				    			loadFailedTextView.setText(notFoundMsg);
				    			loadFailedBoxView.setVisibility(View.VISIBLE);
				    			refreshBtnView.setVisibility(View.GONE);
				    		} else {
					    		String errMsg = bundle.getString(LesConst.ERROR_500);
					    		
					    		if(!LesDealer.isNullOrEmpty(errMsg)) {
					    			loadFailedTextView.setText(errMsg);
					    			loadFailedBoxView.setVisibility(View.VISIBLE);
					    			refreshBtnView.setVisibility(View.GONE);
					    		} else {
					    			loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
					    			loadFailedBoxView.setVisibility(View.VISIBLE);
					    		}
				    		}
						}
			    	}	
				} catch(Exception e) {
	    			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
	    			loadFailedBoxView.setVisibility(View.VISIBLE);
	    			refreshBtnView.setVisibility(View.GONE);
		    	}
			}
		};
		
		// Failures show a toast instead of the failure box, so the booking already on screen stays
		// visible.
		cancelOrderHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				try {
			    	int res = msg.what;
			    	Bundle bundle = msg.getData();
			    	
			    	if(res == LesConst.YES) {
			    		// Once the booking is cancelled, neither action applies, so both buttons
			    		// are hidden and the status line is replaced with the cancelled label.
			    		cancelOrderView.setVisibility(View.GONE);
			    		manageOrderView.setVisibility(View.GONE);
						orderStatusView.setText(getResources().getString(R.string.state_cancelled));
			    	} else {
			    		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
				    		String errMsg = bundle.getString(LesConst.ERROR_500);
				    		if(!LesDealer.isNullOrEmpty(errMsg)) {
				    			Toast.makeText(MyBookingActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				    		} else {
				    			Toast.makeText(MyBookingActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				    		}
						}
			    	}
				} catch(Exception e) {
	    			Toast.makeText(MyBookingActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
		    	}
			}
		};
		
		manageOrderHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				try {
			    	int res = msg.what;
			    	Bundle bundle = msg.getData();
			    	
			    	if(res == LesConst.YES) {
			    		String newStatus = bundle.getString("new_status");
						// The status line is rebuilt from the label resource plus the server's new
						// status, rather than appended to the current text as parseOrderInfo does.
						orderStatusView.setText(getResources().getString(R.string.order_status_lbl) + newStatus);
			    	} else {
			    		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
				    		String errMsg = bundle.getString(LesConst.ERROR_500);
				    		if(!LesDealer.isNullOrEmpty(errMsg)) {
				    			Toast.makeText(MyBookingActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				    		} else {
				    			Toast.makeText(MyBookingActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				    		}
						}
			    	}
				} catch(Exception e) {
	    			Toast.makeText(MyBookingActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
		    	}
			}
		};
		
		// The fetch runs off the main thread, and its result reaches the UI only through
		// respHandler.
		new PullThread().start();
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();
	}
	
	/**
	 * Runs on PullThread. MsgWrapper turns the response string into the message's what code and
	 * data bundle. If the request throws, the message is left as created, and PullThread still
	 * sends it to respHandler.
	 */
	private void pullData(Message msg) {
		try {
			MyBookingWS myOrderWS = new MyBookingWS();
			String res = myOrderWS.request(context, orderId, start, pageSize);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The "order" value is split on VALUE_SP, and its fields are read by position: 1 number, 2
	 * status code, 3 encoded status label, 4 time, 5 amount, 6 pay-way code, 7 encoded pay-way
	 * name, 8 encoded note, 9 booker id, 10 business id. Each value is appended to the label text
	 * already in its view. A record with fewer than 11 fields throws, and respHandler catches it.
	 */
	private void parseOrderInfo(Bundle bundle) {
		String orderInfo = bundle.getString("order");
		String[] orderInfoArr = orderInfo.split(LesConst.VALUE_SP);
		
		orderNoView.setText(orderNoView.getText() + orderInfoArr[1]);
		orderStatus = LesDealer.toIntValue(orderInfoArr[2]);
		orderStatusView.setText(orderStatusView.getText() + LesDealer.decodeUTF8(orderInfoArr[3]));
		orderStatusView.setTag(orderStatus + "");
		
		long adderId = LesDealer.toLongValue(orderInfoArr[9]);
		long bizId = LesDealer.toLongValue(orderInfoArr[10]);
		
		// the booker may cancel only while the booking is not yet accepted
		if(adderId == AppConst.userState.getUserId() 
				&& orderStatus == LesConst.ORDER_UNACCEPTED) {
			cancelOrderView.setVisibility(View.VISIBLE);
		}
		// The business owner gets the manage button whatever the current status is, unlike the
		// cancel button above.
		if(bizId == AppConst.userState.getUserId()) {
			manageOrderView.setVisibility(View.VISIBLE);
		}
		
		orderTimeView.setText(orderTimeView.getText() + orderInfoArr[4]);
		
		String moneyTag = getResources().getString(R.string.money_rmb);
		String totalAmount = moneyTag + orderInfoArr[5];
		String totalAmountRow = totalAmountView.getText() + totalAmount;
		
		// The red span runs from the first occurrence of the currency sign to the end of the row.
		// For example, a 7-character label, a 1-character sign and amount "120" give an
		// 11-character row, so the span covers 7 to 11: the sign and the amount.
		int totalAmountIndex = totalAmountRow.indexOf(moneyTag);
		SpannableStringBuilder style = new SpannableStringBuilder(totalAmountRow);
		style.setSpan(new ForegroundColorSpan(Color.RED), totalAmountIndex, totalAmountRow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		totalAmountView.setText(style);
		
		payWayView.setText(payWayView.getText() + LesDealer.decodeUTF8(orderInfoArr[7]));
		// The tag keeps the pay-way code, while the text shows the decoded name.
		payWayView.setTag(orderInfoArr[6]);
		
		orderNoteView.setText(orderNoteView.getText() + LesDealer.decodeUTF8(orderInfoArr[8]));
	}
	
	private void parseOrderItems(Bundle bundle) {
		// The count only decides whether the list box is shown; the items themselves are built
		// from "order_items" whenever that value is non-empty.
		orderItemCount = LesDealer.toIntValue(bundle.getString("order_item_count"));
		units = bundle.getString("pro_units");
		
		if(orderItemCount > 0) {
			orderItemListBoxView.setVisibility(View.VISIBLE);
		}
		
		String orderItemsInfo = bundle.getString("order_items");
		if(!LesDealer.isNullOrEmpty(orderItemsInfo)) {
			// Each OBJECT_SP-separated chunk describes one item. The adapter gets activityListener
			// so that clicks on item views, such as proName, are routed through this activity.
			String[] orderItemArr = orderItemsInfo.split(LesConst.OBJECT_SP);
			adapter = new BookingItemAdapter(context, activityListener, orderItemArr, units);
			adapter.addViews();
			List<View> views = adapter.getItems();
			if(views != null && views.size() > 0) {
				for(int i = 0; i < views.size(); i++) {
					View view = views.get(i);
					// Inserting at index i keeps the adapter's order and places the items ahead of
					// any children the box already holds.
					orderItemListBoxView.addView(view, i);
				}
			}
		} 
	}
	
	/**
	 * Called from the confirm button of the cancel dialog. The saving dialog is shown first, so
	 * the handler has a dialog to cancel when the result arrives.
	 */
	public void cancelOrder() {
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
		
		new Thread() {
			@Override
			public void run() {
				CancelBookingWS cancelOrderWS = new CancelBookingWS();
				String res = cancelOrderWS.request(context, orderId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				cancelOrderHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * status is final so that the worker thread can capture it; it is whatever tag the chosen
	 * option carried.
	 */
	public void manageOrder(final String status) {
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
		
		new Thread() {
			@Override
			public void run() {
				UpdateBookingWS updateOrderWS = new UpdateBookingWS();
				String res = updateOrderWS.request(context, orderId, status);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				manageOrderHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Dispatches by view id. The same listener serves the header buttons, the refresh button and
	 * the item views built by the adapter.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(R.id.backBtnBox == v.getId()) {
				back();
			} else if(R.id.cancelOrder == v.getId()) {
				if(AppConst.userState.isLoggedIn()) {
					LayoutInflater factory = LayoutInflater.from(context);
					final View confirmView = factory.inflate(R.layout.confirm_del, null);
					// The dialog is built once and reused; on later clicks the freshly inflated
					// view is discarded, but the title and button listeners are set again each
					// time.
					if(cancelOrderDialogView == null) {
						cancelOrderDialogView = new CommonDialog(context, confirmView);
					}
					TextView removeText = (TextView) cancelOrderDialogView.findViewById(R.id.pageTitle);
					removeText.setText("你确认要取消这个预订吗？");
					TextView delConfirmBtn = (TextView) cancelOrderDialogView.findViewById(R.id.delConfirm);
					delConfirmBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelOrderDialogView.dismiss();
							cancelOrder();
						}
					});
					TextView delCancelBtn = (TextView) cancelOrderDialogView.findViewById(R.id.delCancel);
					delCancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelOrderDialogView.dismiss();
						}
					});
					cancelOrderDialogView.show();
				} else {
					popupLoginWindow();
				}
			} else if(R.id.manageOrder == v.getId()) {
				if(AppConst.userState.isLoggedIn()) {
					LayoutInflater factory = LayoutInflater.from(context);
					final View confirmView = factory.inflate(R.layout.popup_manage_booking_box, null);
					if(manageOrderDialogView == null) {
						manageOrderDialogView = new CommonDialog(context, confirmView);
					}
					
					// each option carries its new status in its tag
					View.OnClickListener manageOrderListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							manageOrderDialogView.dismiss();
							String newStatus = (String) v.getTag();
							manageOrder(newStatus);
						}
					};
					
					((LinearLayout) manageOrderDialogView.findViewById(R.id.opt1)).setOnClickListener(manageOrderListener);
					((LinearLayout) manageOrderDialogView.findViewById(R.id.opt2)).setOnClickListener(manageOrderListener);
					((LinearLayout) manageOrderDialogView.findViewById(R.id.opt3)).setOnClickListener(manageOrderListener);
					((LinearLayout) manageOrderDialogView.findViewById(R.id.opt4)).setOnClickListener(manageOrderListener);
					
					LinearLayout closePopupInnerWrapperBtn = (LinearLayout) manageOrderDialogView.findViewById(R.id.closePopupInnerWrapper);
					closePopupInnerWrapperBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							manageOrderDialogView.dismiss();
						}
					});
					manageOrderDialogView.show();
				} else {
					popupLoginWindow();
				}
			} else if(R.id.proName == v.getId()) {
				// The item view's tag holds the product id, which is forwarded as "pro_id" to
				// TourismActivity.
				String proId = v.getTag().toString();
				Bundle bundle = new Bundle();
				bundle.putString("pro_id", proId);
			    Intent tourismActivity = new Intent(MyBookingActivity.this, TourismActivity.class);
			    tourismActivity.putExtras(bundle);
			    startActivity(tourismActivity);
			} else if(R.id.refreshBtn == v.getId()) {
				// Refreshing starts a new instance of this activity with the same order id, which
				// loads the booking again from scratch.
				Bundle bundle = new Bundle();
				bundle.putString("order_id", orderId);
			    Intent myOrderActivity = new Intent(MyBookingActivity.this, MyBookingActivity.class);
			    myOrderActivity.putExtras(bundle);
			    startActivity(myOrderActivity);
			}
		}
	};
	
	/**
	 * Performs the initial load in the background and hands the filled message to respHandler on
	 * the main thread.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
}
