/*
 * Submits order details to the chk_step3 web service: address fields, consignee, phone, delivery
 * and payment choices, delivery time, note and payment id, plus the cart session id when one
 * exists and the user id. The response text comes back as doPost returned it, or null if any
 * exception is caught and printed.
 */
package com.ralravel.webservice.endpoint.checkout;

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

public class CheckoutStep3WS {

	/**
	 * Every String argument is posted as given under its own field name; deliveryAddressId is
	 * already text here, while the step-two request takes it as a long.
	 */
	public String request(
			Context c, String province, String city, String county,
			String consignee, String phone, String deliverWay, String payWay, String deliverTime, 
			String address, String deliveryAddressId, String note, String payment_id) {
		try {	

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String sessionId = AppConst.userState.getSessionId();
			// A missing session id means the field is omitted rather than sent empty.
			if (sessionId != null) {
				params.add(new BasicNameValuePair("session_id", sessionId));				
			}

			params.add(new BasicNameValuePair("province", province));
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("county", county));
			params.add(new BasicNameValuePair("consignee", consignee));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("deliver_way", deliverWay));
			params.add(new BasicNameValuePair("pay_way", payWay));
			params.add(new BasicNameValuePair("deliver_time", deliverTime));
			params.add(new BasicNameValuePair("address", address));
			params.add(new BasicNameValuePair("delivery_address_id", deliveryAddressId));
			params.add(new BasicNameValuePair("note", note));
			params.add(new BasicNameValuePair("payment_id", payment_id));
			params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));

			String json = UrlLinker.doPost(c, LesConst.WEB_SERVICE_ROOT + "/ws/chk_step3", params, LesConst.UTF_8);

			return json;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
