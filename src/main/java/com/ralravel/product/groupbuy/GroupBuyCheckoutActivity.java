/*
 * Submits the group-buy order on a background thread and shows the result. On a first launch,
 * PullThread runs pullData, which checks the edit state, serializes every address and calls
 * CheckoutWS with the product id, price and the payment id taken from the "payment_id" extra. The
 * response is wrapped into a Message and passed to respHandler. respHandler closes the loading
 * dialog and records the result for onSaveInstanceState. On success it shows the submitted box and
 * any recommended products, then clears the edit state. Otherwise it shows a login prompt or an
 * error text. When the screen is recreated, the saved result is replayed through the same handler
 * instead of submitting again.
 */
package com.ralravel.product.groupbuy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.DetailedProductListAdapter;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.product.ProductActivity;
import com.ralravel.profile.MyOrdersActivity;
import com.ralravel.state.DeliveryItem;
import com.ralravel.webservice.endpoint.product.groupbuy.checkout.CheckoutWS;

import java.util.List;

/**
 * 订单提交成功
 */
public class GroupBuyCheckoutActivity extends ActivityBase {

	private final Context context = this;
	private Handler respHandler;
	
	// 结算结果，界面重建时恢复展示
	private Bundle resultData;
	private int resultWhat;
	private RelativeLayout backBtnBoxView;
	// loading dialog
	public Dialog loadingDialog;
	// 订单已提交盒
	private LinearLayout orderSubmittedBox;
	private TextView loadError;
	private TextView seeAllOrdersView;
	private Button exploreView;
	private LinearLayout recommendsBoxView;
	private LinearLayout resultListBoxView;
	// 支付id
	private String paymentId;

	// list adapter
	private DetailedProductListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buy_product_checkout);

		Intent intent = this.getIntent();
		if (intent != null) {
			paymentId = intent.getStringExtra("payment_id");
		}

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);

		orderSubmittedBox = (LinearLayout) findViewById(R.id.orderSubmittedBox);
		loadError = (TextView) findViewById(R.id.loadError);
		seeAllOrdersView = (TextView) findViewById(R.id.seeAllOrders);
		seeAllOrdersView.setOnClickListener(activityListener);
		exploreView = (Button) findViewById(R.id.explore);
		exploreView.setOnClickListener(activityListener);

		recommendsBoxView = (LinearLayout) findViewById(R.id.recommendsBox);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// The dialog is assigned at the end of onCreate, after the message is queued,
					// and the handler dereferences it first.
					loadingDialog.cancel();
					int res = msg.what;
					resultWhat = res;
					resultData = msg.getData();
					if (res == LesConst.YES) {
						orderSubmittedBox.setVisibility(View.VISIBLE);
						String prosRecommend = msg.getData().getString(
								"recommend_pros");
						if (!LesDealer.isNullOrEmpty(prosRecommend)) {
							listResults(prosRecommend);
						}
						// The edit state is cleared only on success, so the entries remain after a
						// failed submission.
						groupBuyEditState.clear();
					} else {
						String loginMsg = msg.getData().getString(
								LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							// A non-empty LOGGED_IN value in the response data takes priority over
							// showing an error message.
							popupLoginWindow();
						} else {
							loadError.setVisibility(View.VISIBLE);

							String errMsg = msg.getData().getString(
									LesConst.ERROR_MSG);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								loadError.setText(errMsg);
							} else {
								// The error view falls back to LesConst.DATA_UNLOADED when the
								// response carries no ERROR_MSG.
								loadError.setText(LesConst.DATA_UNLOADED);
							}
						}
					}
				} catch (Exception ex) {
				}
			}

		};

		// A fresh launch submits the order. A recreation with a saved result replays that result.
		// A recreation without one shows an error and returns before the loading dialog is
		// created, so the order is never submitted twice.
		if (savedInstanceState == null) {
			new PullThread().start();
		} else if (savedInstanceState.containsKey("result_what")) {
			Message msg = new Message();
			msg.what = savedInstanceState.getInt("result_what");
			msg.setData(savedInstanceState.getBundle("result_data"));
			respHandler.sendMessage(msg);
		} else {
			loadError.setVisibility(View.VISIBLE);
			loadError.setText(LesConst.DATA_UNLOADED);
			return;
		}

		// show loading
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The result is saved only after a response has been handled.
		if (resultData != null) {
			outState.putInt("result_what", resultWhat);
			outState.putBundle("result_data", resultData);
		}
	}

	// listener
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) { // 回退
				back();
			} else if (R.id.seeAllOrders == v.getId()) { // 查看所有订单
				Intent myOrdersActivity = new Intent(
						GroupBuyCheckoutActivity.this, MyOrdersActivity.class);
				startActivity(myOrdersActivity);
			} else if (R.id.explore == v.getId()) { // 继续逛
				Intent mainActivity = new Intent(GroupBuyCheckoutActivity.this,
						MainActivity.class);
				startActivity(mainActivity);
			} else if (R.id.listProItem == v.getId()) { // 商品项

				// The product id is taken from the clicked recommended item's tag and passed on as
				// "pro_id".
				String proId = (String) v.getTag();

				Bundle extras = new Bundle();
				extras.putString("pro_id", proId);

				Intent productIntent = new Intent(GroupBuyCheckoutActivity.this,
						ProductActivity.class);
				productIntent.putExtras(extras);
				startActivity(productIntent);
			}
		}
	};

	// pull data
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			// The message is sent even when pullData returned early without filling it, so the
			// handler still runs and closes the loading dialog.
			respHandler.sendMessage(msg); // 执行 handleMessage
		}
	}

	/**
	 * 在主线程显示提示（拉取数据在后台线程执行）
	 */
	private void showToast(final String text) {
		// pullData runs on PullThread, so toasts are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GroupBuyCheckoutActivity.this, text,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 拉取数据
	 */
	private void pullData(Message msg) {
		String proId = groupBuyEditState.getProId();
		
		// A null product id, a price that parses to zero, or an empty or null address list stops
		// the submission with a toast.
		if (proId == null) {
			showToast("请选择拼团产品");
			return;
		}
		String price = groupBuyEditState.getPrice();
		
		if (LesDealer.toDoubleValue(price) == 0f) {
			showToast("拼团产品价格有误");
			return;
		}

		// 收货人
		List<DeliveryItem> addresses = groupBuyEditState.getAddresses();
		if (addresses == null || addresses.size() == 0) {
			showToast("请填写拼团地址");
			return;
		}

		// Each address becomes 12 fields joined by LesConst.VALUE_SP, in this order: province,
		// city, county, consignee, phone, delivery way, pay way, delivery time, address, address
		// id, note and quantity. Null or empty values pass through filterEmptyNullValue, and the
		// free-text fields are also UTF-8 encoded. Addresses are joined by LesConst.OBJECT_SP, so
		// two addresses give item1, OBJECT_SP, item2.
		StringBuffer addressesBuf = new StringBuffer();
		for (int i = 0; i < addresses.size(); i++) {
			DeliveryItem deliveryItem = addresses.get(i);
			String province = deliveryItem.getProvinceId();
			String city = deliveryItem.getCityId();
			String county = deliveryItem.getCountyId();
			String consignee = deliveryItem.getConsignee();
			String phone = deliveryItem.getPhone();
			String deliverWay = deliveryItem.getDeliverWay();
			String payWay = deliveryItem.getPayWay();
			String deliverTime = deliveryItem.getDeliverTimeOption();
			String address = deliveryItem.getAddress();
			String deliveryAddressId = deliveryItem.getDeliveryAddressId();
			String note = deliveryItem.getNote();

			// order 信息
			addressesBuf
					.append(LesDealer.filterEmptyNullValue(province))
					.append(LesConst.VALUE_SP)
					.append(LesDealer.filterEmptyNullValue(city))
					.append(LesConst.VALUE_SP)
					.append(LesDealer.filterEmptyNullValue(county));
			addressesBuf
					.append(LesConst.VALUE_SP)
					.append(
							LesDealer.encodeUTF8(LesDealer
									.filterEmptyNullValue(consignee)))
					.append(LesConst.VALUE_SP)
					.append(
							LesDealer.encodeUTF8(LesDealer
									.filterEmptyNullValue(phone)));
			addressesBuf
					.append(LesConst.VALUE_SP)
					.append(LesDealer.filterEmptyNullValue(deliverWay))
					.append(LesConst.VALUE_SP)
					.append(LesDealer.filterEmptyNullValue(payWay))
					.append(LesConst.VALUE_SP)
					.append(LesDealer.filterEmptyNullValue(deliverTime));
			addressesBuf
					.append(LesConst.VALUE_SP)
					.append(
							LesDealer.encodeUTF8(LesDealer
									.filterEmptyNullValue(address)))
					.append(LesConst.VALUE_SP)
					.append(LesDealer.filterEmptyNullValue(deliveryAddressId));
			addressesBuf
					.append(LesConst.VALUE_SP)
					.append(
							LesDealer.encodeUTF8(LesDealer
									.filterEmptyNullValue(note)))
					.append(LesConst.VALUE_SP)
					.append(deliveryItem.getGroupBuyNum());

			// No object separator is added after the last address.
			if (i != addresses.size() - 1) {
				addressesBuf.append(LesConst.OBJECT_SP);
			}
		}

		try {
			CheckoutWS checkoutWS = new CheckoutWS();
			String res = checkoutWS.request(context, proId, price,
					addressesBuf.toString(), paymentId);
			// MsgWrapper.wrap fills the message from the service response. If the request throws,
			// the stack trace is printed and the message is left unfilled.
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 展示推荐商品
	 */
	private void listResults(String resultsInfo) {
		recommendsBoxView.setVisibility(View.VISIBLE);
		resultListBoxView.setVisibility(View.VISIBLE);

		// The text is split with String.split, which treats OBJECT_SP as a regular expression.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);

		adapter = new DetailedProductListAdapter(context, activityListener,
				resultInfoArr);
		adapter.addViews();
		List<View> views = adapter.getItems();
		if (views == null || views.size() <= 0) {
			return;
		}
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			// Each view is inserted at its loop index, so the recommendations keep the adapter's
			// order and appear ahead of any existing children.
			resultListBoxView.addView(view, i);
		}

	}

}
