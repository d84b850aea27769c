/*
 * Adds one item to the server-side cart, first making sure a session id exists. When
 * AppConst.userState holds none, one is generated and stored there, so later cart and checkout
 * requests read and send the same id. The response text is returned, or null if anything throws.
 */
package com.ralravel.webservice.endpoint.tourism.buy;

import android.content.Context;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class AddTourismToCartWS
{
	public String request(Context context, String proId, String price, String qunit, String quantity)
	{
		String result = null;
		
		try
		{
			String session_id = AppConst.userState.getSessionId();
			
			//如果还没有session_id,就生成一个
			if(session_id == null)
			{
				// The generated id is stored before the post, so it is kept even if the request
				// then fails, and a retry reuses it.
				session_id = LesDealer.getSessionId();
				
				AppConst.userState.setSessionId(session_id);
			}				
			
			List<NameValuePair> params;
			
			params = new ArrayList<NameValuePair>();
			
			// session_id cannot be null at this point, so unlike the other cart and checkout
			// requests this field is always sent.
			params.add(new BasicNameValuePair("session_id", session_id));
			params.add(new BasicNameValuePair("item_id", proId));
			params.add(new BasicNameValuePair("p", price));
			params.add(new BasicNameValuePair("qu", qunit));
			params.add(new BasicNameValuePair("q", quantity));
			// Here the s field carries AppConst.T_ANDROID, not a start row as in the list
			// requests.
			params.add(new BasicNameValuePair("s", AppConst.T_ANDROID));
			params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
			
			result = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/add_tourism_to_cart", params, LesConst.UTF_8);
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
