/*
 * Sends login credentials to the login path and returns the response text. Unlike the other
 * endpoint classes, it posts through LoginCtrl.login instead of UrlLinker.doPost and needs no
 * Context. The name, pass and a platform constant go out as UTF-8 form pairs. Exceptions are
 * printed and produce null.
 */
package com.ralravel.webservice.endpoint;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.util.LoginCtrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class LoginWS {
	
	public String request(String email, String pass) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("name", email));
			params.add(new BasicNameValuePair("pass", pass));
			params.add(new BasicNameValuePair("t", AppConst.T_ANDROID));
			
			// The post goes through the LoginCtrl instance from getInstance, not through
			// UrlLinker, so any session handling belongs to LoginCtrl.
			LoginCtrl loginCtrl = LoginCtrl.getInstance();
			String xmlStr = loginCtrl.login(LesConst.WEB_SERVICE_ROOT +"/ws/login", params, 
					LesConst.UTF_8);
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
