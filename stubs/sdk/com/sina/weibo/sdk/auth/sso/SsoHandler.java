/*
 * Stand-in for the Sina Weibo SDK sign-in (com.sina.weibo.sdk.auth.sso): the Weibo app can't be had, so every
 * sign-in reports at once, through the listener the app passes, that the person cancelled.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorizeClientSso(WeiboAuthListener listener) {
		listener.onCancel();
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
