/*
 * Final checkout step. It submits the saved delivery details, plus the payment id from the
 * launching intent, to CheckoutStep3WS on a background thread and then shows the result.
 * PullThread runs pullData, MsgWrapper.wrap fills a Message from the response, and respHandler
 * cancels the loading dialog. The handler then shows either the order-submitted box with
 * recommended products, a login popup, or error text. The result code and data bundle are kept and
 * saved in onSaveInstanceState. A recreated activity replays them through the same handler instead
 * of submitting the order again.
 */
package com.ralravel.checkout;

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

import com.ralravel.MainActivity;
import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.adapter.DetailedProductListAdapter;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.product.ProductActivity;
import com.ralravel.profile.MyOrdersActivity;
import com.ralravel.webservice.endpoint.checkout.CheckoutStep3WS;

import java.util.List;

public class CheckoutStep3Activity extends ActivityBase
{
	/**
	 * This alias lets the anonymous listeners, the handler and the thread pass the activity as a
	 * Context.
	 */
	private final Context context = this;
	
	// 支付 Id，随结算请求一起提交
	private String paymentId;
	
	private RelativeLayout backBtnBoxView;
	
	private TextView loadError;
	private LinearLayout orderSubmittedBox;
	private TextView seeAllOrdersView;
	private Button exploreView;
	private LinearLayout recommendsBoxView;
	private LinearLayout resultListBoxView;
	
	private DetailedProductListAdapter adapter;
	
	public Dialog loadingDialog;
	
	private Handler respHandler;
	
	// 结算结果，界面重建时恢复展示
	private Bundle resultData;
	/**
	 * resultWhat is paired with resultData and only saved once resultData is set.
	 */
	private int resultWhat;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_checkout_step3);
		
		Intent intent = this.getIntent();
        if (intent != null)
        {
        	// paymentId stays null if the intent has no "payment_id" extra, and it is passed to
        	// the request as it is.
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
		
		// The handler is created before PullThread starts or a replayed message is sent, so every
		// result has a receiver.
		respHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					// The message is only handled after onCreate has returned, and by then
					// loadingDialog has been created and shown below.
					loadingDialog.cancel();
					
					int res = msg.what;
					// The result is stored before branching, so a failure is saved and replayed
					// just like a success.
					resultWhat = res;
					resultData = msg.getData();

					// LesConst.YES marks success; any other code takes the failure path.
					if (res == LesConst.YES)
					{
						orderSubmittedBox.setVisibility(View.VISIBLE);
						
						String prosRecommend = msg.getData().getString("recommend_pros");
						
						if(!LesDealer.isNullOrEmpty(prosRecommend))
						{
							listResults(prosRecommend);
						}
					}
					else
					{
						// A non-empty LOGGED_IN value shows the login popup and takes precedence
						// over any error text.
						String loginMsg = msg.getData().getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg))
						{
							popupLoginWindow();
						}
						else
						{
							loadError.setVisibility(View.VISIBLE);
							
							String errMsg = msg.getData().getString(LesConst.ERROR_MSG);
							
							if (!LesDealer.isNullOrEmpty(errMsg))
							{
								loadError.setText(errMsg);
							}
							else
							{
								// When the response carries no error message, the generic
								// DATA_UNLOADED text is shown.
								loadError.setText(LesConst.DATA_UNLOADED);
							}
						}
					}
				}
				catch (Exception ex)
				{
					
				}
			}
		};
		
		// Only a first creation submits the order.
		if (savedInstanceState == null)
		{
			new PullThread().start();
		}
		else if (savedInstanceState.containsKey("result_what"))
		{
			// This rebuilds the saved result as a Message and sends it through the same handler,
			// so the screen is restored without a second submission.
			Message msg = new Message();
			msg.what = savedInstanceState.getInt("result_what");
			msg.setData(savedInstanceState.getBundle("result_data"));
			respHandler.sendMessage(msg);
		}
		else
		{
			// The activity was recreated before any result had arrived. It does not resubmit; it
			// shows an error, and the return skips the loading dialog.
			loadError.setVisibility(View.VISIBLE);
			loadError.setText(LesConst.DATA_UNLOADED);
			return;
		}
		
		// This runs in both the submit case and the replay case, and the handler cancels the
		// dialog in both.
		loadingDialog = createLoadingDialog(context, LesConst.DATA_SAVING);
		loadingDialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Nothing is saved until a result arrives, which sends a later recreation into the error
		// branch of onCreate.
		if (resultData != null)
		{
			outState.putInt("result_what", resultWhat);
			outState.putBundle("result_data", resultData);
		}
	}

	class PullThread extends Thread
	{
		@Override
		public void run()
		{
			// If pullData throws, the message is still sent with its defaults (what 0, empty
			// data), so the handler shows DATA_UNLOADED unless LesConst.YES is 0.
			Message msg = new Message();

			pullData(msg);

			respHandler.sendMessage(msg);
		}
	}
	
	// 结算第3步 请求
	private void pullData(Message msg)
	{
		// deliveryItemSaved is not declared in this class. Every delivery field is read from it
		// and passed to the request together with paymentId.
		String province = deliveryItemSaved.getProvinceId();
		String city = deliveryItemSaved.getCityId();
		String county = deliveryItemSaved.getCountyId();
		String consignee = deliveryItemSaved.getConsignee();
		String phone = deliveryItemSaved.getPhone();
		String deliverWay = deliveryItemSaved.getDeliverWay();
		String payWay = deliveryItemSaved.getPayWay();
		String deliverTime = deliveryItemSaved.getDeliverTimeOption();
		String address = deliveryItemSaved.getAddress();
		String deliveryAddressId = deliveryItemSaved.getDeliveryAddressId();
		String note = deliveryItemSaved.getNote();
		
		try
		{
			CheckoutStep3WS checkout3WS = new CheckoutStep3WS();
			String res = checkout3WS.request(context, province, city, county, consignee, phone, deliverWay, payWay, deliverTime, address, deliveryAddressId, note, paymentId);

			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/*
	 * 列表展示结果
	 */
	private void listResults(String resultsInfo)
	{
		recommendsBoxView.setVisibility(View.VISIBLE);
		resultListBoxView.setVisibility(View.VISIBLE);
		
		// Each OBJECT_SP-separated part describes one recommended product.
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
		
		adapter = new DetailedProductListAdapter(context, activityListener, resultInfoArr);
		// addViews must run before getItems, which is read right after it.
		adapter.addViews();

		List<View> views = adapter.getItems();
		if (views != null && views.size() > 0)
		{
			for (int i = 0; i < views.size(); i++)
			{
				View view = views.get(i);
				
				// Inserting at index i keeps the products in their original order, ahead of any
				// children already in the box.
				resultListBoxView.addView(view, i);
			}
		}
	}

	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();

			if (R.id.backBtnBox == id)
			{
				back();
			}
			else if(R.id.seeAllOrders == id)
			{
				Intent myOrdersActivity = new Intent(CheckoutStep3Activity.this, MyOrdersActivity.class);
				startActivity(myOrdersActivity);
			}
			else if(R.id.explore == id)
			{
				Intent mainActivity = new Intent(CheckoutStep3Activity.this, MainActivity.class);
				startActivity(mainActivity);
			}
			else if(R.id.listProItem == id)
			{
				// Recommended product rows share this listener. Their tag carries the product id,
				// which ProductActivity receives as "pro_id".
				String proId = (String) v.getTag();
				
				Bundle extras = new Bundle();
				extras.putString("pro_id", proId);
				
				Intent productIntent = new Intent(CheckoutStep3Activity.this, ProductActivity.class);
				productIntent.putExtras(extras);
				startActivity(productIntent);
			}
		}
	};
}
