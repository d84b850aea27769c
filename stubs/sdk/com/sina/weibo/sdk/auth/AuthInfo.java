/*
 * Stand-in for the Sina Weibo SDK sign-in (com.sina.weibo.sdk.auth): the app key, redirect address and scope
 * of a sign-in. See sso.SsoHandler: every sign-in ends as cancelled by the person.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
