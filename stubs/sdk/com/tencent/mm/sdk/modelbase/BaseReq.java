/* Stand-in for the WeChat SDK: what every request sent through IWXAPI.sendReq has (see openapi.WXAPIFactory). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
