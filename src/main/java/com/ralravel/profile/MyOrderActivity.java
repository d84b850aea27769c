/*
 * Shows the details of one order, chosen by the order_id intent extra, and lets the user cancel
 * it, change its status, set its delivery company and tracking number, remove line items and page
 * through them. Each network call runs on its own new thread, turns the raw reply into a Message
 * with MsgWrapper, and posts it to a matching Handler, which closes the loading dialog and updates
 * the views. The first reply carries the order record, the delivery address and the first page of
 * items. Parsing fills fields such as orderStatus, bizId and the delivery company and number, and
 * the click handlers later read them.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.OrderItemAdapter;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.KvObj;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.box.CommonDialog;
import com.ralravel.product.ProductActivity;
import com.ralravel.webservice.endpoint.profile.AddOrderDeliveryInfoWS;
import com.ralravel.webservice.endpoint.profile.CancelOrderWS;
import com.ralravel.webservice.endpoint.profile.MyOrderItemsWS;
import com.ralravel.webservice.endpoint.profile.MyOrderWS;
import com.ralravel.webservice.endpoint.profile.RemoveMyOrderItemWS;
import com.ralravel.webservice.endpoint.profile.UpdateOrderWS;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购订单明细
 *
 */
public class MyOrderActivity extends ActivityBase {

	/**
	 * The activity itself serves as the Context for web-service requests, adapters and dialogs,
	 * including calls made from the worker threads.
	 */
	private final Context context = this;

	private RelativeLayout backBtnBoxVIew;
	private ImageView refreshBtnView;

	private TextView orderNoView;
	private TextView orderStatusView;
	private TextView orderDeliveryCompanyView;
	private TextView orderDeliveryNoView;
	private TextView groupBuyNoView;
	private TextView orderTimeView;
	private TextView totalAmountView;
	private TextView payWayView;
	private TextView orderNoteView;
	private TextView receiverNameView;
	private TextView receiverPhoneView;
	private TextView deliveryAddrView;
	private TextView deliveryAddrDetailView;
	private TextView cancelOrderView;
	private TextView manageOrderView;
	private Button moreOrderItemsView;

	private ScrollView scrollBoxView;
	private LinearLayout orderItemListBoxView;

	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;

	/** Loading Dialog */
	public Dialog loadingDialog;

	/**
	 * These are assigned in onCreate. Worker threads only post Messages to them, and every view
	 * change made in response to a request happens inside their handleMessage.
	 */
	private Handler respHandler;
	private Handler cancelOrderHandler;
	private Handler manageOrderHandler;
	private Handler addOrderDeliveryHandler;
	private Handler moreItemsHandler;
	private Handler removeOrderItemHandler;
	private OrderItemAdapter adapter;

	private CommonDialog cancelOrderDialogView;
	private CommonDialog removeItemDialogView;
	private CommonDialog manageOrderDialogView;
	private CommonDialog manageOrderDeliveryDialogView;
	private String orderId;

	/**
	 * start is the zero-based offset of the item page last requested. moreItems advances it and
	 * moreItemsHandler rolls it back on failure. orderItemCount is the server's total, which
	 * decides whether the "more" button shows.
	 */
	private int start = 0;
	private int orderItemCount = 0;
	private int pageSize = LesConst.TOP_10;

	/**
	 * orderDeliveryCompany and orderDeliveryNo come either from the order record's delivery JSON
	 * or from the edit dialog's save button. They prefill that dialog and are displayed after a
	 * successful save.
	 */
	private String deliveryInfo = "";
	private String orderDeliveryCompany = "";
	private String orderDeliveryNo = "";
	/**
	 * orderStatus is handed to OrderItemAdapter and compared with ORDER_UNACCEPTED. bizId is
	 * compared with the logged-in user id to decide which management options are offered.
	 */
	private int orderStatus;
	private long bizId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);

		Intent intent = this.getIntent();
		if (intent != null) {
			// With no intent, orderId stays null and is still sent with every request and with the
			// refresh intent.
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
		orderDeliveryCompanyView = (TextView) findViewById(R.id.deliveryCompany);
		orderDeliveryNoView = (TextView) findViewById(R.id.deliveryNo);
		groupBuyNoView = (TextView) findViewById(R.id.groupBuyNo);
		orderStatusView = (TextView) findViewById(R.id.orderStatus);
		orderTimeView = (TextView) findViewById(R.id.orderTime);
		totalAmountView = (TextView) findViewById(R.id.totalAmount);
		receiverNameView = (TextView) findViewById(R.id.receiverName);
		receiverPhoneView = (TextView) findViewById(R.id.receiverPhone);
		deliveryAddrView = (TextView) findViewById(R.id.deliveryAddr);
		deliveryAddrDetailView = (TextView) findViewById(R.id.deliveryAddrDetail);
		orderNoteView = (TextView) findViewById(R.id.orderNote);
		payWayView = (TextView) findViewById(R.id.payWay);

		moreOrderItemsView = (Button) findViewById(R.id.moreOrderItems);
		moreOrderItemsView.setOnClickListener(activityListener);

		// Handles the initial load. The loading dialog is closed first, so it goes away on every
		// outcome, including an exception.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					loadingDialog.cancel();
					int res = msg.what;
					Bundle bundle = msg.getData();
					// parseOrderInfo must run before parseOrderItems, because it sets orderStatus,
					// which the item adapter receives.
					if (res == LesConst.YES) {
						scrollBoxView.setVisibility(View.VISIBLE);

						parseOrderInfo(bundle);
						parseDeliveryInfo(bundle);
						parseOrderItems(bundle);
					} else {
						// Errors are checked in this order: login required, then not found (404),
						// then server error (500), then a generic connection message. Only the
						// connection case leaves the refresh button visible, so only that case
						// offers a retry.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
								refreshBtnView.setVisibility(View.GONE);
							} else {
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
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
				} catch (Exception e) {
					// Any exception thrown while parsing lands here, for example a record with too
					// few fields or a missing bundle key.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
					refreshBtnView.setVisibility(View.GONE);
				}
			}
		};

		// Handles the reply to cancelOrder.
		cancelOrderHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// Once cancelled, both action buttons are hidden. The status text is
						// replaced whole, which drops the label prefix that parseOrderInfo had
						// appended to.
						cancelOrderView.setVisibility(View.GONE);
						manageOrderView.setVisibility(View.GONE);
						orderStatusView.setText(getResources().getString(R.string.state_cancelled));
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyOrderActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyOrderActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyOrderActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Handles a further page of items requested by moreItems.
		moreItemsHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						parseOrderItems(bundle);
					} else {
						// Undoes the increment made in moreItems, so the next click asks for the
						// same page again. For example, with pageSize 10 a failed request for
						// start 10 resets start to 0.
						start -= pageSize;
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyOrderActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyOrderActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyOrderActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Handles the reply to removeOrderItem. The reply supplies the removed item's id and the
		// order's new total.
		removeOrderItemHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The total line is rebuilt from the amount_lbl string instead of
						// appending to the view's text, because the view already holds the earlier
						// total.
						String mu = getResources().getString(R.string.money_rmb);
						String itemId = bundle.getString("item_id");
						String totalAmount = mu + bundle.getString("total_amount");
						String totalAmountRow = getResources().getString(R.string.amount_lbl) + totalAmount;
						// The red span runs from the first currency symbol to the end. For
						// example, a label of 7 characters followed by the symbol and "12.50"
						// colours characters 7 through 12.
						int totalAmountIndex = totalAmountRow.indexOf(mu);
						SpannableStringBuilder style = new SpannableStringBuilder(totalAmountRow);
						style.setSpan(new ForegroundColorSpan(Color.RED), totalAmountIndex, totalAmountRow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						totalAmountView.setText(style);

						// The matching row is found by comparing each child's tag with the
						// returned id. If no tag matches, nothing is removed and only the total
						// changes.
						int orderItemsCount = orderItemListBoxView.getChildCount();
						int removedIndex = -1;
						for (int i = 0; i < orderItemsCount; i++) {
							if (itemId.equals(orderItemListBoxView.getChildAt(i).getTag())) {
								removedIndex = i;
								break;
							}
						}
						if (removedIndex >= 0) {
							orderItemListBoxView.removeViewAt(removedIndex);
						}
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyOrderActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyOrderActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyOrderActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Handles the reply to manageOrder. It shows the status text the server returns, after the
		// order_status_lbl label.
		manageOrderHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String newStatus = bundle.getString("new_status");
						orderStatusView.setText(getResources().getString(R.string.order_status_lbl) + newStatus);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyOrderActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyOrderActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyOrderActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Handles the reply to udpOrder.
		addOrderDeliveryHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				loadingDialog.cancel();
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The delivery dialog is closed only on success. On failure it stays open
						// with the entered values, so the user can save again.
						manageOrderDeliveryDialogView.cancel();

						// These fields were set from the dialog input before the request was sent.
						orderDeliveryCompanyView.setText(getResources().getString(R.string.deliver_company) + orderDeliveryCompany);
						orderDeliveryCompanyView.setVisibility(View.VISIBLE);

						orderDeliveryNoView.setText(getResources().getString(R.string.delivery_no) + orderDeliveryNo);
						orderDeliveryNoView.setVisibility(View.VISIBLE);
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(MyOrderActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyOrderActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					// A failure here reports a posting error rather than the loading error that
					// the other handlers use.
					Toast.makeText(MyOrderActivity.this, LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 获取数据
		new PullThread().start();

		// 显示Loading Dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		// The load thread starts before loadingDialog is assigned. respHandler cancels the dialog
		// only when it handles the reply, so the dialog must exist by that point.
		loadingDialog.show();
	}

	/**
	 * Fetches the whole order (header, address and first item page) off the UI thread and posts
	 * the result to respHandler.
	 */
	class PullThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);

			respHandler.sendMessage(msg);
		}
	}

	// 获取数据
	private void pullData(Message msg) {
		// If the request or wrapping throws, msg is posted unfilled, so the handler sees an empty
		// bundle.
		try {
			MyOrderWS myOrderWS = new MyOrderWS();
			// The same start and pageSize are sent here as for the item-only request, so at
			// creation the first page starts at offset 0.
			String res = myOrderWS.request(context, orderId, start, pageSize);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 获取数据
	private void pullOrderItems(Message msg) {
		// Fetches only the page of items at the current start, used for the "more" button.
		// Exceptions are printed and leave msg empty.
		try {
			MyOrderItemsWS myOrderItemsWS = new MyOrderItemsWS();
			String res = myOrderItemsWS.request(context, orderId, start, pageSize);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fills the header views from the "order" record, which is split on VALUE_SP into positional
	 * fields. Each value is appended to whatever text the view already holds, which is its label
	 * from the layout.
	 */
	private void parseOrderInfo(Bundle bundle) {
		String orderInfo = bundle.getString("order");
		// String.split drops trailing empty fields, so the record must still yield at least 17
		// parts. Otherwise the index reads below throw and respHandler shows the load-failed box.
		String[] orderInfoArr = orderInfo.split(LesConst.VALUE_SP);

		orderNoView.setText(orderNoView.getText() + orderInfoArr[1]);

		// Field 16 is a URL-encoded JSON object whose key is the delivery company and whose value
		// is the tracking number.
		deliveryInfo = orderInfoArr[16].trim();
		if (!LesDealer.isNullOrEmpty(deliveryInfo)) {
			try {
				JSONObject deliveryInfoObj = new JSONObject(LesDealer.decodeUTF8(deliveryInfo));
				Iterator<String> keys = deliveryInfoObj.keys();
				// Only the first key is used. Invalid JSON is ignored, and the delivery rows stay
				// hidden.
				if (keys.hasNext()) {
					this.orderDeliveryCompany = keys.next();
					orderDeliveryCompanyView.setText(getResources().getString(R.string.deliver_company) + orderDeliveryCompany);
					orderDeliveryCompanyView.setVisibility(View.VISIBLE);

					orderDeliveryNo = deliveryInfoObj.getString(orderDeliveryCompany);
					orderDeliveryNoView.setText(getResources().getString(R.string.delivery_no) + orderDeliveryNo);
					orderDeliveryNoView.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e1) {
			}
		}

		// Field 2 is the numeric status code and field 3 its encoded display text. The code is
		// also kept as a string in the view's tag.
		orderStatus = LesDealer.toIntValue(orderInfoArr[2]);
		orderStatusView.setText(orderStatusView.getText() + LesDealer.decodeUTF8(orderInfoArr[3]));
		orderStatusView.setTag(orderStatus + "");

		// Field 13 is the order's creator and field 14 the id that bizId is compared with in the
		// manage dialog. Field 15 is an optional group-buy number, whose row shows only when it is
		// non-empty.
		long adderId = LesDealer.toLongValue(orderInfoArr[13]);
		bizId = LesDealer.toLongValue(orderInfoArr[14]);
		String groupBuyNo = orderInfoArr[15].trim();
		if (!LesDealer.isNullOrEmpty(groupBuyNo)) {
			groupBuyNoView.setText(groupBuyNoView.getText() + groupBuyNo);
			groupBuyNoView.setVisibility(View.VISIBLE);
		}

		// Cancelling is offered only to the creator of the order, and only while it has
		// ORDER_UNACCEPTED status.
		if (adderId == AppConst.userState.getUserId()) {
			if (orderStatus == LesConst.ORDER_UNACCEPTED) {
				cancelOrderView.setVisibility(View.VISIBLE);
			}
		}
		// The manage button shows for every loaded order. Which options it reveals is decided when
		// it is clicked.
		manageOrderView.setVisibility(View.VISIBLE);

		orderTimeView.setText(orderTimeView.getText() + orderInfoArr[4]);
		// The total follows the label with a currency sign, and everything from that sign to the
		// end is coloured red.
		String totalAmount = "￥" + orderInfoArr[5];
		String totalAmountRow = totalAmountView.getText() + totalAmount;
		int totalAmountIndex = totalAmountRow.indexOf("￥");
		SpannableStringBuilder style = new SpannableStringBuilder(totalAmountRow);
		style.setSpan(new ForegroundColorSpan(Color.RED), totalAmountIndex, totalAmountRow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalAmountView.setText(style);

		payWayView.setText(payWayView.getText() + LesDealer.decodeUTF8(orderInfoArr[11]));
		// Field 11 is the encoded payment-method text shown to the user. Field 10 is kept only as
		// the view's tag.
		payWayView.setTag(orderInfoArr[10]);

		orderNoteView.setText(orderNoteView.getText() + LesDealer.decodeUTF8(orderInfoArr[12]));
	}

	/**
	 * Fills the receiver and address views from the "del_addr" record. If that key is absent,
	 * these views keep their label-only text.
	 */
	private void parseDeliveryInfo(Bundle bundle) {
		String delAddrInfo = bundle.getString("del_addr");
		if (delAddrInfo != null) {
			String[] delAddrInfoArr = delAddrInfo.split(LesConst.VALUE_SP);
			receiverNameView.setText(receiverNameView.getText() + LesDealer.decodeUTF8(delAddrInfoArr[1]));
			receiverPhoneView.setText(receiverPhoneView.getText() + LesDealer.decodeUTF8(delAddrInfoArr[2]));

			String provName = LesDealer.decodeUTF8(delAddrInfoArr[3]);
			String cityName = LesDealer.decodeUTF8(delAddrInfoArr[4]);
			String countyName = LesDealer.decodeUTF8(delAddrInfoArr[5]);
			StringBuffer deliveryAddrBuf = new StringBuffer();
			deliveryAddrBuf.append(provName);
			// The city is skipped when it equals the province. For example, province "A", city "A"
			// and county "B" display as "AB", while "A", "C", "B" display as "ACB".
			if (!cityName.equals(provName)) {
				deliveryAddrBuf.append(cityName);
			}
			deliveryAddrBuf.append(countyName);
			deliveryAddrView.setText(deliveryAddrView.getText() + deliveryAddrBuf.toString());
			deliveryAddrDetailView.setText(deliveryAddrDetailView.getText() + LesDealer.decodeUTF8(delAddrInfoArr[6]));
		}
	}

	/**
	 * Reads the item total, updates the "more" button, and adds this page's rows to the list.
	 */
	private void parseOrderItems(Bundle bundle) {
		this.orderItemCount = LesDealer.toIntValue(bundle.getString("order_item_count"));
		if (this.orderItemCount > 0) {
			orderItemListBoxView.setVisibility(View.VISIBLE);
		}

		// For example, with pageSize 10 and 25 items: at start 0, 10 < 25 shows the button; at
		// start 10, 20 < 25 keeps it; at start 20, 30 is not below 25, so it is hidden.
		if ((this.start + this.pageSize) < this.orderItemCount) {
			moreOrderItemsView.setVisibility(View.VISIBLE);
		} else {
			moreOrderItemsView.setVisibility(View.GONE);
		}

		String orderItemsInfo = bundle.getString("order_items");
		if (!LesDealer.isNullOrEmpty(orderItemsInfo)) {
			String[] orderItemArr = orderItemsInfo.split(LesConst.OBJECT_SP);

			// The activity listener is passed in, so clicks on an item's remove control or product
			// name reach the removeItem and proName branches below.
			adapter = new OrderItemAdapter(context, activityListener, orderItemArr, orderStatus, true);
			adapter.addViews();
			List<View> views = adapter.getItems();
			if (views != null && views.size() > 0) {
				for (int i = 0; i < views.size(); i++) {
					View view = views.get(i);
					// Each batch is inserted at positions 0 through n-1 of the container, placing
					// it ahead of rows that were already there while keeping its own order.
					orderItemListBoxView.addView(view, i);
				}
			}
		}
	}

	/**
	 * Dispatches every click by view id. The branches that call the server (cancel, manage, more
	 * and remove) first require a logged-in user and otherwise open the login window.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.cancelOrder == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					LayoutInflater factory = LayoutInflater.from(context);
					View confirmView = factory.inflate(R.layout.confirm_del, null);
					// Each confirmation dialog is built once, from the first inflated view, and
					// then reused. Its button listeners are attached again on every open, binding
					// the current action.
					if (cancelOrderDialogView == null) {
						cancelOrderDialogView = new CommonDialog(context, confirmView);
					}
					TextView pageTitleView = (TextView) cancelOrderDialogView.findViewById(R.id.pageTitle);
					pageTitleView.setText("你确认要取消这个订单吗？");
					TextView delConfirmBtn = (TextView) cancelOrderDialogView.findViewById(R.id.delConfirm);
					delConfirmBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							cancelOrderDialogView.dismiss();
							cancelOrder();
						}
					});
					TextView delCancelBtn = (TextView) cancelOrderDialogView.findViewById(R.id.delCancel);
					delCancelBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							cancelOrderDialogView.dismiss();
						}
					});
					cancelOrderDialogView.show();
				} else {
					popupLoginWindow();
				}
			} else if (R.id.manageOrder == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					final LayoutInflater factory = LayoutInflater.from(context);
					View confirmView = factory.inflate(R.layout.popup_manage_order_box, null);
					if (manageOrderDialogView == null) {
						manageOrderDialogView = new CommonDialog(context, confirmView);
					}

					// Every status option shares this listener. The clicked option's tag is sent
					// as the new status string.
					View.OnClickListener manageOrderListener = new View.OnClickListener() {

						public void onClick(View v) {
							manageOrderDialogView.dismiss();

							String newStatus = (String) v.getTag();
							manageOrder(newStatus);
						}
					};
					LinearLayout opt1View = (LinearLayout) manageOrderDialogView.findViewById(R.id.opt1);
					opt1View.setOnClickListener(manageOrderListener);
					LinearLayout opt2View = (LinearLayout) manageOrderDialogView.findViewById(R.id.opt2);
					opt2View.setOnClickListener(manageOrderListener);
					final Button addDeliveryBtnView = (Button) manageOrderDialogView.findViewById(R.id.addDeliveryBtn);
					addDeliveryBtnView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							manageOrderDialogView.dismiss();

							View addDeliveryView = factory.inflate(R.layout.popup_edit_delivery_info_box, null);
							if (manageOrderDeliveryDialogView == null) {
								manageOrderDeliveryDialogView = new CommonDialog(context, addDeliveryView);
							}
							final Spinner deliveryCompanyInpView = (Spinner) addDeliveryView.findViewById(R.id.deliveryCompanyInp);
							// Builds the company spinner from a string array, using each entry as
							// both key and value. The current company is preselected, or the first
							// entry when none matches.
							String[] deliveryCompaniesArr = getResources().getStringArray(R.array.delivery_companies);
							KvObj[] deliveryCompaniesData = new KvObj[deliveryCompaniesArr.length];
							int optSelected = 0;
							for (int i = 0; i < deliveryCompaniesArr.length; i++) {
								String value = deliveryCompaniesArr[i];
								KvObj kvObj = new KvObj(value, value);
								deliveryCompaniesData[i] = kvObj;
								if (value.equals(orderDeliveryCompany)) {
									optSelected = i;
								}
							}

							ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(context, R.layout.spinner_item, deliveryCompaniesData);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							deliveryCompanyInpView.setAdapter(adapter);
							deliveryCompanyInpView.setSelection(optSelected);

							// The tracking-number box is prefilled with the current number, which
							// is empty until one is known.
							final EditText value0View = (EditText) addDeliveryView.findViewById(R.id.value0);
							value0View.setText(orderDeliveryNo);

							TextView closePopupView = (TextView) addDeliveryView.findViewById(R.id.closePopup);
							closePopupView.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									manageOrderDeliveryDialogView.dismiss();
								}
							});

							TextView saveBtnView = (TextView) addDeliveryView.findViewById(R.id.saveBtn);
							saveBtnView.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									String value0 = value0View.getText().toString().trim();
									// Saving needs a non-blank tracking number and a company other
									// than the empty_value placeholder. Otherwise it shows a toast
									// or moves focus to the spinner, and sends nothing.
									if (LesDealer.isNullOrEmpty(value0)) {
										Toast.makeText(MyOrderActivity.this, "请填写运单号", Toast.LENGTH_SHORT).show();
									} else {
										KvObj deliveryCompanyInpObj = (KvObj) deliveryCompanyInpView.getSelectedItem();
										if ((deliveryCompanyInpObj != null) && (!deliveryCompanyInpObj.getValue().equals(getResources().getString(R.string.empty_value)))) {
											// The fields are updated before the request is sent,
											// so they keep the entered values whatever the
											// outcome.
											orderDeliveryNo = value0;
											orderDeliveryCompany = deliveryCompanyInpObj.getValue();
											try {
												JSONObject deliveryInfoObj = new JSONObject();
												// The delivery info is sent in the same single-key
												// JSON shape that parseOrderInfo reads, URL-encoded.
												deliveryInfoObj.put(orderDeliveryCompany, orderDeliveryNo);
												String deliveryInfo = deliveryInfoObj.toString();
												udpOrder(LesDealer.encodeUTF8(deliveryInfo));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											deliveryCompanyInpView.requestFocus();
										}
									}
								}
							});

							manageOrderDeliveryDialogView.show();
						}
					});
					// Only the user matching bizId sees the first two status options and the
					// delivery button. Options three and four are wired for every user.
					if (AppConst.userState.getUserId() != bizId) {
						opt1View.setVisibility(View.GONE);
						opt2View.setVisibility(View.GONE);
						addDeliveryBtnView.setVisibility(View.GONE);
					} else {
						addDeliveryBtnView.setVisibility(View.VISIBLE);
					}
					LinearLayout opt3View = (LinearLayout) manageOrderDialogView.findViewById(R.id.opt3);
					opt3View.setOnClickListener(manageOrderListener);
					LinearLayout opt4View = (LinearLayout) manageOrderDialogView.findViewById(R.id.opt4);
					opt4View.setOnClickListener(manageOrderListener);

					LinearLayout closePopupInnerWrapperBtn = (LinearLayout) manageOrderDialogView.findViewById(R.id.closePopupInnerWrapper);
					closePopupInnerWrapperBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							manageOrderDialogView.dismiss();
						}
					});

					manageOrderDialogView.show();

				} else {
					popupLoginWindow();
				}
			} else if (R.id.moreOrderItems == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					moreItems();
				} else {
					popupLoginWindow();
				}
			} else if (R.id.removeItem == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					// The remove control's tag holds the item id, which is captured for the
					// confirm button's listener.
					final String itemId = v.getTag().toString();
					LayoutInflater factory = LayoutInflater.from(context);
					View confirmView = factory.inflate(R.layout.confirm_del, null);
					if (removeItemDialogView == null) {
						removeItemDialogView = new CommonDialog(context, confirmView);
					}
					TextView pageTitleView = (TextView) removeItemDialogView.findViewById(R.id.pageTitle);
					pageTitleView.setText("你确认要删除这个子订单吗？");
					TextView delConfirmBtn = (TextView) removeItemDialogView.findViewById(R.id.delConfirm);
					delConfirmBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							removeItemDialogView.dismiss();
							removeOrderItem(itemId);
						}
					});
					TextView delCancelBtn = (TextView) removeItemDialogView.findViewById(R.id.delCancel);
					delCancelBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							removeItemDialogView.dismiss();
						}
					});
					removeItemDialogView.show();
				} else {
					popupLoginWindow();
				}
			} else if (R.id.proName == v.getId()) {
				// The product name's tag is expected to hold the product id and then its name,
				// separated by OBJECT_SP.
				String[] proInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);
				Bundle extras = new Bundle();
				extras.putString("pro_id", proInfoArr[0]);
				extras.putString("pro_name", proInfoArr[1]);
				Intent productIntent = new Intent(MyOrderActivity.this, ProductActivity.class);
				productIntent.putExtras(extras);
				startActivity(productIntent);
			} else if (R.id.refreshBtn == v.getId()) {
				// Refreshing opens a new instance of this activity for the same order, without
				// finishing the current one.
				Bundle extras = new Bundle();
				extras.putString("order_id", orderId);
				Intent myOrderActivity = new Intent(MyOrderActivity.this, MyOrderActivity.class);
				myOrderActivity.putExtras(extras);
				startActivity(myOrderActivity);
			}
		}
	};

	/**
	 * Sends the cancel request on a new thread. The result is handled by cancelOrderHandler.
	 */
	public void cancelOrder() {
		// 显示Loading Dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();

		new Thread() {
			@Override
			public void run() {
				CancelOrderWS cancelOrderWS = new CancelOrderWS();
				String res = cancelOrderWS.request(context, orderId);

				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				cancelOrderHandler.sendMessage(msg);
			}
		}.start();
	}

	public void moreItems() {
		// 显示Loading Dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_LOADING);
		loadingDialog.show();

		// The loading dialog is shown even when this guard skips the request. When the request is
		// sent, start is advanced before the thread reads it, so the request asks for the next
		// page.
		if (this.start <= this.orderItemCount) {
			this.start += this.pageSize;
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullOrderItems(msg);

					moreItemsHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Sends the removal of one item by id. removeOrderItemHandler then drops the matching row and
	 * shows the new total.
	 */
	public void removeOrderItem(final String itemId) {
		// 显示Loading Dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();

		new Thread() {
			@Override
			public void run() {
				RemoveMyOrderItemWS removeOrderItemWS = new RemoveMyOrderItemWS();
				String res = removeOrderItemWS.request(context, itemId);

				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				removeOrderItemHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Sends the chosen status string for this order. manageOrderHandler shows the status text the
	 * server returns.
	 */
	public void manageOrder(final String status) {
		// 显示Loading Dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();

		new Thread() {
			@Override
			public void run() {
				UpdateOrderWS updateOrderWS = new UpdateOrderWS();
				String res = updateOrderWS.request(context, orderId, status);

				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				manageOrderHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Sends the encoded delivery JSON for this order. On success, addOrderDeliveryHandler displays
	 * the company and number already stored in the fields.
	 */
	public void udpOrder(final String deliveryInfo) {
		// 显示Loading Dialog
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();

		new Thread() {
			@Override
			public void run() {
				AddOrderDeliveryInfoWS addOrderDeliveryInfoWS = new AddOrderDeliveryInfoWS();
				String res = addOrderDeliveryInfoWS.request(context, orderId, deliveryInfo);

				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				addOrderDeliveryHandler.sendMessage(msg);
			}
		}.start();
	}
}
