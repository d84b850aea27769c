/*
 * Submits a verification description for the current user to the add_user_verify service, posting
 * v_desc, the platform value AppConst.T_ANDROID and log_ui. Returns the response text, or null on
 * failure.
 */
package com.ralravel.webservice.endpoint.profile;

import android.content.Context;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class AddUserVerifyWS {
	public String request(Context context, String v_desc) {
		
		String result = null;

		try {
			List<NameValuePair> para = new ArrayList<NameValuePair>();

			para.add(new BasicNameValuePair("v_desc", v_desc));

			// The app field here uses AppConst.T_ANDROID, whereas the product endpoints use
			// LesConst.SOURCE_FROM_ANDROID.
			para.add(new BasicNameValuePair("app", AppConst.T_ANDROID));

			para.add(new BasicNameValuePair("log_ui",
					"" + AppConst.userState.getUserId()));

			result = com.ralravel.util.UrlLinker.doPost(context,
					LesConst.WEB_SERVICE_ROOT + "/ws/add_user_verify", para,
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
