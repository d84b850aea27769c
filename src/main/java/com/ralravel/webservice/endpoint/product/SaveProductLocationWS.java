/*
 * Posts a product's location to save_product_location. The location is made of city and county
 * ids, a zip code and two address lines, and the app source and current user id are added. request
 * returns the service's reply text, or null after printing any exception it catches.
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

public class SaveProductLocationWS {

	/**
	 * All six values are strings and go into the request unchanged, in the order listed. This
	 * method does not check zip format or whether the ids match each other, so that is left to the
	 * caller and the service.
	 */
	public String request(Context context, String proId, String cityId, String countyId, String zip, String address1, String address2) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("pro_id", proId));
			params.add(new BasicNameValuePair("city_id", cityId));
			params.add(new BasicNameValuePair("county_id", countyId));
			params.add(new BasicNameValuePair("zip", zip));
			params.add(new BasicNameValuePair("address1", address1));
			params.add(new BasicNameValuePair("address2", address2));
			params.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
			params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/products/save_product_location", params, LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Null here covers every failure: network, parse and runtime errors alike.
		return null;
	}
}
