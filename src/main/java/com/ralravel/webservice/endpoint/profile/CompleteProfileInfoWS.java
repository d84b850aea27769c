/*
 * Posts a form to the web service's compl_profile_info endpoint: each entry of the caller's map
 * becomes one form pair, the current user id is added as log_ui, and the response text is
 * returned.
 */
package com.ralravel.webservice.endpoint.profile;

import android.content.Context;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class CompleteProfileInfoWS {
	public String request(Context context, Map<String, String> params) {
		String result = null;
		try {
			List<NameValuePair> para = new ArrayList<NameValuePair>();

			// A null or empty map sends only log_ui.
			if (params != null && params.size() > 0) {
				Iterator<String> iter = params.keySet().iterator();
				String k;
				while (iter.hasNext()) {
					k = iter.next();
					para.add(new BasicNameValuePair(k, params.get(k)));
				}
			}

			// Added after the map entries, so a map key named log_ui produces two pairs with that
			// name.
			para.add(new BasicNameValuePair("log_ui",
					"" + AppConst.userState.getUserId()));

			result = com.ralravel.util.UrlLinker.doPost(context,
					LesConst.WEB_SERVICE_ROOT + "/ws/compl_profile_info", para,
					LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when anything above threw; every exception is printed and not rethrown.
		return result;
	}
}
