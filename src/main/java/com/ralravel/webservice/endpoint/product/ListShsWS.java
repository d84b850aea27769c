/*
 * Posts a paged listing query to the lst_shs path under LesConst.WEB_SERVICE_ROOT and returns the
 * string UrlLinker.doPost produces. The k and type pairs are sent only for non-null arguments,
 * while s, l and log_ui always are.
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

public class ListShsWS {

	public String request(Context context, String query, String tagIO, int start, int limit) {
		
		try {
			List<NameValuePair> paras = new ArrayList<NameValuePair>();
			if(query != null) {
				paras.add(new BasicNameValuePair("k", query));
			}
			if(tagIO != null) {
				paras.add(new BasicNameValuePair("type", tagIO));
			}
			
			paras.add(new BasicNameValuePair("s", String.valueOf(start)));
			paras.add(new BasicNameValuePair("l", String.valueOf(limit)));
			
			// log_ui is read at call time, so a null AppConst.userState throws here and ends in
			// the null return below.
			paras.add(new BasicNameValuePair("log_ui", String.valueOf(AppConst.userState.getUserId())));
			
			
			return UrlLinker.doPost(context,
					LesConst.WEB_SERVICE_ROOT + "/ws/lst_shs",
					paras, LesConst.UTF_8);
			
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
