/* Stand-in for the Tencent QQ SDK: the (never signed-in) token of an app id (see com.tencent.tauth.Tencent). */
package com.tencent.connect.auth;

public class QQToken {

	public QQToken(String appId) {
	}
}
