/*
 * Forwards an access token and open id to the ui_wechat path and returns the response text, or
 * null when any exception is caught.
 */
package com.ralravel.webservice.endpoint;

import android.content.Context;

import com.ralravel.app.constant.LesConst;
import com.ralravel.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 拿着access_token与openid去获取用户在微信端的用户信息
 * 
 */
public class PullWechatUserInfoWS {
	public String request(Context context, String accessToken, String openId) {

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Both values are added even if null. The request carries no "log_ui" session user id,
			// only the two values passed in.
			nameValuePairs.add(new BasicNameValuePair("access_token",
					accessToken));
			nameValuePairs.add(new BasicNameValuePair("open_id", openId));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/ui_wechat", nameValuePairs, LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
