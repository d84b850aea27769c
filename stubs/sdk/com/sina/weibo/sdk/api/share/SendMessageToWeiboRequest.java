/* Stand-in for the Sina Weibo SDK share API: a share request (see WeiboShareSDK). */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {
	public String transaction;
	public WeiboMessage message;
}
