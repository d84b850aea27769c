/*
 * Posts a tourism order for checkout. It sends the session id when one is stored, a payment id,
 * the tourism item id, a bookings string, a note, the payment way and the user id. The server's
 * reply text is returned unparsed, or null if any exception occurs.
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

public class TourismCheckoutWS
{
	public String request(Context context, String paymentId, String tourismId, String bookings, String note, String payWay)
	{
		String result = null;		
		
		try
		{
			List<NameValuePair> params;
	
			params = new ArrayList<NameValuePair>();
			
			String session_id = AppConst.userState.getSessionId();
			
			// As in the step requests, a missing session id means the field is omitted from the
			// form.
			if(session_id != null)
				params.add(new BasicNameValuePair("session_id", session_id));
			
			params.add(new BasicNameValuePair("payment_id", paymentId));
			params.add(new BasicNameValuePair("tourism_id", tourismId));
			// bookings is a single string built by the caller, and its format is not checked here.
			params.add(new BasicNameValuePair("bookings", bookings));
			params.add(new BasicNameValuePair("note", note));
			params.add(new BasicNameValuePair("pay_way", payWay));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
	
			result = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/tourism/t_chk", params, LesConst.UTF_8);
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
