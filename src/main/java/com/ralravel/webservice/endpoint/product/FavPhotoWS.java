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

/**
 * Web service that set favorite photo for product photos
 */
public class FavPhotoWS {

	/**
	 * Send REST service call to /ws/fphoto that favorite
	 * photo for product.
	 * 
	 * @param context
	 * @param pFromUrl
	 *            : photo url
	 * @return web service result
	 */
	public String request(Context context, String pFromUrl) {
		// Any exception, including a NullPointerException if AppConst.userState is unset, ends in
		// the null return.
		try {

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			parameters.add(new BasicNameValuePair("photo_url",
					pFromUrl));
			parameters.add(new BasicNameValuePair("log_ui", AppConst.userState
					.getUserId() + ""));
			return UrlLinker.doPost(context,
					LesConst.WEB_SERVICE_ROOT + "/ws/fphoto", parameters,
					LesConst.UTF_8);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Must stay after the narrower catches, or Java rejects the file.
			e.printStackTrace();
		}
		// This null is returned only after an exception; callers must check for it.
		return null;
	}

}
