/*
 * Asks the tourism path for home content using the session user id, any stored browsed tourism
 * items and the two type selectors. Returns the response text, or null on failure.
 */
package com.ralravel.webservice.endpoint;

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

public class TourismHomeWS {
	public String request(Context context, String listsType, String storyTypes) {

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("log_ui", String
					.valueOf(AppConst.userState.getUserId())));

			// Browsed ids here come from LesDealer.readFile on AppConst.BROWSED_TOURISM_ITEMS_INI,
			// not from getBrowsedItems. Null or empty content leaves out the pair.
			String browsedBizIds = LesDealer.readFile(AppConst.BROWSED_TOURISM_ITEMS_INI);

			if (!LesDealer.isNullOrEmpty(browsedBizIds))
				nameValuePairs.add(new BasicNameValuePair("browsed_items",
						browsedBizIds));

			// Both type pairs are added even when null, unlike browsed_items above.
			nameValuePairs.add(new BasicNameValuePair(AppConst.LISTS_TYPE,
					listsType));

			nameValuePairs.add(new BasicNameValuePair(AppConst.STORIES_TYPE,
					storyTypes));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/ralravel/tourism", nameValuePairs, LesConst.UTF_8);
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
