/*
 * Posts a photo URL and the current user's id to the fphoto path of the web service. It returns
 * the raw reply text, or null if anything throws.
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

public class FavPhotoWS {
    public FavPhotoWS() {
        super();
    }

    /**
     * Unlike most calls in this package, no app source field is sent. Only photo_url and log_ui go
     * into the UTF-8 form body.
     */
    public String request(Context context, String photoUrl) {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("photo_url", photoUrl));
            nameValuePairs.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));


            String responseText = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/fphoto", nameValuePairs, LesConst.UTF_8);

            return responseText;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (XmlPullParserException ppe) {
            ppe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
