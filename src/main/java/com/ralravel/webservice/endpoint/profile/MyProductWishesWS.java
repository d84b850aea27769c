/*
 * Posts start and limit, together with the current user id, to the web service's
 * products/my_wishes endpoint and returns the response text, or null when the call fails.
 */
package com.ralravel.webservice.endpoint.profile;

import android.content.Context;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class MyProductWishesWS {
	public String request(Context context, int start, int limit) {
		String result = null;
		try {
			List<NameValuePair> para = new ArrayList<NameValuePair>();

			// Numbers are sent as decimal text: start 20 and limit 10 go out as s=20 and l=10.
			para.add(new BasicNameValuePair("s", "" + start));

			para.add(new BasicNameValuePair("l", "" + limit));

			para.add(new BasicNameValuePair("log_ui",
					"" + AppConst.userState.getUserId()));

			result = com.ralravel.util.UrlLinker.doPost(context,
					LesConst.WEB_SERVICE_ROOT + "/ws/products/my_wishes", para,
					LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when doPost threw; exceptions are only printed.
		return result;
	}
}
