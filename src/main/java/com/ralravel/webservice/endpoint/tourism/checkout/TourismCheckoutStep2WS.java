/*
 * Submits the second checkout step. It sends the session id when present, the item ids, prices,
 * quantity units and quantities as caller-built strings, a delivery address id and the user id.
 * The response text is returned, or null after any exception.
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

public class TourismCheckoutStep2WS
{
	public String request(Context context, String proIds, String prices, String qunits, String quantities, long deliveryAddressId)
	{
		String result = null;
		
		try
		{
			List<NameValuePair> params;
			
			params = new ArrayList<NameValuePair>();
			
			String session_id = AppConst.userState.getSessionId();
			
			if(session_id != null)
				params.add(new BasicNameValuePair("session_id", session_id));
			
			// These four list fields are sent exactly as the caller formats them. This code does
			// no splitting or counting, so the caller must keep their entries aligned with one
			// another.
			params.add(new BasicNameValuePair("pro_ids", proIds));
			params.add(new BasicNameValuePair("prices", prices));
			params.add(new BasicNameValuePair("qunits", qunits));
			params.add(new BasicNameValuePair("quantities", quantities));
            // deliveryAddressId is a long turned into text by concatenation, so 15 becomes "15".
            params.add(new BasicNameValuePair("delivery_address_id", deliveryAddressId + ""));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			
			result = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/tourism/t_chk_step2", params, LesConst.UTF_8);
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
