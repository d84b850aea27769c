/*
 * Builds a form parameter list from seven product fields, a source marker and the current user id,
 * and posts it through UrlLinker.doPost to the products create path under the web service root,
 * encoded as UTF-8. The server's reply string comes back unchanged. Any exception is printed and
 * turned into a null return, so callers must check for null before reading the result.
 */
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
 * Web service where create a product
 */
public class CreateProductWS {

	/**
	 * Send REST service call to /ws/products/create that create a product.
	 * 
	 * @param context
	 * @return web service result
	 */
	public String request(Context context, String proGroup, String proType,
			String proCityId, String proCountyId, String proAddress1,
			String proAddress2, String proZipCode) {
		try {

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			parameters.add(new BasicNameValuePair("group_id", proGroup));
			parameters.add(new BasicNameValuePair("type_id", proType));
			parameters.add(new BasicNameValuePair("city_id", proCityId));
			parameters.add(new BasicNameValuePair("county_id", proCountyId));
			parameters.add(new BasicNameValuePair("address1", proAddress1));
			parameters.add(new BasicNameValuePair("address2", proAddress2));
			parameters.add(new BasicNameValuePair("zip", proZipCode));

			// The app marker and log_ui go after the product fields. log_ui reads the shared
			// AppConst.userState, so a user state must be set before this call; otherwise the
			// dereference throws and the method returns null.
			parameters.add(new BasicNameValuePair("app",
					LesConst.SOURCE_FROM_ANDROID));
			parameters.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/products/create", parameters, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after a catch block ran.
		return null;
	}

}
