/*
 * Requests the g_cities list for one province id from the web service and returns the response
 * text. The province id and the current user's id are posted as UTF-8 form pairs through
 * UrlLinker.doPost. If anything throws, the method returns null.
 */
package com.ralravel.webservice.endpoint;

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

public class GlobalCitiesWS {
	
	public String request(Context context, String provId) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// provId is sent as given, with no null or empty check in this method.
			params.add(new BasicNameValuePair("prov_id", provId));
			params.add(new BasicNameValuePair("log_ui", "" +AppConst.userState.getUserId()));
			
			String xmlStr = UrlLinker.doPost(context, 
					LesConst.WEB_SERVICE_ROOT +"/ws/g_cities", params, LesConst.UTF_8);
			
			return xmlStr;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
