/*
 * Requests a user's connections from the uconns path and returns the response text, or null on any
 * exception.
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

// client gets user connections
public class ShowUserConnectionsWS {
	public String request(Context context, String userId, int length) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// With a null userId no "uid" pair is sent, and only the viewing user goes out as
			// "log_ui".
			if (userId != null)
				nameValuePairs.add(new BasicNameValuePair("uid", userId));

			// length is sent as decimal text under "l"; for example, 25 becomes "25".
			nameValuePairs.add(new BasicNameValuePair("l", String
					.valueOf(length)));

			nameValuePairs.add(new BasicNameValuePair("log_ui", String
					.valueOf(AppConst.userState.getUserId())));
			
			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/uconns", nameValuePairs,
					LesConst.UTF_8);
		} catch (IOException e) {
			// The more specific catches must stay above the general Exception catch, or the code
			// does not compile.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
