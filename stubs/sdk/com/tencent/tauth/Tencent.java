/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth, com.tencent.connect.*), which is not served by any
 * public repository. Written from the app's calls only: QQ can't be had, so a sign-in reports at once,
 * through the listener the app passes, that the person cancelled; there is never a session or an open id.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public String getOpenId() {
		return null;
	}

	/**
	 * Empty here; the QQ SDK delivers QQ's result to listeners.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
