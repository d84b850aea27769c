/*
 * Sends HTTP requests and returns response bodies as strings. doPost posts a UTF-8 form through an
 * Apache HttpClient and can attach saved login credentials. connect does a plain GET through
 * HttpURLConnection, and readUrlPageTitle uses it to pull a page's title. Both request methods
 * read the shared static timeouts, so changing them affects every later call.
 */
package com.ralravel.util;

import android.content.Context;

import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UrlLinker {

	/**
	 * Timeouts in milliseconds (100 seconds); they are public and mutable, and doPost and connect
	 * read them at request time.
	 */
	public static int connectTimeout = 100000;
	public static int readTimeout = 100000;

	/**
	 * 基于apache的基本POST请求，ctx 不为空时附带已保存的登录信息；
	 * resEncode 为空时按默认编码读取响应
	 */
	public static String doPost(Context ctx, String url, List<NameValuePair> params, String resEncode) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		HttpEntity entity = null;
		try {
			// ctx is only checked for null. The saved login file is split on LesConst.OBJECT_SP
			// into user name and password, and each part is decoded. The pair is added as
			// cookie_un and cookie_up only when both are non-empty, and goes into the caller's
			// list, which is created if params is null.
			if (ctx != null) {
				String cookieUN = "";
				String cookiePass = "";
				String logUi = LesDealer.readTxtFile("log_ui.ralravel.ini");
				if (!LesDealer.isNullOrEmpty(logUi)) {
					String[] uArr = logUi.split(LesConst.OBJECT_SP);
					cookieUN = LesDealer.decodeUTF8(uArr[0], "");
					if (uArr.length > 1) {
						cookiePass = LesDealer.decodeUTF8(uArr[1], "");
					}
				}

				if (!LesDealer.isNullOrEmpty(cookieUN) && !LesDealer.isNullOrEmpty(cookiePass)) {
					if (params == null) {
						params = new ArrayList<>();
					}
					params.add(new BasicNameValuePair("cookie_un", cookieUN));
					params.add(new BasicNameValuePair("cookie_up", cookiePass));
				}
			}

			// A null or empty list sets no entity, so the POST is sent without a body.
			if (params != null && params.size() > 0)
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			client.getParams().setIntParameter("http.socket.timeout", readTimeout);
			client.getParams().setIntParameter("http.connection.timeout", connectTimeout);
			HttpResponse response = client.execute(post);
			entity = response.getEntity();
			return resEncode == null ? EntityUtils.toString(entity) : EntityUtils.toString(entity, resEncode);
		} catch (Exception e) {
			e.printStackTrace();
			post.abort();
			throw e;
		} finally {
			if (entity != null)
				entity.consumeContent();
			client.getConnectionManager().shutdown();
		}
	}

	/** 连接远程url并返回结果 */
	public static String connect(String urlStr) {
		BufferedReader reader = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.connect();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder buffer = new StringBuilder();
			String line = "";
			// readLine strips line terminators and the lines are joined without a separator, so
			// the returned body has no line breaks; the stream is decoded with the platform
			// default charset.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			try {
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	public static String readUrlPageTitle(String urlStr) {
		String s = "";
		String web = connect(urlStr);
		if (!LesDealer.isNullOrEmpty(web)) {
			Pattern p = Pattern.compile("<\\s*?title\\s*?>([\\s\\S]*?)</\\s*?title\\s*?>", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(web);
			// The loop keeps the last match, so a page with several title elements returns the
			// final one; an unreachable page or no match gives an empty string.
			while (m.find()) {
				s = m.group(1);
			}
		}
		return s;
	}

	/**
	 * Prints connect's result for a fixed URL; a failed request prints an empty line because
	 * connect returns an empty string instead of throwing.
	 */
	public static void main(String[] args) {
		try {
			String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET&grant_type=authorization_code&code=YOUR_AUTH_CODE";
			System.out.println(UrlLinker.connect(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
