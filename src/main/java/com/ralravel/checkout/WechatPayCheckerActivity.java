/*
 * Polls a web service for the outcome of the WeChat payment whose id and partner id come from
 * AppConst.wechatPayState, then sends the user on. onCreate builds the result handler, starts the
 * first query on a background thread and shows a loading dialog. Each query result is wrapped into
 * a Message and posted to payRespHandler, which either schedules another query through rescanPay
 * or decides the outcome. A matching seller leads to CheckoutStep3Activity with the payment id; a
 * mismatch shows an alert; running out of retries shows a failure toast.
 */
package com.ralravel.checkout;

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

public class WechatPayCheckerActivity extends ActivityBase {
	
	private final Context context = this;
	//商户PID 
	private String PARTNER = "";
	
	// 正在加载中对话框
    public Dialog loadingDialog;
   
	/**
	 * Static, so it is shared by every instance; onCreate resets it to zero. It counts retries,
	 * not the first query.
	 */
	private static int payRespCheckedTimes = 0;
	/**
	 * The first query plus retries while the counter is below this gives at most 11 queries: the
	 * counter runs 0 to 9 before each retry and reaches 10, after which a failed result is final.
	 */
	private static final int maxPayRespCheckTimes = 10;
	
	private Handler payRespHandler;
	
	private String paymentId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PARTNER = AppConst.wechatPayState.getPartnerId();
		paymentId = AppConst.wechatPayState.getPaymentId();
		payRespCheckedTimes = 0;
		
		//payRespHandler
		payRespHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){
						
						String payment = bundle.getString("payment");
						
						// An empty payment string with a YES result means the payment is not
						// confirmed yet. Once retries run out, only this branch returns to
						// CheckoutPrepayActivity; the other failure paths only toast and close the
						// dialog.
						if(LesDealer.isNullOrEmpty(payment)){
							if (payRespCheckedTimes < maxPayRespCheckTimes) {
								rescanPay();
							} else {
								Toast.makeText(WechatPayCheckerActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
								loadingDialog.cancel();
								//返回结账页面
								Intent checkoutPrepayActivity = new Intent(WechatPayCheckerActivity.this, CheckoutPrepayActivity.class);
								startActivity(checkoutPrepayActivity);
								WechatPayCheckerActivity.this.finish();
							}
						}else{
							
							// The payment string holds VALUE_SP-separated fields: index 1 is the
							// UTF-8 encoded seller id and index 2 is the amount.
							String paymentArr[] = payment.split(LesConst.VALUE_SP);
							String sellerId = LesDealer.decodeUTF8(paymentArr[1]);
							String amountStr = paymentArr[2];
							// A seller other than the expected partner stops the flow with the
							// escaped alert text. The activity finishes only when its button is
							// pressed.
							if(!sellerId.equals(PARTNER)) {
								new AlertDialog.Builder(context).setTitle("\u8b66\u544a")
								.setMessage("\u7cdf\u7cd5\uff0c\u53ef\u80fd\u9047\u5230\u4e86\u652f\u4ed8\u6b3a\u8bc8\uff0c\u8bf7\u7acb\u5373\u8054\u7cfb\u6211\u4eec\u7684\u5ba2\u670d\u786e\u8ba4\uff0c\u4ee5\u514d\u7ed9\u60a8\u9020\u6210\u635f\u5931\uff01")
								.setPositiveButton("\u786e\u5b9a",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												WechatPayCheckerActivity.this.finish();
											}
										}).show();
								
								loadingDialog.cancel();
								
								return;
							}
							
							Bundle b = new Bundle();
							b.putString("payment_id", paymentId);
							
							Intent nextIntent = new Intent(
									WechatPayCheckerActivity.this, CheckoutStep3Activity.class);
							nextIntent.putExtras(b);
							
							startActivity(nextIntent);
							loadingDialog.cancel();
							
							WechatPayCheckerActivity.this.finish();
						}
						
					} else {
						if (payRespCheckedTimes < maxPayRespCheckTimes) {
							rescanPay();
						} else {
							Toast.makeText(WechatPayCheckerActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
							loadingDialog.cancel();
						}
					}
				}catch(Exception e){
					if (payRespCheckedTimes < maxPayRespCheckTimes) {
						rescanPay();
					} else {
						Toast.makeText(WechatPayCheckerActivity.this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
						loadingDialog.cancel();
					}
				}
			}
		};
		
		//检查支付结果
		scanPay();
		//支付中的状态提示
		loadingDialog = createLoadingDialog(context, "\u652f\u4ed8\u6210\u529f\uff0c\u8df3\u8f6c\u4e2d...");
		loadingDialog.show();
	}
	
	/*
	*检查微信支付结果
	*/
	private void scanPay(){
		
		new Thread(){
			@Override
			public void run(){
			
				CheckoutWechatpaySynNoticeWS synNoticeWS = new CheckoutWechatpaySynNoticeWS();
				String result = synNoticeWS.request(context, paymentId);
				
				Message msg = new Message();
				
				//将查询结果result置于msg中
				MsgWrapper.wrap(result, msg);
				
				//发送到处理器进行处理
				payRespHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * check pay state later
	 */
	private void rescanPay(){
		try {
			// Waits half a second before the next query so the service is not polled back to back.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		scanPay();
		// The counter is raised after the new query starts.
		++payRespCheckedTimes;
	}
	
}
