/* Stand-in for the Sina Weibo SDK share API: see WeiboShareSDK. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
