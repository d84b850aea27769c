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
 * Web service where get products properties
 */
public class ListProductPropertiesWS {

	/**
	 * Send REST service call to /ws/products/_lst_properties
	 * that get products properties.
	 * 
	 * @param context
	 * @param pStart
	 *            : start position
	 * @param pLimit
	 *            : number of rows
	 * @return web service result
	 */
	public String request(Context context, int pStart, int pLimit) {
		// Any exception, including a NullPointerException if AppConst.userState is unset, ends in
		// the null return.
		try {

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			// Paging values go as decimal text: start 0 and limit 15 send s="0" and l="15";
			// neither is range-checked here.
			parameters.add(new BasicNameValuePair("s", pStart + ""));
			parameters.add(new BasicNameValuePair("l", pLimit + ""));

			parameters.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			
			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/products/_lst_properties", parameters,
					LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null here means the call threw; callers must check for it.
		return null;
	}
}
