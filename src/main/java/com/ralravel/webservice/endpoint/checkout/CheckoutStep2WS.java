/*
 * Posts the chosen products to the chk_step2 web service as the proIds, prices, qunits and
 * quantities strings, along with a delivery address id, the cart session id when one exists and
 * the user id. It returns the raw response text, or null on any exception.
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

public class CheckoutStep2WS {

	public String request(Context c, String proIds, String prices, String qunits, String quantities, long deliveryAddressId) {
		try {	

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			String sessionId = AppConst.userState.getSessionId();
			if (sessionId != null) {
				params.add(new BasicNameValuePair("session_id", sessionId));				
			}
			
			params.add(new BasicNameValuePair("pro_ids", proIds));
			params.add(new BasicNameValuePair("prices", prices));
			params.add(new BasicNameValuePair("qunits", qunits));
			params.add(new BasicNameValuePair("quantities", quantities));
			// The long address id becomes decimal text by concatenation, so an id of 0 is sent as
			// 0 rather than left out.
			params.add(new BasicNameValuePair("delivery_address_id", "" + deliveryAddressId));
			params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));
			
			String json = UrlLinker.doPost(c, LesConst.WEB_SERVICE_ROOT + "/ws/chk_step2", params, LesConst.UTF_8);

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
