/*
 * Requests the dis_by_interest listing from the web service and returns the response text. An
 * optional interest filter and the s and l values are sent along with the current user's id as
 * UTF-8 form pairs through UrlLinker.doPost. Exceptions are printed and the method returns null.
 */
package com.ralravel.webservice.endpoint;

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

public class DiscoverWS {
	
	public String request(Context context, String interest, long s, int l) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// The interest pair is left out whenever LesDealer.isNullOrEmpty reports it as null or
			// empty, so the request then carries only s, l and log_ui.
			if(!LesDealer.isNullOrEmpty(interest)) {
				params.add(new BasicNameValuePair("interest", interest));
			}
			// Both numbers are sent as decimal text: s = 20 and l = 10 become "20" and "10".
			params.add(new BasicNameValuePair("s", "" +s));
			params.add(new BasicNameValuePair("l", "" +l));
			params.add(new BasicNameValuePair("log_ui", "" +AppConst.userState.getUserId()));
			
			String xmlStr = UrlLinker.doPost(context, 
					LesConst.WEB_SERVICE_ROOT +"/ws/dis_by_interest", params, LesConst.UTF_8);
			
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
