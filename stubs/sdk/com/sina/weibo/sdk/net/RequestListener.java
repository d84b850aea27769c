/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net): the answer of an open-API call (see UsersAPI). */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
