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

/**
 * Web service where flag items
 */
public class FlagWS {

	/**
	 * Send REST service call to /ws/flag that flag an item.
	 * 
	 * @param context
	 * @param iId
	 *            : item id
	 * @param iType
	 *            : flag type
	 * @param iDetail
	 *            : flag detail
	 * @return web service result
	 */
	public String request(Context context, String iId, String iType,
			String iDetail) {
		// Any exception, including a NullPointerException if AppConst.userState is unset, ends in
		// the null return.
		try {

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			parameters.add(new BasicNameValuePair("item_id", iId));
			parameters.add(new BasicNameValuePair("t", iType));
			parameters.add(new BasicNameValuePair("d", iDetail));

			// The user id is sent as text, e.g. 42 becomes "42".
			parameters.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/flag", parameters, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This null is returned only after an exception; callers must check for it.
		return null;
	}

}
