/*
 * Posts an item id with the app source and the current user id to the tourism publish_tourism
 * path. It returns the server's reply text, or null if building or sending the request throws.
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

public class PublishTourismWS {
    public PublishTourismWS() {
        super();
    }

    /**
     * Only the path differs from the manage calls. The reply text is passed back unparsed, so
     * callers have to interpret it themselves.
     */
    public String request(Context context, String proId) {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("item_id", proId));
            nameValuePairs.add(new BasicNameValuePair("app", LesConst.SOURCE_FROM_ANDROID));
            nameValuePairs.add(new BasicNameValuePair("log_ui", "" + AppConst.userState.getUserId()));


            String responseText = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/tourism/publish_tourism", nameValuePairs, LesConst.UTF_8);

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
