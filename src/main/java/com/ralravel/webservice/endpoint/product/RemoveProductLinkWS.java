/*
 * Asks the server to remove one outer link from a product. The product id and the link go out as
 * pro_id and outer_link, followed by the Android source marker and the current user id, posted as
 * UTF-8 to the del_product_link path. The reply string is returned as is, or null on any failure.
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
 * Remove product link service request
 */
public class RemoveProductLinkWS {

	/**
	 * Send REST service call to /ws/products/del_product_link that
	 * remove product link.
	 * @param context
	 * @return web service result
	 */
	public String request(Context context, String proId, String outerLink) {
		try {

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			parameters.add(new BasicNameValuePair("pro_id", proId));
			parameters.add(new BasicNameValuePair("outer_link", outerLink));
			parameters.add(new BasicNameValuePair("app",
					LesConst.SOURCE_FROM_ANDROID));
			// Depends on AppConst.userState being set; a missing state ends in the null return
			// below.
			parameters.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/products/del_product_link", parameters, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Common exit for every caught exception, so null means the request did not complete on
		// the client side.
		return null;
	}
	
}
