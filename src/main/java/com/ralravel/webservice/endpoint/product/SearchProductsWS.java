/*
 * Runs a product search by copying every entry of the caller's map into the form parameters and
 * adding the app source and the current user id. It posts them to products/search and returns the
 * reply text, or null on a caught exception.
 */
package com.ralravel.webservice.endpoint.product;

import android.content.Context;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class SearchProductsWS {

	public String request(Context context, Map<String, String> queryParam) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// A null or empty map skips the loop, so the request then carries only app and log_ui.
			if (queryParam != null && queryParam.size() > 0) {
				Iterator<String> iter = queryParam.keySet().iterator();

				while (iter.hasNext()) {
					String k = iter.next();
					// Keys and values are copied as they are, in the map's own iteration order.
					String v = queryParam.get(k);
					params.add(new BasicNameValuePair(k, v));
				}
			}

			// These two fields are appended after the map entries. A map that already holds app or
			// log_ui therefore sends that name twice.
			params.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/products/search", params, LesConst.UTF_8);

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
