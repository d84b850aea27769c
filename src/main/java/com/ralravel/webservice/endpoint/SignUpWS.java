/*
 * Builds a registration request from account details plus optional social-login fields and sends
 * it to the signup path. Returns the response text, or null on any exception.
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

public class SignUpWS {

	public String request(Context context, String realName, String email,
			String password, String snsType, String openId, String nickname,
			String additionalInfo) {
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The email argument is what goes out under "uname". These three pairs are added even
			// when a value is null.
			nameValuePairs.add(new BasicNameValuePair("uname", email));
			nameValuePairs.add(new BasicNameValuePair("rname", realName));
			nameValuePairs.add(new BasicNameValuePair("pass", password));

			// Each social field is sent only when non-null and non-empty, so a plain email signup
			// sends none of them. A signup with snsType and openId but no nickname sends just
			// those two.
			if (!LesDealer.isNullOrEmpty(snsType))
				nameValuePairs.add(new BasicNameValuePair("sns_type", snsType));

			if (!LesDealer.isNullOrEmpty(openId))
				nameValuePairs.add(new BasicNameValuePair("open_id", openId));

			if (!LesDealer.isNullOrEmpty(nickname))
				nameValuePairs.add(new BasicNameValuePair("nickname", nickname));

			if (!LesDealer.isNullOrEmpty(additionalInfo))
				nameValuePairs.add(new BasicNameValuePair("additional_info",
						additionalInfo));

			// "app" always carries AppConst.T_ANDROID, whatever the other inputs.
			nameValuePairs
					.add(new BasicNameValuePair("app", AppConst.T_ANDROID));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/signup", nameValuePairs, LesConst.UTF_8);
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
