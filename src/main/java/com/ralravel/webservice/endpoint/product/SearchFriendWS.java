/*
 * Searches friends by posting an optional keyword and a paging window to gsch_friends with the
 * current user's id, and returns the reply text, or null on any caught exception. Unlike the
 * product calls, no app source field is sent.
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

public class SearchFriendWS {

	public String request(Context context, String kw, int start, int length) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// With no keyword, the k field is left out rather than sent empty.
			if (kw != null) {
				params.add(new BasicNameValuePair("k", kw));
			}
			// Start and length are ints turned into text by concatenation. For example, start 20
			// and length 10 become s=20 and l=10, the window of results requested.
			params.add(new BasicNameValuePair("s", "" + start));
			params.add(new BasicNameValuePair("l", "" + length));
			params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/gsch_friends", params, LesConst.UTF_8);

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
