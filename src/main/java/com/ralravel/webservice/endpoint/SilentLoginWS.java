/*
 * Sends a user name, password and platform marker to the slogin path through LoginCtrl instead of
 * UrlLinker. Returns that call's result, or null if any exception is caught.
 */
package com.ralravel.webservice.endpoint;

import android.content.Context;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.util.LoginCtrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class SilentLoginWS {
	public String request(Context context, String userName, String password) {

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("name", userName));
			nameValuePairs.add(new BasicNameValuePair("pass", password));
			nameValuePairs.add(new BasicNameValuePair("t", AppConst.T_ANDROID));

			// login receives only the URL, the pairs and the charset. No Context and no "log_ui"
			// pair are passed here.
			LoginCtrl loginCtrl = LoginCtrl.getInstance();
			return loginCtrl.login(LesConst.WEB_SERVICE_ROOT + "/ws/slogin",
					nameValuePairs, LesConst.UTF_8);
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
