/*
 * Asks the server to delete a whole tourism item. The id arrives as proId but is posted under the
 * item_id key, together with the app marker and user id, to the _del_tourism endpoint. Returns the
 * reply text, or null when any exception is caught.
 */
package com.ralravel.webservice.endpoint.tourism;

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

public class RemoveTourismWS {
	
	public String request(Context context, String proId) {
		try {
			List<NameValuePair> inputs = new ArrayList<NameValuePair>();
			inputs.add(new BasicNameValuePair(
					"item_id", proId));
			inputs.add(new BasicNameValuePair(
					"app", LesConst.SOURCE_FROM_ANDROID));
			inputs.add(new BasicNameValuePair(
					"log_ui", String.valueOf(AppConst.userState.getUserId())));
			
			// doPost can raise IOException and XmlPullParserException, since Java would reject
			// those catches otherwise; all three catches print and fall through to return null.
			return UrlLinker.doPost(
					context,
					LesConst.WEB_SERVICE_ROOT
					+ "/ws/tourism/_del_tourism",
					inputs, LesConst.UTF_8);
			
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
