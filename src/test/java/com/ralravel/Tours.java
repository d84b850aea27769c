package com.ralravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.util.MessageHelper;
import com.ralravel.webservice.endpoint.tourism.CreateTourismWS;
import com.ralravel.webservice.endpoint.tourism.PublishTourismWS;
import com.ralravel.webservice.endpoint.tourism.SaveTourismActivityPriceWS;
import com.ralravel.webservice.endpoint.tourism.SaveTourismLocationWS;
import com.ralravel.webservice.endpoint.tourism.SaveTourismSummaryWS;
import com.ralravel.webservice.endpoint.tourism.SaveTourismTitleWS;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tourism tests share: a farmer who makes tours through the app's own calls, and driving the screens. */
class Tours {
	/** A 1x1 PNG. */
	private static final byte[] PNG = java.util.Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** Signs a farmer up, logged in with a photo and a phone as the app keeps a person who completed the profile. */
	static long farmer(String email) throws Exception {
		new Farmer(RuntimeEnvironment.getApplication(), email);
		long id = AppTest.server().store.users.get(email).id;
		AppConst.userState.setLoggedIn(true, id, email, "", LesConst.YES, "13800000000");
		return id;
	}

	/** Makes a tour with everything a tour needs and publishes it, through the app's calls; returns its id. */
	static String publish(String title, String group, String type, String city, String price) throws Exception {
		String id = complete(title, group, type, city, price);
		// A tour missing any part complete() gives would fail here rather than later in a screen.
		assertEquals("Success", new JSONObject(new PublishTourismWS().request(RuntimeEnvironment.getApplication(), id)).getString("successFlag"));
		return id;
	}

	/** Makes a tour with everything a tour needs, through the app's calls; returns its id. */
	static String complete(String title, String group, String type, String city, String price) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The new tour's id is the "item_id" of the answer.
		String id = new JSONObject(new CreateTourismWS().request(c, group, type, city)).getString("item_id");
		new SaveTourismTitleWS().request(c, id, title);
		new SaveTourismSummaryWS().request(c, id, title + "，山清水秀");
		new SaveTourismLocationWS().request(c, id, city, "0", "村口1号", "", "310000");
		// type and price go into the JSON unescaped, so they must hold no double quote.
		new SaveTourismActivityPriceWS().request(c, id, "{\"type_id\":\"" + type + "\",\"code\":\"0\",\"price\":\"" + price + "\",\"desc\":\"门票\"}", null);
		Map<String, String> params = new HashMap<>();
		params.put("pro_id", id);
		// userState must already hold the farmer, as farmer() leaves it; the upload names that
		// user.
		params.put("cookie_un", AppTest.server().store.userById(AppConst.userState.getUserId()).name);
		params.put("cookie_up", "secret1");
		new MessageHelper(c).sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/tourism/upl_photos",
				Collections.singletonList(png("upload", id + ".png")), params, new ArrayList<String>());
		return id;
	}

	/** A small picture on the external storage, where the app's pickers look. */
	static File png(String dir, String name) throws Exception {
		File d = new File(Environment.getExternalStorageDirectory(), dir);
		// The result is ignored; a folder that already exists is fine.
		d.mkdirs();
		File f = new File(d, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(PNG);
		}
		return f;
	}

	/** Waits for the spinner's choices and picks the one shown as the given text. */
	static void pick(Activity a, int id, String choice) {
		Spinner s = a.findViewById(id);
		// A later fill of the choices can reset the selection, so it is set up to 5 times, each
		// followed by 300 ms of running the looper before it is checked.
		for (int i = 0; i < 5; i++) {
			assertTrue(choice, AppTest.idleUntil(() -> position(s, choice) >= 0));
			s.setSelection(position(s, choice));
			long settle = System.currentTimeMillis() + 300;
			AppTest.idleUntil(() -> System.currentTimeMillis() > settle);
			if (choice.equals(String.valueOf(s.getSelectedItem()))) {
				return;
			}
		}
		throw new AssertionError(choice);
	}

	private static int position(Spinner s, String choice) {
		// No adapter yet gives -1, as a missing choice does.
		for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
			if (choice.equals(s.getAdapter().getItem(i).toString())) {
				return i;
			}
		}
		return -1;
	}

	static void click(View v) {
		// performClick is true only when a click listener ran, so this asserts the view has one.
		assertTrue(v.performClick());
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the screen shows the text. */
	static void shows(Activity a, String text) {
		assertTrue(text, AppTest.idleUntil(() -> AppTest.visibleTexts(a).contains(text)));
	}

	/** Waits until the screen's loading dialog is gone (its call answered). */
	static void loaded() {
		// No dialog ever shown also counts as loaded.
		assertTrue(AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
	}

	/** Clicks, waits for the screen's next toast and returns its text. */
	static String toastAfterClick(View v) {
		// Counted before the click, so a toast shown earlier is not taken.
		int before = ShadowToast.shownToastCount();
		click(v);
		assertTrue(AppTest.idleUntil(() -> ShadowToast.shownToastCount() > before));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Builds the screen that the given one started last, as the app starts it. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		assertTrue(type.getName(), AppTest.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
		// peek leaves the intent queued; get takes it off, so each started intent is read once.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Built from the started intent itself, so its extras reach the new screen.
		return Robolectric.buildActivity(type, started).setup().get();
	}
}
