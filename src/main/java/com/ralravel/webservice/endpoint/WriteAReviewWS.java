/*
 * Submits a review by posting form fields to the submit_review web service and hands back the raw
 * response text, or null when any exception is thrown. The rating, description and review type go
 * in as given, along with the shared user id and an app source marker.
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

public class WriteAReviewWS {
	
	public String request(Context c, long riId, String rate, String exp, String rt) {
		try {	

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 如果是评价商户, 需要传入 biz_id
			if (LesConst.REVIEW_TYPE_BIZ.equals(rt)) {
				// Only a business review carries biz_id, and it reuses riId, so with riId 7 and
				// the business type both biz_id and ri are sent as 7; calling equals on the
				// constant means a null rt simply skips this field.
				params.add(new BasicNameValuePair("biz_id", "" + riId));
			} 
			params.add(new BasicNameValuePair("ri", "" + riId));
			params.add(new BasicNameValuePair("r", rate));
			params.add(new BasicNameValuePair("d", exp));
			params.add(new BasicNameValuePair("rt", rt));
			params.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));		
			params.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));

			String json = UrlLinker.doPost(c, LesConst.WEB_SERVICE_ROOT + "/ws/submit_review", params, LesConst.UTF_8);

			return json;
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
