/*
 * Asks the remove_order_item web service to remove an item given by its product id, price and
 * qunit within the current cart session, and returns the raw response text, or null on any
 * exception.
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

public class RemoveOrderItemWS {

	public String request(Context c, String proId, String price, String qunit) {
		try {	

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			String sessionId = AppConst.userState.getSessionId();
			if (sessionId != null) {
				params.add(new BasicNameValuePair("session_id", sessionId));				
			}
			
			// The price and qunit go out under the same p and qu field names the add-to-cart
			// request uses; proId is already a String, so concatenating it with an empty string
			// changes nothing except that a null proId would be sent as the text null.
			params.add(new BasicNameValuePair("pro_id", "" + proId));
			params.add(new BasicNameValuePair("p", price));
			params.add(new BasicNameValuePair("qu", qunit));
			params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));			

			String json = UrlLinker.doPost(c, LesConst.WEB_SERVICE_ROOT + "/ws/remove_order_item", params, LesConst.UTF_8);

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
