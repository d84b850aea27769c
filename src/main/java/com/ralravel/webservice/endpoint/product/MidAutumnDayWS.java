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

/**
 * Web service where get midautumnday items
 */
public class MidAutumnDayWS {

	/**
	 * Send REST service call to /ws/mid_autumn_day that get
	 * midautumnday items.
	 * 
	 * @param context
	 * @param queryMapCons
	 *            : query parameters
	 * @return web service result
	 */
	public String request(Context context,
			Map<String, String> queryMapCons) {
		// Any exception ends in the null return below.
		try {

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			// add web service request parameters
			if (queryMapCons != null && queryMapCons.size() > 0) {
				// Entries are copied in the map's own key order; a null or empty map sends only
				// log_ui.
				Iterator<String> iter = queryMapCons.keySet().iterator();
				while (iter.hasNext()) {
					String k = iter.next();
					String v = queryMapCons.get(k);
					parameters.add(new BasicNameValuePair(k, v));
				}
			}

			// Added after the map entries, so a "log_ui" key in the map is sent twice rather than
			// replaced.
			parameters.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));

			return UrlLinker.doPost(context,
					LesConst.WEB_SERVICE_ROOT + "/ws/mid_autumn_day", parameters,
					LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null here means the call threw.
		return null;
	}
}
