/*
 * Polls the server after an in-app payment to learn whether it went through. onCreate takes the
 * partner id, payment id and order extras from the shared AppConst.wechatPayState, starts the
 * first request and shows a loading dialog. Each reply reaches payRespHandler, which retries
 * through rescanPay, compares the seller id in the reply with the partner id, or gives up after
 * maxPayRespCheckTimes retries. A matching seller opens TourismCheckoutActivity with the order
 * data; a mismatch shows a warning dialog that closes this screen.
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
import android.widget.Toast;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.assistant.MsgWrapper;
import com.ralravel.webservice.endpoint.tourism.checkout.TourismCheckoutWechatpaySynNoticeWS;

import java.util.Map;

public class TourismWechatPayCheckerActivity extends ActivityBase {
	
	private final Context context = this;
	
	public Dialog loadingDialog;
	
	private Handler payRespHandler;
	
	private static final int maxPayRespCheckTimes = 10;
	
	private String PARTNER = "";
	
	private String paymentId = "";
	
	/**
	 * Static, so all instances of this class share it; each onCreate resets it to zero.
	 */
	private static int payRespCheckedTimes = 0;
	
	private Map<String, String> extData = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		payRespCheckedTimes = 0;
		
		PARTNER = AppConst.wechatPayState.getPartnerId();
		paymentId = AppConst.wechatPayState.getPaymentId();
		extData = AppConst.wechatPayState.getExtData();
		
		payRespHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					final int res = msg.what;
					final Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						final String payment = bundle.getString("payment");
						if (LesDealer.isNullOrEmpty(payment)) {
							// The first request is not counted and rescanPay counts each retry, so
							// a run sends at most 11 requests: replies at counts 0 to 9 retry, and
							// a reply seen at count 10 gives up.
							if (payRespCheckedTimes < maxPayRespCheckTimes) {
								rescanPay();
							} else {
								Toast.makeText(TourismWechatPayCheckerActivity.this, 
										getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
								loadingDialog.cancel();

								// On giving up after a successful but empty reply, the order
								// extras go back to the prepay screen so the user can choose a
								// payment method again, and this screen closes.
								Bundle extras = new Bundle();
								extras.putString("tourism_id", extData.get("tourism_id"));
								extras.putString("bookings", extData.get("bookings"));
								extras.putString("note", extData.get("note"));

								Intent checkoutPrepayActivity = new Intent(TourismWechatPayCheckerActivity.this, 
										TourismCheckoutPrepayActivity.class);
								checkoutPrepayActivity.putExtras(extras);
								startActivity(checkoutPrepayActivity);

								finish();
							}
						} else {
							// Element 1, UTF-8 decoded, is the seller id. A reply with fewer than
							// three parts throws here and falls into the catch, which retries like
							// a failed reply.
							String[] paymentArr = payment.split(LesConst.VALUE_SP);
							final String sellerId = LesDealer.decodeUTF8(paymentArr[1]);
							final String payTag = paymentArr[2];
							
							if (!sellerId.equals(PARTNER)) {
								new AlertDialog.Builder(context)
								.setTitle("警告").setMessage("糟糕，可能遇到了支付欺诈，请立即联系我们的客服确认，以免给您造成损失！")
								.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										TourismWechatPayCheckerActivity.this.finish();
									}
								}).show();
								
								loadingDialog.cancel();
							} else {
								Bundle extras = new Bundle();
								extras.putString("payment_id", paymentId);
								extras.putString("tourism_id", extData.get("tourism_id"));
								extras.putString("bookings", extData.get("bookings"));
								extras.putString("note", extData.get("note"));

								Intent tourismCheckoutActivity = new Intent(TourismWechatPayCheckerActivity.this, 
										TourismCheckoutActivity.class);
								tourismCheckoutActivity.putExtras(extras);
								startActivity(tourismCheckoutActivity);
								
								loadingDialog.cancel();
								
								finish();
							}
						}
					} else {
						// At the limit, a non-YES reply only shows the toast and cancels the
						// dialog, leaving this screen open.
						if (payRespCheckedTimes < maxPayRespCheckTimes) {
							rescanPay();
						} else {
							Toast.makeText(TourismWechatPayCheckerActivity.this, 
									getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
							loadingDialog.cancel();
						}
					}
				} catch (Exception e) {
					if (payRespCheckedTimes < maxPayRespCheckTimes) {
						rescanPay();
					} else {
						Toast.makeText(TourismWechatPayCheckerActivity.this, 
								getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
						loadingDialog.cancel();
					}
				}
			}
		};
		
		scanPay();
		
		loadingDialog = createLoadingDialog(context, "支付成功，跳转中...");
		loadingDialog.show();
	}
	
	private void scanPay() {
		new Thread() {
			public void run() {
				TourismCheckoutWechatpaySynNoticeWS checkoutWechatpaySynNoticeWS = 
						new TourismCheckoutWechatpaySynNoticeWS();
				final String res = checkoutWechatpaySynNoticeWS.request(context, paymentId);
				final Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				payRespHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sleeps 500 ms on the thread running the handler, starts the next request, then counts it;
	 * the handler reads the new count when that request's reply arrives.
	 */
	private void rescanPay() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		scanPay();
		payRespCheckedTimes++;
	}
}
