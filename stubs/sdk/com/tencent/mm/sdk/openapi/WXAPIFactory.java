/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.*), which is not served by any public repository.
 * Written from the app's calls only: the API answers as when WeChat is not installed, so sign-in
 * (SendAuth.Req), share (SendMessageToWX.Req) and WeChat Pay (PayReq) requests are never sent:
 * isWXAppInstalled() and registerApp() are false, sendReq() returns false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean registerApp(String appId) {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
