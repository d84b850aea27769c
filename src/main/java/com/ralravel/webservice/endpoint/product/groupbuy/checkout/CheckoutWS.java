/*
 * Checks out a group-buy product by posting its id, price, addresses and payment id with the
 * current user id to the gb_chk service. The session id is added first when present. Returns the
 * response string, or null after any exception.
 */
package com.ralravel.webservice.endpoint.product.groupbuy.checkout;

import android.content.Context;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class CheckoutWS {
	/**
	 * addresses and payment_id are forwarded as opaque strings, and this method does not split or
	 * check them, so any combined format must already be built by the caller.
	 */
	public String request(Context context, String pro_id, String price,
			String addresses, String payment_id) {
		String result = null;
		try {
			List<NameValuePair> para = new ArrayList<NameValuePair>();
			
			// The session id is read from the shared AppConst.userState at call time, so it
			// reflects whichever login is current when checkout runs.
			String sessionId = AppConst.userState.getSessionId();
			if (sessionId != null) {
				para.add(new BasicNameValuePair("session_id", sessionId));
			}

			para.add(new BasicNameValuePair("pro_id", pro_id));

			para.add(new BasicNameValuePair("price", price));

			para.add(new BasicNameValuePair("addresses", addresses));

			para.add(new BasicNameValuePair("payment_id", payment_id));

			para.add(new BasicNameValuePair("log_ui",
					"" + AppConst.userState.getUserId()));

			result = com.ralravel.util.UrlLinker.doPost(context,
					LesConst.WEB_SERVICE_ROOT + "/ws/gb_chk", para,
					LesConst.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
