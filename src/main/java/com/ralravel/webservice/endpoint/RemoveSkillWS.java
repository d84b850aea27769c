/*
 * Asks the minus_skill path to drop a skill and returns the response text from UrlLinker.doPost,
 * or null if anything throws.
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

public class RemoveSkillWS {
	public String request(Context context, String userId, String skill) {

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Only null is tested here, and the add below belongs to this if. An empty userId
			// still produces a "user_id" pair.
			if (userId != null)

				nameValuePairs.add(new BasicNameValuePair("user_id",
						userId));

			// The skill pair is always added, even when skill is null. The session user follows as
			// "log_ui".
			nameValuePairs.add(new BasicNameValuePair("skill", skill));
			nameValuePairs.add(new BasicNameValuePair("log_ui", String
					.valueOf(AppConst.userState.getUserId())));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/minus_skill", nameValuePairs, LesConst.UTF_8);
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
