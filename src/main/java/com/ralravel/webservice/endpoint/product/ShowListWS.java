/*
 * Fetches one list by posting list_id and the current user id to products/list, adding session_id
 * when the user state has one. The method returns the reply text, or null when an exception is
 * caught and printed.
 */
package com.ralravel.webservice.endpoint.product;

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

public class ShowListWS {

	public String request(Context context, String listId) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String sessionId = AppConst.userState.getSessionId();

			// When there is no session id, the field is left out rather than sent as null, so the
			// request still goes out.
			if (sessionId != null) {
				params.add(new BasicNameValuePair("session_id", sessionId));
			}

			params.add(new BasicNameValuePair("list_id", listId));
			// Both the session id and the user id are read from the same shared
			// AppConst.userState, which must be set before the call.
			params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/products/list", params, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}
}
