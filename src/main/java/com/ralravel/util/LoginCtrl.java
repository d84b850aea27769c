/*
 * Posts URL-encoded form parameters with Apache HttpClient and returns the response body as a
 * string. getInstance lazily creates one shared instance under a lock. login keeps no state
 * between calls: each call builds its own client, applies the timeouts and shuts the client down
 * when done. On any exception it prints the trace, aborts the request and rethrows.
 */
package com.ralravel.util;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LoginCtrl {

    private LoginCtrl() throws Exception {
    }

    /**
     * Both timeouts are in milliseconds: 1 s to connect, and 5 s of inactivity while reading.
     */
    private static int connectTimeout = 1000;

    private static int readTimeout = 5000;

    private static LoginCtrl loginInstance = null;

    public static synchronized LoginCtrl getInstance() throws Exception {
        if (loginInstance == null) {
            loginInstance = new LoginCtrl();
        }
        return loginInstance;
    }

    public String login(String url, List<NameValuePair> parameters, String responseEncoding)
            throws Exception {
        String respStr;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        HttpEntity entity = null;
        try {
            // Without parameters no entity is set, so the POST is sent with an empty body.
            if (parameters != null && parameters.size() > 0) {
                httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
            }

            httpClient.getParams().setIntParameter("http.socket.timeout", readTimeout);// 读超时
            httpClient.getParams().setIntParameter("http.connection.timeout", connectTimeout);// 连接超时

            HttpResponse resp = httpClient.execute(httpPost);

            entity = resp.getEntity();

            // With a null encoding, EntityUtils uses the charset from the response's Content-Type
            // and falls back to ISO-8859-1.
            if (responseEncoding == null) {
                respStr = EntityUtils.toString(entity);
            } else {
                respStr = EntityUtils.toString(entity, responseEncoding);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            httpPost.abort();
            throw ex;
        } finally {
            if (entity != null) {
                entity.consumeContent();
            }
            httpClient.getConnectionManager().shutdown();
        }

        return respStr;
    }
}
