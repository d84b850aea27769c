/*
 * Stand-in for the Sina Weibo SDK open API model (com.sina.weibo.sdk.openapi.models): a user read from
 * the JSON text of a user look-up; id is its "id", toString gives the JSON text back.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String id;
	private String json;

	public static User parse(String jsonString) {
		try {
			User user = new User();
			user.id = new JSONObject(jsonString).getString("id");
			user.json = jsonString;
			return user;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return json;
	}
}
