/*
 * Stand-in for the Sina Weibo SDK open API (com.sina.weibo.sdk.openapi): Weibo's servers can't be had, so a
 * user look-up answers with a WeiboException through the listener.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void show(long uid, RequestListener listener) {
		listener.onWeiboException(new WeiboException("Weibo open API not reachable"));
	}
}
