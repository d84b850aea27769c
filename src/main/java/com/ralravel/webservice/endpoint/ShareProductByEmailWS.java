/*
 * Copies caller-supplied conditions into request pairs and adds a platform marker and the session
 * user id. It then sends them to the mail_product path and returns the response text, or null on
 * any exception.
 */
package com.ralravel.webservice.endpoint;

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

public class ShareProductByEmailWS {
	public String request(Context context, Map<String, String> conds) {

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// A null or empty map skips the loop and leaves only the two fixed pairs. Otherwise
			// entries are added in the map's own iteration order.
			if (conds != null && conds.size() > 0) {
				Iterator<String> iter = conds.keySet().iterator();

				while (iter.hasNext()) {
					String key = iter.next();
					String value = conds.get(key);

					nameValuePairs.add(new BasicNameValuePair(key, value));
				}
			}

			// These pairs are appended after the map entries, so a map key "s" or "log_ui" yields
			// two pairs with the same name.
			nameValuePairs
					.add(new BasicNameValuePair("s", AppConst.T_ANDROID));
			nameValuePairs.add(new BasicNameValuePair("log_ui", String
					.valueOf(AppConst.userState.getUserId())));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/mail_product", nameValuePairs, LesConst.UTF_8);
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
