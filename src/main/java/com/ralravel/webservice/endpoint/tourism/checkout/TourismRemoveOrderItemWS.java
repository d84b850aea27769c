/*
 * Posts a product id, price and qunit, with the current session and user ids, to the
 * remove_order_item service under LesConst.WEB_SERVICE_ROOT, and returns the String
 * UrlLinker.doPost gives back.
 */
package com.ralravel.webservice.endpoint.tourism.checkout;

import android.content.Context;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class TourismRemoveOrderItemWS {

	public String request(Context context, String proId, String price,
			String qunit) {
		try {

			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			// Loading session_id from UserState Object
			String sessionId = AppConst.userState.getSessionId();
			// The session_id pair is added only when UserState holds one; otherwise the request
			// goes out without it.
			if (sessionId != null) {
				paramList.add(new BasicNameValuePair("session_id", sessionId));
			}
			paramList.add(new BasicNameValuePair("pro_id", "" + proId));
			paramList.add(new BasicNameValuePair("p", price));
			paramList.add(new BasicNameValuePair("qu", qunit));
			paramList.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/remove_order_item", paramList, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This line is reached only after one of the catches has printed its stack trace, so
		// callers must treat null as a failed call.
		return null;
	}
}
