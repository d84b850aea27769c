/*
 * Sends a user id, start and length values and the logged-in user id as a POST to the thumb_user
 * service under LesConst.WEB_SERVICE_ROOT, and returns UrlLinker.doPost's String, or null after
 * any exception.
 */
package com.ralravel.webservice.endpoint.user;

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

public class ShowUserThumbWS {

	public String request(Context context, String userId, int start, int length) {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			// Unlike ShowUserPhotosWS, uid is added even when userId is null, passing the null
			// value straight into the pair.
			paramList.add(new BasicNameValuePair("uid", userId));
			paramList.add(new BasicNameValuePair("s", start + ""));
			paramList.add(new BasicNameValuePair("l", length + ""));
			paramList.add(new BasicNameValuePair("log_ui", ""
					+ AppConst.userState.getUserId()));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/thumb_user", paramList, LesConst.UTF_8);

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
