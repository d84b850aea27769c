/*
 * Stand-in for the Tencent QQ SDK (com.tencent.connect): QQ's servers can't be had and nobody is signed in,
 * so a user look-up answers with onError through the listener.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	public UserInfo(Context context, QQToken qqToken) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError(-1, "not signed in to QQ"));
	}
}
