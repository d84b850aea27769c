/*
 * Turns a set of search filters into request pairs for the search path and returns the response
 * text, or null on any exception. Each text filter is checked with LesDealer.isNullOrEmpty, and a
 * default sort is picked for category-only browsing. Paging and the session user id are always
 * appended after the filters.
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

// search with optional filters; empty filters are not sent
public class SearchWS {
	public String request(Context context, String bizType, String findDesc,
			String loc, String categories, String tag, String prices,
			String sort, String sellerId, long start, int resultSize) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// bizType goes out under the key "biz_id", and findDesc goes out under "k".
			if (!LesDealer.isNullOrEmpty(bizType))
				nameValuePairs.add(new BasicNameValuePair("biz_id",
						bizType));

			if (!LesDealer.isNullOrEmpty(findDesc))
				nameValuePairs.add(new BasicNameValuePair("k", findDesc));

			if (!LesDealer.isNullOrEmpty(loc))
				nameValuePairs.add(new BasicNameValuePair("loc", loc));

			if (!LesDealer.isNullOrEmpty(categories))
				nameValuePairs.add(new BasicNameValuePair("cflt", categories));

			if (!LesDealer.isNullOrEmpty(tag))
				nameValuePairs.add(new BasicNameValuePair("tag", tag));

			if (!LesDealer.isNullOrEmpty(prices))
				nameValuePairs.add(new BasicNameValuePair("p", prices));

			// String.valueOf on a non-null String returns the same text. For example, an empty
			// sort with a null findDesc and categories "3,7" sends sort=LesConst.RATNG_DESC. With
			// findDesc "hotel" instead, no sort pair is sent at all.
			if (!LesDealer.isNullOrEmpty(sort))
				nameValuePairs.add(new BasicNameValuePair("sort", String
						.valueOf(sort)));
			else {
				// no keyword but categories given: sort by rating
				if (LesDealer.isNullOrEmpty(findDesc)
						&& !LesDealer.isNullOrEmpty(categories))
					nameValuePairs.add(new BasicNameValuePair("sort",
							LesConst.RATNG_DESC));
			}

			// sellerId is only null-checked, not checked for empty, so an empty string still
			// produces a "seller" pair.
			if (sellerId != null)
				nameValuePairs.add(new BasicNameValuePair("seller", sellerId));

			// The long start and the int resultSize are always sent, whatever the filters.
			nameValuePairs.add(new BasicNameValuePair("s", String
					.valueOf(start)));
			nameValuePairs.add(new BasicNameValuePair("l", String
					.valueOf(resultSize)));

			nameValuePairs.add(new BasicNameValuePair("log_ui", String
					.valueOf(AppConst.userState.getUserId())));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/search", nameValuePairs, LesConst.UTF_8);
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
