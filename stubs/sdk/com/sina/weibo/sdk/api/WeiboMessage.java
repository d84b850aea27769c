/* Stand-in for the Sina Weibo SDK: the message a share request carries (see BaseMediaObject). */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
