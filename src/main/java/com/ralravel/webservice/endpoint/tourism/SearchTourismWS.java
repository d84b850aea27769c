/*
 * Runs a tourism search whose filter parameters come entirely from the caller's map. Each entry
 * becomes one posted parameter, then the app marker and user id are appended, and the request goes
 * to the search endpoint. Returns the reply text or null.
 */
package com.ralravel.webservice.endpoint.tourism;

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

public class SearchTourismWS {
	
	public String request(Context context, Map<String, String> queryMapCons) {
		try {
			List<NameValuePair> inputs = new ArrayList<NameValuePair>();
			// A null or empty map skips the loop, leaving only app and log_ui, while {city_id=3}
			// sends three parameters. Keys are not filtered, so a map holding app produces that
			// parameter twice, and order follows the map's iteration order.
			if (queryMapCons != null && queryMapCons.size() > 0) {
				Iterator<String> iter = queryMapCons.keySet().iterator();
				String k, v;
				while (iter.hasNext()) {
					k = iter.next();
					v = queryMapCons.get(k);
					inputs.add(new BasicNameValuePair(k, v));
				}
			}
			
			inputs.add(new BasicNameValuePair("app",
					LesConst.SOURCE_FROM_ANDROID));
			inputs.add(new BasicNameValuePair("log_ui", String
					.valueOf(AppConst.userState.getUserId())));

			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT + "/ws/tourism/search", inputs,
					LesConst.UTF_8);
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
