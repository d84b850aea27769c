/* Stand-in for the Sina Weibo SDK share API: the answer of a share (see WeiboShareSDK). */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
