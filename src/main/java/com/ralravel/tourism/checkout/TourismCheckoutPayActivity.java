/*
 * Runs one payment for a tourism booking through either the Alipay SDK or the WeChat SDK. Each
 * network call runs on its own worker thread and posts its result to a dedicated Handler field, so
 * the flow moves forward one handler at a time. onCreate reads the booking extras and starts
 * PullThread; the cart response reaches respHandler, and pay() stores the merchant settings from
 * it and branches on payBy. The Alipay path has the order signed by the server, runs PayTask, then
 * polls a status endpoint until the payment appears or retries run out. The WeChat path signs the
 * order parameters, requests a prepay id, signs the PayReq fields a second time and sends the
 * request through wxApi. Fields such as outTradeNo, WECHAT_nonceStr, paymentId and req carry state
 * between these asynchronous steps.
 */
package com.ralravel.tourism.checkout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.checkout.CheckoutAlipaySignWS;
import com.ralravel.webservice.endpoint.checkout.CheckoutWechatPrepayWS;
import com.ralravel.webservice.endpoint.checkout.CheckoutWechatpaySignWS;
import com.ralravel.webservice.endpoint.tourism.checkout.TourismCheckoutAlipaySynNoticeWS;
import com.ralravel.webservice.endpoint.tourism.checkout.TourismShowCartWS;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品付款页面
 * 
 */
public class TourismCheckoutPayActivity extends ActivityBase {
	// 付款宝flag
	private static final int SDK_PAY_FLAG = 1;
	// 检查支付宝用户flag
	@SuppressWarnings("unused")
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Limit on Alipay status re-polls: alipayRespHandler calls rescanAlipay only while
	 * alipayRespCheckedTimes is below 10, so at most ten rescans follow the first scan, eleven
	 * queries in all.
	 */
	@SuppressWarnings("unused")
	private static final int maxPayRespCheckTimes = 10;
	/**
	 * Static, so it outlives a single page instance and has to be reset in onCreate.
	 */
	@SuppressWarnings("unused")
	private static int alipayRespCheckedTimes = 0;
	@SuppressWarnings("unused")
	private static int tenpayRespCheckedTimes = 0;
	// handler
	private Handler respHandler;
	// alipayHandler
	private Handler alipayHandler;
	// alipaySignHandler
	private Handler alipaySignHandler;
	// alipayRespHandler
	private Handler alipayRespHandler;
	// wechatpaySignHandler
	private Handler wechatpaySignHandler;
	// wechatpaySignAgainHandler
	private Handler wechatpaySignAgainHandler;
	// wechatPrepayHandler
	private Handler wechatPrepayHandler;
	// tenpayHandler
	private Handler tenpayHandler;
	// context
	@SuppressWarnings("unused")
	private final Context context = this;
	// 界面元素
	// 返回按钮盒子
	private RelativeLayout backBtnBoxView;
	// pageTitleView
	private TextView pageTitleView;
	/**
	 * Starts empty and is replaced by the pay_by extra; it is compared with the alipay, tenpay and
	 * wechatpay string resources to choose both the page title and the branch taken in pay().
	 */
	private String payBy = "";
	/**
	 * These three booking values come from the intent and are forwarded unchanged to the next
	 * activity or to the WeChat pay state.
	 */
	private String tourismId;
	private String bookings;
	private String note;
	// 商户PID
	public String PARTNER = "";
	// 商户收款账号
	public String SELLER = "";
	// 商户私钥
	public String RSA_PRIVATE = "";
	// 加密算法
	public String SIGN_TYPE = "";
	// WECHAT_PARTNER
	public String WECHAT_PARTNER = "";
	// wechat private key
	public String WECHAT_PRIVATE_KEY = "";
	// WECHAT_SIGN_TYPE
	public String WECHAT_SIGN_TYPE = "";
	// sign
	private String sign = "";
	// WECHAT_nonceStr
	private String WECHAT_nonceStr = "";
	// totalAmount
	private String totalAmount = "0.00";
	// 订单编号
	private String outTradeNo = "";
	// paymentId
	public String paymentId = "";
	// wechat pay request
	private static PayReq req;
	// userIp
	private String userIp = "";
	// loading dialog
	public Dialog loadingDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the static retry counter so that each new payment page starts polling from zero.
		alipayRespCheckedTimes = 0;
		// 加载页面
		setContentView(R.layout.activity_checkout_pay);
		// 初始化数据
		Intent intent = getIntent();
		if (null != intent) {
			payBy = intent.getStringExtra("pay_by");
			tourismId = intent.getStringExtra("tourism_id");
			bookings = intent.getStringExtra("bookings");
			note = intent.getStringExtra("note");
			// When the stats have no amount key, totalAmount keeps its 0.00 default. Both the
			// Alipay total_fee and the WeChat fee in cents are built from this value.
			JSONObject statsObj = LesDealer.getBookingStats(bookings);
			if (statsObj.has("amount")) {
				try {
					totalAmount = statsObj.getString("amount");
				} catch (JSONException ex) {
					Toast.makeText(this, getResources().getString(R.string.booking_stats_failed), Toast.LENGTH_SHORT).show();
				}
			}
		}
		// 创建微信api
		wxApi = WXAPIFactory.createWXAPI(context, AppConst.KVS.get(AppConst.WEIXIN_AK));
		// 初始化返回按钮盒子
		backBtnBoxView = (RelativeLayout)findViewById(R.id.backBtnBox);
		// 设置返回按钮盒子的监听器
		backBtnBoxView.setOnClickListener(activityListener);
		// 初始化页面标题
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		// 构建handler respHandler
		respHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
	        		int res = msg.what;
	        		Bundle bundle = msg.getData();
	        		// The bundle that MsgWrapper filled from the cart response carries the
	        		// alipay_info, wechatpay_info and user_ip fields that pay() unpacks. Any other
	        		// result only shows a toast and leaves the page without a loading dialog.
	        		if (res == LesConst.YES) {
	        			pay(bundle);
					} else {
						Toast.makeText(TourismCheckoutPayActivity.this,
								LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
	        	} catch (Exception ex) {
	        	}
	        }
		};
		// 构建handler alipayHandler
		alipayHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
					// The loading dialog is closed once PayTask returns. The SDK result in msg.obj
					// is not inspected: SDK_PAY_FLAG always goes on to the server-side status
					// check in scanAlipay.
					loadingDialog.cancel();
					switch (msg.what) {
						case SDK_PAY_FLAG: {
							scanAlipay();
							break;
						}
						case SDK_CHECK_FLAG: {
							Toast.makeText(TourismCheckoutPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
							break;
						}
						default:
							break;
					}
				}catch (Exception ex) {
		        }
	        }
		};
		// 构建handler alipaySignHandler
		alipaySignHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
	        		int res = msg.what;
	        		Bundle bundle = msg.getData();
	        		if (res == LesConst.YES) {
	        			alipaySigned(bundle);
					} else {
						Toast.makeText(TourismCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
						loadingDialog.cancel();
					}
	        	} catch (Exception ex) {
	        	}
	        }
		};
		// 构建handler alipayRespHandler
		alipayRespHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
	        		int res = msg.what;
	        		Bundle bundle = msg.getData();
	        		if (res == LesConst.YES) {
	    				// An empty payment field means the server has not yet recorded the
	    				// payment, so polling continues until the limit. At the limit the user
	    				// goes back to TourismCheckoutPrepayActivity.
	    				String payment = bundle.getString("payment");
	    				if (LesDealer.isNullOrEmpty(payment)) {
	    					if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
		    					rescanAlipay();
	    					} else {
	    						Toast.makeText(TourismCheckoutPayActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT)
	    						.show();
			        			// Sends the booking extras back to the prepay screen without a
			        			// payment id and finishes this page.
			        			Bundle extras = new Bundle();
			        			extras.putString("tourism_id", tourismId);
			        			extras.putString("bookings", bookings);
			        			extras.putString("note", note);
			        			Intent tourismCheckoutPrepayActivity = new Intent(TourismCheckoutPayActivity.this, TourismCheckoutPrepayActivity.class);
			        			tourismCheckoutPrepayActivity.putExtras(extras);
			        			startActivity(tourismCheckoutPrepayActivity);
			        			finish();
	    					}
	    				} else {
	    					// The payment record is split on LesConst.VALUE_SP, and its element 1,
	    					// after URL decoding, must equal PARTNER from alipay_info. On a
	    					// mismatch the flow stops with a warning dialog whose OK button closes
	    					// the page.
	    					String[] paymentArr = payment.split(LesConst.VALUE_SP);
	    					String sellerId = LesDealer.decodeUTF8(paymentArr[1]);
	    					String s = paymentArr[2];
	    					if (!sellerId.equals(PARTNER)) {
	    						new AlertDialog.Builder(context).setTitle("警告").setMessage("糟糕，可能遇到了支付欺诈，请立即联系我们的客服确认，以免给您造成损失！")
	    								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    				    				@Override
	    									public void onClick(DialogInterface dialogInterface, int i) {
	    				    					finish();
	    				    				}
	    								}).show();
	    					} else {
	    	        			// The seller matches, so the checkout page receives the paymentId
	    	        			// set in pay() together with the booking extras.
	    	        			Bundle extras = new Bundle();
	    	        			extras.putString("payment_id", paymentId);
	    	        			extras.putString("tourism_id", tourismId);
	    	        			extras.putString("bookings", bookings);
	    	        			extras.putString("note", note);
	    	        			Intent tourismCheckoutActivity = new Intent(TourismCheckoutPayActivity.this, TourismCheckoutActivity.class);
	    	        			tourismCheckoutActivity.putExtras(extras);
	    	        			startActivity(tourismCheckoutActivity);
	    	        			finish();
	    					}
	    				}
	    			} else {
	    				// A non-YES status reply is also retried. At the limit only a toast is
	    				// shown and the page stays open.
	    				if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
	    					rescanAlipay();
	    				} else {
	    					Toast.makeText(TourismCheckoutPayActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT)
	    					.show();
	    				}
	    			}
	        	} catch (Exception ex) {
					// Any exception while reading the reply is treated like an unfinished payment
					// and counts toward the same retry limit.
					if (alipayRespCheckedTimes < maxPayRespCheckTimes) {
    					rescanAlipay();
					} else {
						Toast.makeText(TourismCheckoutPayActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT)
						.show();
					}
	        	}
	        }
		};
		// 构建handler wechatpaySignHandler
		wechatpaySignHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
	        		// First WeChat signing step. wechatpaySigned then checks that the reply
	        		// carries both order_info and sign.
	        		int res = msg.what;
	        		Bundle bundle = msg.getData();
	        		if (res == LesConst.YES) {
	        			wechatpaySigned(bundle);
					} else {
						Toast.makeText(TourismCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
						loadingDialog.cancel();
					}
	        	} catch (Exception ex) {
	        	}
	        }
		};
		// 构建handler wechatpaySignAgainHandler
		wechatpaySignAgainHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
	        		int res = msg.what;
	        		Bundle bundle = msg.getData();
	        		if (res == LesConst.YES) {
	        			wechatpaySignedAgain(bundle);
					} else {
						Toast.makeText(TourismCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
						loadingDialog.cancel();
					}
	        	} catch (Exception ex) {
	        	}
	        }
		};
		// 构建handler wechatPrepayHandler
		wechatPrepayHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
	        		int res = msg.what;
	        		Bundle bundle = msg.getData();
	        		// The prepay reply is handed on. wechatpayReq decides success by the presence
	        		// of prepay_id, not by this result code.
	        		if (res == LesConst.YES) {
	        			wechatpayReq(bundle);
					} else {
						Toast.makeText(TourismCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
						loadingDialog.cancel();
					}
	        	} catch (Exception ex) {
	        	}
	        }
		};
		// 构建handler tenpayHandler
		tenpayHandler = new MessageHandler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	try {
					// The dialog is closed before the result is looked at, and a YES reply does
					// nothing further here.
					loadingDialog.cancel();
	        		int res = msg.what;
	        		@SuppressWarnings("unused")
					Bundle bundle = msg.getData();
	        		if (res == LesConst.YES) {
					} else {
						Toast.makeText(TourismCheckoutPayActivity.this,
								LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
	        	} catch (Exception ex) {
	        	}
	        }
		};
		// payment type name
		if (payBy.equals(getResources().getString(R.string.alipay))) {
			// Only the title depends on payBy here; the payment branch is chosen later, in pay().
			pageTitleView.setText(getString(R.string.alipay_text));
		} else if (payBy.equals(getResources().getString(R.string.tenpay))) {
			pageTitleView.setText(getString(R.string.tenpay_text));
		} else if (payBy.equals(getResources().getString(R.string.wechatpay))) {
			pageTitleView.setText(getString(R.string.wechatpay_text));
		}
		// 开始pull数据
		new PullThread().start();
	}

	// 开始处理pull数据
	private void pullData(Message msg) {
		// Runs on PullThread. If the request throws, the stack trace is printed and msg is still
		// sent with whatever MsgWrapper had set, possibly nothing.
		try {
			TourismShowCartWS showCartWS = new TourismShowCartWS();
			String res = showCartWS.request(context);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 此为后台pull数据的线程类
	class PullThread extends Thread {
		@Override
		public void run() {
            // Fetches the cart off the main thread and hands the result to respHandler, whose code
            // touches views.
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
		}
	}

	// 支付宝付款后扫描结果
	private void scanAlipay() {
		// Queries the sync-notice endpoint for the current paymentId on a new thread; the reply
		// always goes to alipayRespHandler.
		Thread t = new Thread() {
			@Override
			public void run() {
				TourismCheckoutAlipaySynNoticeWS checkoutAlipaySynNoticeWS = new TourismCheckoutAlipaySynNoticeWS();
				String res = checkoutAlipaySynNoticeWS.request(context, paymentId);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				alipayRespHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	// 重新扫描一次支付状态
	private void rescanAlipay() {
		try {
			// Waits 500 ms before the next query. The counter is raised after the worker thread
			// starts, which is before its reply can be handled.
			Thread.sleep(500);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		scanAlipay();
		alipayRespCheckedTimes++;
	}

	
	// pay
	public void pay(Bundle bundle) {
		// alipay_info is split on VALUE_SP into five parts: partner, seller and private key (each
		// URL-decoded), sign type and payment id.
		String alipayInfo = bundle.getString("alipay_info");
		if (!LesDealer.isNullOrEmpty(alipayInfo)) {
			String[] alipayInfoArr = alipayInfo.split(LesConst.VALUE_SP);
			PARTNER = LesDealer.decodeUTF8(alipayInfoArr[0]);
			SELLER = LesDealer.decodeUTF8(alipayInfoArr[1]);
			RSA_PRIVATE = LesDealer.decodeUTF8(alipayInfoArr[2]);
			SIGN_TYPE = alipayInfoArr[3];
			paymentId = alipayInfoArr[4];
		}
		String wechatpayInfo = bundle.getString("wechatpay_info");
		if (!LesDealer.isNullOrEmpty(wechatpayInfo)) {
			// wechatpay_info has four parts: partner, key, sign type and payment id. When both
			// infos are present, paymentId ends up with the WeChat value because it is assigned
			// last.
			String[] wechatpayInfoArr = wechatpayInfo.split(LesConst.VALUE_SP);
			WECHAT_PARTNER = wechatpayInfoArr[0];
			WECHAT_PRIVATE_KEY = wechatpayInfoArr[1];
			WECHAT_SIGN_TYPE = wechatpayInfoArr[2];
			paymentId = wechatpayInfoArr[3];
		}
		userIp = bundle.getString("user_ip");
		// 创建 loadingDialog
		loadingDialog = createLoadingDialog(context, LesConst.PAYING);
		loadingDialog.show();
		if (payBy.equals(getResources().getString(R.string.alipay))) {
			alipay();
		} else if (payBy.equals(getResources().getString(R.string.wechatpay))) {
			wechatpay();
		} else if (payBy.equals(getResources().getString(R.string.tenpay))) {
			// Tenpay starts no payment here; only the dialog is closed.
			loadingDialog.cancel();
		}
	}


	/**
	 * alipay
	 * 
	 */
	public void alipay() {
		// 判断partner，rsa，seller
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE) || TextUtils.isEmpty(SELLER)) {
			// Without partner, private key or seller, no order can be built. The dialog's OK
			// button finishes the activity.
			loadingDialog.cancel();
			new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// 关闭页面并退出
							finish();
						}
					}).show();
			return;
		}
		// 订单信息
		String orderInfo = getAlipayOrderInfo();
		// 对订单做签名
		alipaySign(orderInfo);
	}

	/**
	 * The server signs the order string; the reply goes to alipaySignHandler, which calls
	 * alipaySigned.
	 */
	private void alipaySign(String orderInfo) {
		Thread t = new Thread() {
			@Override
			public void run() {
				CheckoutAlipaySignWS checkoutAlipaySignWS = new CheckoutAlipaySignWS();
				String res = checkoutAlipaySignWS.request(context, orderInfo);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				alipaySignHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * Uses the order_info returned by the server rather than the local string, and fails with a
	 * toast when it or sign is empty.
	 */
	public void alipaySigned(Bundle bundle) {
		String orderInfo = bundle.getString("order_info");
		String sign = bundle.getString("sign");
		if (!LesDealer.isNullOrEmpty(orderInfo) && !LesDealer.isNullOrEmpty(sign)) {
			// 仅需对sign 做URL编码
			try {
				// Only sign is encoded, for example a+b= becomes a%2Bb%3D. If encoding throws, the
				// raw sign is used.
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The pay string has the form orderInfo&sign="S"&sign_type="T", matching the quoted
			// style of the order fields.
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(TourismCheckoutPayActivity.this);
					// PayTask.pay blocks until the SDK finishes, which is why it runs on its own
					// thread; the result is posted as SDK_PAY_FLAG.
					String result = alipay.pay(payInfo, true);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					alipayHandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else {
			Toast.makeText(TourismCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
		}
	}

	/**
	 * 检查支付宝客户端
	 * 
	 */
	@SuppressWarnings("unused")
	private void check() {
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(TourismCheckoutPayActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				alipayHandler.sendMessage(msg);
			}
		};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	
	/**
	 * wechat pay
	 * 
	 */
	private void wechatpaySign(String orderInfo) {
		Thread t = new Thread() {
			@Override
			public void run() {
				CheckoutWechatpaySignWS checkoutWechatpaySignWS = new CheckoutWechatpaySignWS();
				String res = checkoutWechatpaySignWS.request(context, orderInfo);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				wechatpaySignHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	private void wechatpaySigned(Bundle bundle) {
		String orderInfo = bundle.getString("order_info");
		// Kept in a field as well as passed on, because the prepay XML embeds this same signature.
		sign = bundle.getString("sign");
		if (!LesDealer.isNullOrEmpty(orderInfo) && !LesDealer.isNullOrEmpty(sign)) {
			// wechatPrepayOrderInfo
			String prepayOrderInfo = getWechatPrepayOrderInfo(sign);
			wechatPrepay(prepayOrderInfo);
		} else {
			Toast.makeText(TourismCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
		}
	}

	private void wechatPrepay(String prepayOrderInfo) {
		Thread t = new Thread() {
			@Override
			public void run() {
				CheckoutWechatPrepayWS checkoutWechatPrepayWS = new CheckoutWechatPrepayWS();
				String res = checkoutWechatPrepayWS.request(context, prepayOrderInfo);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				wechatPrepayHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * Second signing round for the PayReq string; its reply goes to wechatpaySignAgainHandler.
	 */
	private void wechatpaySignAgain(String orderInfo) {
		Thread t = new Thread() {
			@Override
			public void run() {
				CheckoutWechatpaySignWS checkoutWechatpaySignWS = new CheckoutWechatpaySignWS();
				String res = checkoutWechatpaySignWS.request(context, orderInfo);
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				wechatpaySignAgainHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	private void wechatpaySignedAgain(Bundle bundle) {
		String orderInfo = bundle.getString("order_info");
		String resign = bundle.getString("sign");
		if (!LesDealer.isNullOrEmpty(orderInfo) && !LesDealer.isNullOrEmpty(resign)) {
			// req was built in wechatpayReq and only needs the server signature before it is sent.
			req.sign = resign;
			// 分享微信前赋值
			// 赋值partner id
			AppConst.wechatPayState.setPartnerId(WECHAT_PARTNER);
			// 赋值payment id
			AppConst.wechatPayState.setPaymentId(paymentId);
			// source
			AppConst.wechatPayState.setSource("tourism");
			// ext data
			Map<String, String> extData = new HashMap<String, String>();
			extData.put("tourism_id", tourismId);
			extData.put("bookings", bookings);
            extData.put("note", note);
			AppConst.wechatPayState.setExtData(extData);
			// 调用api接口发送数据到微信
			wxApi.sendReq(req);
			// 关闭弹层
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
		} else {
			Toast.makeText(TourismCheckoutPayActivity.this, "签名失败！", Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
		}
	}

	/**
	 * get the order info
	 * 
	 * @return
	 */
	private String getAlipayOrderInfo() {
		// generate out trade no
		outTradeNo = getOutTradeNo();
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		// 商品名称
		String subject = getResources().getString(R.string.app_name) + "旅游Android订单" + outTradeNo;
		// The subject is the app name, a fixed label and the order number, so each order has a
		// different subject.
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		String payNote = paymentId;
		// body carries the payment id, which the order info otherwise has no field for.
		orderInfo += "&body=" + "\"" + payNote + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + totalAmount + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + LesConst.WEBSITE_ROOT + "pntarws/ws/tourism/t_alipay_asyn_notice" + "\"";
		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"" + LesConst.WEBSITE_ROOT + "pntarws/ws/tourism/t_alipay_syn_notice" + "\"";
		// Each value is wrapped in double quotes and joined with &, for example
		// partner="P"&seller_id="S"&out_trade_no="N" and so on, in the order built above.
		return orderInfo;
	}

	/**
	 * get the order info pre sign
	 * 
	 * @return
	 */
	private String getWechatpaySignInfo() {
		// generate out trade no
		outTradeNo = getOutTradeNo();
		// generate nonce str
		WECHAT_nonceStr = LesDealer.getRadomTextShort(5) + "-" + paymentId;
		// TreeMap sorted by key
		TreeMap<String, String> treeMap = getWechatOrderParams();
		// sb
		StringBuilder sb = new StringBuilder();
		// TreeMap iterates by key, giving appid, body, mch_id, nonce_str, notify_url,
		// out_trade_no, spbill_create_ip, total_fee, trade_type. WECHAT_nonceStr, a short random
		// text from LesDealer joined to paymentId with a hyphen, is set first so that it appears
		// in the map.
		for (String key : treeMap.keySet()) {
			sb.append(key).append("=").append(treeMap.get(key)).append("&");
		}
	    // The key is appended after the sorted pairs and is not part of the map, so it never
	    // appears in the prepay XML.
	    sb.append("key=" + WECHAT_PRIVATE_KEY);
		return sb.toString();
	}

	private TreeMap getWechatOrderParams() {
		// 商品详情
		String payNote = paymentId;
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("appid", AppConst.KVS.get(AppConst.WEIXIN_AK));
		treeMap.put("mch_id", WECHAT_PARTNER);
		treeMap.put("nonce_str", WECHAT_nonceStr);
		treeMap.put("body", payNote);
		treeMap.put("out_trade_no", outTradeNo);
		// Converts the amount to whole cents with rounding: 128.50 gives 12850, and 0.29 gives 29
		// even though 0.29*100 is 28.999999999999996.
		treeMap.put("total_fee", Math.round(LesDealer.toDoubleValue(totalAmount) * 100) + "");
		// userIp comes from user_ip in the cart response read by pay().
		treeMap.put("spbill_create_ip", userIp);
		treeMap.put("trade_type", "APP");
		treeMap.put("notify_url", "http://www.travel-shop.example/pntarws/ws/tourism/t_wechatpay_asyn_notice");
		return treeMap;
	}

	// 获取微信支付completed signInfo
	private String getWechatPrepayOrderInfo(String sign) {
		StringBuffer prepayOrderInfo = new StringBuffer();
		TreeMap<String, String> treeMap = getWechatOrderParams();
		// sign
		treeMap.put("sign", sign);
		// Writes one element per key in sorted order, sign included, for example
		// <total_fee>12850</total_fee>.
		prepayOrderInfo.append("<xml>\n");
		for (Map.Entry<String, String> entry : treeMap.entrySet()) {
			// body and sign are wrapped in CDATA; all other values are written raw.
			if ("body".equals(entry.getKey()) || "sign".equals(entry.getKey())) {
				prepayOrderInfo.append("<" + entry.getKey() + ">").append("<![CDATA[")
						.append(entry.getValue()).append("]]></" + entry.getKey() + ">\n");
			} else {
				prepayOrderInfo.append("<" + entry.getKey() + ">").append(entry.getValue())
				        .append("</" + entry.getKey() + ">\n");
			}
		}
		prepayOrderInfo.append("</xml>");
		return prepayOrderInfo.toString();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 * @return
	 */
	private String getOutTradeNo() {
	    // The order number is a 10-digit time stamp followed by the start of a random int.
	    SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
	    Date date = new Date();
	    String key = format.format(date);

	    Random r = new Random();
	    key = key + r.nextInt();
	    // Keeps 15 characters: the ten time digits plus the first five characters of the random
	    // int. For example, 1840293757 contributes 18402, and a negative value contributes its
	    // minus sign and four digits.
	    key = key.substring(0, 15);
	    return key;
	}

	/**
	 * get the sign type we use.签名类型
	 * 
	 * @return
	 */
	private String getSignType() {
		// SIGN_TYPE comes from part four of alipay_info and is quoted like the order fields.
		return "sign_type=\"" + SIGN_TYPE + "\"";
	}

	// 微信付款
	public void wechatpay() {
		// 订单信息
		String orderInfo = getWechatpaySignInfo();
		// 对订单做签名
		wechatpaySign(orderInfo);
	}

	// generate signature
	private String getWechatPayStr(PayReq req) {
		// Sorted keys give appid, noncestr, package, partnerid, prepayid, timestamp; package holds
		// Sign=WXPay.
		SortedMap<Object,Object> p = new TreeMap<Object,Object>();
		p.put("appid", req.appId);
		p.put("partnerid", req.partnerId);
		p.put("prepayid", req.prepayId);
		p.put("package", req.packageValue);
		p.put("noncestr", req.nonceStr);
		p.put("timestamp", req.timeStamp);
		StringBuffer sb = new StringBuffer();
		Set es = p.entrySet();
		Iterator it = es.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String k = (String) entry.getKey();
			Object v = entry.getValue();
			// Null or empty values are left out of the string rather than written as k=.
			if (null != v && !"".equals(v)) {
				sb.append(k + "=" + v + "&");
			}
		}
        // As in the first signing string, the key comes last and is not one of the request fields.
        sb.append("key=" + WECHAT_PRIVATE_KEY);
		return sb.toString();
	}

	private void wechatpayReq(Bundle bundle) {
		String prepayId = bundle.getString("prepay_id");
		if (!LesDealer.isNullOrEmpty(prepayId)) {
			// 赋值请求
			req = new PayReq();
			// The nonce is reused from the first signing step, and the time stamp is in whole
			// seconds since the epoch.
			req.appId = AppConst.KVS.get(AppConst.WEIXIN_AK);
			req.partnerId = WECHAT_PARTNER;
			req.prepayId = prepayId;
			req.packageValue = "Sign=WXPay";
			req.nonceStr = WECHAT_nonceStr;
			req.timeStamp = "" + (System.currentTimeMillis() / 1000);
			String payStr = getWechatPayStr(req);
			// req signature 签名
			wechatpaySignAgain(payStr);
		} else {
			// Without a prepay id the request cannot be built, so the dialog is closed and back()
			// is called.
			Toast.makeText(TourismCheckoutPayActivity.this, "微信支付签名失败！",
					Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
			// 关闭页面
			back();
		}
	}

	// 设置activity监听器
	private View.OnClickListener activityListener = new View.OnClickListener() {
		// The only view wired to this listener is the back button box set up in onCreate.
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			}
		}
	};
}
