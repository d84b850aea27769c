/*
 * Posts one item to the add_to_cart web service under the current cart session and returns the raw
 * response text, or null on any exception. When the shared user state holds no session id, this
 * request creates one and saves it there, so later cart and checkout requests that read that state
 * send the same id.
 */
package com.ralravel.webservice.endpoint.buy;

import android.content.Context;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class AddToCartWS {

	public String request(Context c, String proId, String p, String qu, String q) {
		try {	
			String sessionId = AppConst.userState.getSessionId();
			// The new id is saved before the post, so a failed request still leaves the session in
			// place for the next call.
			if (sessionId == null) {
				// 生成 sessionId
				sessionId = LesDealer.getSessionId();
				// 同时将 sessionId 记录到当前状态
				AppConst.userState.setSessionId(sessionId);
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("session_id", sessionId));
			params.add(new BasicNameValuePair("item_id", proId));
			params.add(new BasicNameValuePair("p", p));
			params.add(new BasicNameValuePair("qu", qu));
			params.add(new BasicNameValuePair("q", q));
			params.add(new BasicNameValuePair("s", AppConst.T_ANDROID));
			params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));

			String json = UrlLinker.doPost(c, LesConst.WEB_SERVICE_ROOT + "/ws/add_to_cart", params, LesConst.UTF_8);

			return json;
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
