/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app), which is not served by any public repository.
 * Written from the app's calls only: Alipay can't be had, so a payment is never made. pay() answers
 * "the person cancelled" (resultStatus 6001). The app itself then asks its own server whether the payment arrived.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static final String UNPAID_RESULT = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo, boolean isShowPayLoading) {
		return UNPAID_RESULT;
	}

	public boolean checkAccountIfExist() {
		return false;
	}
}
