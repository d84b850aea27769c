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
 * Web service where publish my product
 */
public class PublishProductWS {

	/**
	 * Send REST service call to /ws/products/publish_product that
	 * publish the given product.
	 * 
	 * @param context
	 * @param pId
	 *            : product id
	 * @return web service result
	 */
	public String request(Context context, String pId) {
		// Any exception, including a NullPointerException if AppConst.userState is unset, ends in
		// the null return.
		try {

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			parameters.add(new BasicNameValuePair("item_id", pId));
			parameters.add(new BasicNameValuePair("app",
					LesConst.SOURCE_FROM_ANDROID));
			parameters.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/products/publish_product", parameters,
					LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Must stay after the narrower catches, or Java rejects the file.
			e.printStackTrace();
		}
		// Null here means the call threw; callers must check for it.
		return null;
	}

}
