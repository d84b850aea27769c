/*
 * Checks the home screen. It lists products published through the service, a listed product can be
 * wished and opened, and an unreachable service is reported with a toast. Products are published
 * before MainActivity is built, because the screen loads its lists once it is set up.
 */
package com.ralravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.product.ProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeListsThePublishedProducts() throws Exception {
		Farmer farmer = new Farmer(RuntimeEnvironment.getApplication(), "home@farm.cn");
		farmer.publishProduct("高山土豆", "3.5");
		// This product is priced 0, and it is expected to be the only row in the freebie list
		// checked at the end.
		farmer.publishProduct("赠品南瓜", "0");
		// The first test builds home with no saved login.
		AppTest.forgetLogin();

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout popular = home.findViewById(R.id.hotProducts);
		// Rows are added only when the service's answer arrives, so the test waits for the first
		// child before reading any text.
		assertTrue(AppTest.idleUntil(() -> popular.getChildCount() > 0));
		String shown = AppTest.visibleTexts(home);
		assertTrue(shown, shown.contains("高山土豆"));
		LinearLayout freebies = home.findViewById(R.id.freebieProducts);
		assertEquals(1, freebies.getChildCount());
	}

	@Test
	public void aHomeProductIsWishedAndOpened() throws Exception {
		new Farmer(RuntimeEnvironment.getApplication(), "homewish@farm.cn").publishProduct("心愿土豆", "3");
		// The wish button acts on the app's in-memory login state, which is set here directly
		// rather than through a login screen.
		AppConst.userState.setLoggedIn(true, 1L, "homewish@farm.cn", "", LesConst.NO, "");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout popular = home.findViewById(R.id.hotProducts);
		assertTrue(AppTest.idleUntil(() -> popular.getChildCount() > 0));
		View wish = popular.getChildAt(0).findViewById(R.id.wishBtn);
		wish.performClick();
		// The wish counts as done once the button's background has been created from
		// R.drawable.rfav.
		assertTrue(AppTest.idleUntil(() -> shadowOf(wish.getBackground()).getCreatedFromResId() == R.drawable.rfav));
		popular.getChildAt(0).performClick();
		AppTest.started(home, ProductActivity.class);
	}

	@Test
	public void unreachableServiceIsToldToThePerson() {
		String root = LesConst.WEB_SERVICE_ROOT;
		// Port 1 on the loopback address has no listener, so the request fails to connect and the
		// home screen shows LesConst.CONN_NOT_AVAILABLE.
		LesConst.WEB_SERVICE_ROOT = "http://127.0.0.1:1";
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			assertTrue(AppTest.idleUntil(() -> ShadowToast.getLatestToast() != null));
			assertEquals(LesConst.CONN_NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
		} finally {
			// WEB_SERVICE_ROOT is a shared static field. Restoring it in finally keeps a failed
			// assertion from leaving the bad root in place for later tests in the same run.
			LesConst.WEB_SERVICE_ROOT = root;
		}
	}
}
