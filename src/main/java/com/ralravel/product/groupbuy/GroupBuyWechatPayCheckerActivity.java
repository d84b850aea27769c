/*
 * Confirms a WeChat payment by polling a server notification for the current payment id and then
 * routing the user onward. onCreate reads the partner and payment id from AppConst.wechatPayState
 * and resets the retry counter. It then starts the first request through scanPay and shows a
 * loading dialog. Each result reaches payRespHandler, which retries through rescanPay or, once the
 * retry limit is reached, reports failure. A usable result either warns about a partner mismatch
 * or opens GroupBuyCheckoutActivity with the payment id.
 */
package com.ralravel.product.groupbuy;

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
import com.ralravel.webservice.endpoint.checkout.CheckoutWechatpaySynNoticeWS;

public class GroupBuyWechatPayCheckerActivity extends ActivityBase {
	
	/**
	 * Captured once so the anonymous thread, handler and dialog listener can refer to the
	 * activity, where "this" would mean the inner object.
	 */
	private final Context context = this;
	
	/**
     * Partner 
     */
    private String PARTNER = "";
    
    /** 支付ID */
    private String paymentId = "";
    
    private Handler payRespHandler;
    
    /**
     * The counter starts at 0 and rises once per retry, so after the first request there are at
     * most 10 retries: 11 requests in total before failure is reported.
     */
    private final static int maxPayRespCheckTimes = 10;
    
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it.
     */
    private static int payRespCheckedTimes = 0;
    
    public Dialog loadingDialog;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resetting gives each new check the full retry budget, even if an earlier instance used
		// part of it.
		payRespCheckedTimes = 0;
		
		/** 微信支付 */
    	PARTNER = AppConst.wechatPayState.getPartnerId();
    	paymentId = AppConst.wechatPayState.getPaymentId();
    	
    	// Receives the result that scanPay's worker thread posts; msg.what is compared to
    	// LesConst.YES and the "payment" string is read from the message bundle filled by
    	// MsgWrapper.wrap.
    	payRespHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					/** no exception occurred*/
					if(LesConst.YES == res) {
				    	String payment = bundle.getString("payment");
				    	// An empty payment means no notification yet. It retries until the limit,
				    	// then shows the failure toast and sends the user back to the prepay
				    	// screen.
				    	if(LesDealer.isNullOrEmpty(payment)) {
				    		if(payRespCheckedTimes < maxPayRespCheckTimes) {
				    			rescanPay();
				    		} else {
				    			Toast.makeText(GroupBuyWechatPayCheckerActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
				    			loadingDialog.cancel();
				    			 /** 转入预支付页面 */
				                Intent checkoutPrepayActivity = new Intent(GroupBuyWechatPayCheckerActivity.this, GroupBuyCheckoutPrepayActivity.class);
				                startActivity(checkoutPrepayActivity);
				                finish();
				    		}
				    	} else {
				    		// The payment string is split on LesConst.VALUE_SP. The URL-decoded
				    		// field at index 1 is the partner and index 2 is read as well, so a
				    		// result with fewer than three fields throws and is handled by the
				    		// catch as a retry.
				    		String[] paymentArr = payment.split(LesConst.VALUE_SP);
				    		
				    		/** partner */
				    		String parter = LesDealer.decodeUTF8(paymentArr[1]);
				    		
				    		/** paymentId */
				    		String retrievedPaymentId = paymentArr[2];
				    		
				    		/** partner invalid*/
				    		if(!parter.equals(PARTNER)) {
				    			 // On a partner mismatch there is no retry. A warning dialog is
				    			 // shown, and its button finishes the activity.
				    			 new AlertDialog.Builder(context).setTitle("警告").setMessage("糟糕，可能遇到了支付欺诈，请立即联系我们的客服确认，以免给您造成损失！")
				    				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				    					public void onClick(DialogInterface dialog, int which) { // 确定按钮的响应事件
				    						finish();
				    					}
				    				}).show(); 
				    			 loadingDialog.cancel();
				    		} else {
				    			/** 转入确定订单页面 */
			    				Bundle extras = new Bundle();
			            		// The id forwarded is the one read from AppConst.wechatPayState in
			            		// onCreate.
			            		extras.putString("payment_id", paymentId);
			            		Intent groupBuyCheckoutActivity = new Intent(GroupBuyWechatPayCheckerActivity.this, GroupBuyCheckoutActivity.class);
			            		groupBuyCheckoutActivity.putExtras(extras);
				    		    startActivity(groupBuyCheckoutActivity);
				    		    loadingDialog.cancel();
				    		    finish();
				    		}
				    	}
					} else {
						// A non-YES result also uses up a retry. Once the limit is reached only a
						// toast is shown, and unlike the empty-payment path the user stays on this
						// screen.
						if(payRespCheckedTimes < maxPayRespCheckTimes) {
			    			rescanPay();
			    		} else {
			    			Toast.makeText(GroupBuyWechatPayCheckerActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
			    			loadingDialog.cancel();
			    		}
					}
				} catch(Exception e) {
					/** exception occurred */
					if(payRespCheckedTimes < maxPayRespCheckTimes) {
		    			rescanPay();
		    		} else {
		    			Toast.makeText(GroupBuyWechatPayCheckerActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
		    			loadingDialog.cancel();
		    		}
				}
			}
		};
		
		scanPay();
		
		loadingDialog = createLoadingDialog(context, "支付成功，跳转中...");
		loadingDialog.show();
		
	}
	
	/**
	 * Each call starts a new thread that sends the request for paymentId and posts the wrapped
	 * response to payRespHandler, keeping the network call off the calling thread.
	 */
	private void scanPay() {
		new Thread(){
        	public void run() {
        		CheckoutWechatpaySynNoticeWS checkoutWechatpaySynNoticeWS = new CheckoutWechatpaySynNoticeWS();
        		String res = checkoutWechatpaySynNoticeWS.request(context, paymentId);
        		Message msg = new Message();
        		MsgWrapper.wrap(res, msg);
            	payRespHandler.sendMessage(msg);
        	}
        }.start();
	}
	
	/**
	 * Pauses the thread running the handler for 500 ms before issuing another request, then counts
	 * the retry.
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
