/*
 * Sends one profession for a user to the plus_prof path and returns the response text. It builds
 * the form pairs, posts them through UrlLinker.doPost in UTF-8 and returns the body unchanged.
 * Every caught exception is printed and turned into a null result.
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

public class AddProfessionWS {
	
	public String request(Context context, String userId, String profession, int update) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// When userId is null, the current user's id from AppConst.userState is sent instead,
			// so user_id is always present in the request.
			if(userId == null) {
				params.add(new BasicNameValuePair("user_id", "" +AppConst.userState.getUserId()));
			} else {
				params.add(new BasicNameValuePair("user_id", userId));
			}
			params.add(new BasicNameValuePair("profession", profession));
			// The int flag is sent as its decimal text, so an update of 1 goes out as "1".
			params.add(new BasicNameValuePair("update", "" +update));
			
			String xmlStr = UrlLinker.doPost(context, 
					LesConst.WEB_SERVICE_ROOT +"/ws/plus_prof", params, LesConst.UTF_8);
			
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
