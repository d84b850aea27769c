package com.ralravel;

import android.content.Context;

import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.webservice.endpoint.SignUpWS;
import com.ralravel.webservice.endpoint.product.CreateProductWS;
import com.ralravel.webservice.endpoint.product.PublishProductWS;
import com.ralravel.webservice.endpoint.product.SaveProductPriceWS;
import com.ralravel.webservice.endpoint.product.SaveProductTitleWS;

import org.json.JSONObject;

/** Plays the farmer's side through the app's own service calls, so that the stand-in holds what a farmer made. */
public class Farmer {
	private final Context context;

	/** Signs a new farmer up and keeps the login the way SignUpByEmailActivity saves it. */
	public Farmer(Context context, String email) throws Exception {
		this.context = context;
		// AppTest.server() is touched before the first service call that follows.
		AppTest.server();
		String res = new SignUpWS().request(context, "农夫", email, "secret1", null, null, null, null);
		// A refused sign-up fails here with the whole reply as the message, rather than later as a
		// missing login.
		if (!"Success".equals(new JSONObject(res).getString("successFlag"))) {
			throw new IllegalStateException(res);
		}
		// The password must match the one signed up with above. FarmerProductsTest.upload posts
		// the same "secret1" as cookie_up.
		LesDealer.saveFile("log_ui.ralravel.ini", LesDealer.encodeUTF8(email) + LesConst.OBJECT_SP + LesDealer.encodeUTF8("secret1"));
	}

	/** Creates, names, prices and publishes a product; returns its id. */
	public String publishProduct(String title, String price) throws Exception {
		// The second argument is the type id, as in FarmerProductsTest.draft. The list test
		// expects this product's type to show as 果蔬.
		String id = new JSONObject(new CreateProductWS().request(context, "0", "1", "11", "111", "文一路1号", "", "310000"))
				.getString("item_id");
		// Only the create reply is read. The replies of the three calls below are not looked at.
		new SaveProductTitleWS().request(context, id, title);
		new SaveProductPriceWS().request(context, id, price, "斤");
		new PublishProductWS().request(context, id);
		return id;
	}
}
