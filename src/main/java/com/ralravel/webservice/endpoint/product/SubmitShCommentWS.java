/*
 * Submits a new comment with text c on the item sh_id to the po_sh_comment path, along with the
 * Android source tag and the current user id, returning the string UrlLinker.doPost yields or null
 * after any exception.
 */
package com.ralravel.webservice.endpoint.product;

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

public class SubmitShCommentWS {
	public String request(Context context, String proId, String content) {

		try {
			List<NameValuePair> paras = new ArrayList<NameValuePair>();
			paras.add(new BasicNameValuePair("sh_id", proId));
			// content is sent as given; no trimming or length check happens before the post.
			paras.add(new BasicNameValuePair("c", content));
			paras.add(new BasicNameValuePair("app",
					LesConst.SOURCE_FROM_ANDROID));

			paras.add(new BasicNameValuePair("log_ui", String
					.valueOf(AppConst.userState.getUserId())));

			return UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT
					+ "/ws/po_sh_comment", paras, LesConst.UTF_8);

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
