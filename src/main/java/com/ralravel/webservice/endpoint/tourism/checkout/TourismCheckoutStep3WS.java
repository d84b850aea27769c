/*
 * Submits the third checkout step with delivery and payment details: the address parts, consignee,
 * phone, delivery way and time, payment way, a note, a payment id and a delivery address id. It
 * also sends the session id when present and the user id. Every value is a caller-supplied string
 * sent unchanged, and the response text is returned, or null if any exception is thrown.
 */
package com.ralravel.webservice.endpoint.tourism.checkout;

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

public class TourismCheckoutStep3WS
{
	public String request(Context context, String province, String city, String county, String consignee, String phone, String deliverWay, String payWay, String deliverTime, String address, String deliveryAddressId, String note, String paymentId)
	{
		String result = null;						
		
		try
		{
			List<NameValuePair> params;
			
			params = new ArrayList<NameValuePair>();
			
			String session_id = AppConst.userState.getSessionId();
			
			if(session_id != null)
				params.add(new BasicNameValuePair("session_id", session_id));

			params.add(new BasicNameValuePair("province", province));
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("county", county));
			params.add(new BasicNameValuePair("consignee", consignee));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("deliver_way", deliverWay));
			params.add(new BasicNameValuePair("pay_way", payWay));
			params.add(new BasicNameValuePair("deliver_time", deliverTime));
			params.add(new BasicNameValuePair("address", address));
			// In step 2 the address id arrives as a long; here it is already a string, so no
			// conversion happens.
			params.add(new BasicNameValuePair("delivery_address_id", deliveryAddressId));
			params.add(new BasicNameValuePair("note", note));
			// The final checkout request and both payment-notice requests send this id under the
			// same payment_id name.
			params.add(new BasicNameValuePair("payment_id", paymentId));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			
			result = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/tourism/t_chk_step3", params, LesConst.UTF_8);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
