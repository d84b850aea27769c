/*
 * Walks each path of ids from MainActivity on a 360 by 740 dp phone, after publishing one product
 * and logging out so that the first screen lists something. For each path it builds a fresh
 * MainActivity, waits for the product to show, and checks that window. It then touches each id in
 * turn, follows whichever activity, dialog or popup the touch opened, and checks that window too.
 * touch finds the shown view, scrolls it into sight and sends a real tap through the window, with
 * a wrapped click listener that records whether the tap arrived. checkFits walks the shown view
 * tree and uses onScreen, which compares screen positions with WIDTH and HEIGHT.
 */
package com.ralravel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralravel.app.constant.LesConst;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Walks the ways in from the first screen by touch on a phone of 360 by 740 dp, drawn as on a device: every
 * control and text a screen shows must have a size and lie on the screen (or in what scrolls), and each touch
 * must reach its control and open what the control opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {
	/**
	 * These are compared directly with pixel positions from getLocationOnScreen, so they match the
	 * dp qualifier only while the density is 1.
	 */
	private static final int WIDTH = 360, HEIGHT = 740;

	/**
	 * Each row lists the ids touched in order from MainActivity, and every touch must open an
	 * activity, a dialog or a popup. Rows that share a start are replayed from a fresh
	 * MainActivity.
	 */
	private static final String[][] WAYS = {
			{ "productItem", "wishBtn" },
			{ "homeTab2" },
			{ "homeTab3", "login" },
			{ "homeTab4" },
			{ "homeTab5", "loginOrSignupBox", "loginBtn", "userNameInp" },
			{ "homeTab5", "loginOrSignupBox", "signupBtn", "userNameInp" },
			{ "homeTab5", "settings" },
			{ "homeTab5", "help" },
			{ "homeTab5", "wishesList" },
			{ "homeTab5", "postProduct" },
	};

	/** Native graphics runs in a sandbox of its own, with its own stand-in: it answers on the next port. */
	@Before
	public void ownStandIn() throws Exception {
		int port = StubServer.configuredPort() + 1;
		StubServer.start(port);
		// Points the app's constants at this port so that calls from this sandbox reach the server
		// started just above.
		LesConst.WEB_SERVICE_ROOT = "http://127.0.0.1:" + port;
		LesConst.WEBSITE_ROOT = LesConst.WEB_SERVICE_ROOT + "/";
	}

	@Test
	public void everyWayInFromTheFirstScreenFitsAPhone() throws Exception {
		// The product must exist before the walk, so that the first screen has a productItem to
		// touch.
		new Farmer(RuntimeEnvironment.getApplication(), "walk@farm.cn").publishProduct("高山土豆", "3.5");
		TourismTest.loggedOut();
		for (String[] way : WAYS) {
			Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertTrue(AppTest.idleUntil(() -> AppTest.visibleTexts(screen).contains("高山土豆")));
			settle();
			View window = screen.getWindow().getDecorView();
			String at = "MainActivity";
			checkFits(at, window);
			for (String id : way) {
				at += " > " + id;
				// Remembers the latest dialog and popup from before the touch, so that a different
				// object afterwards shows that this touch opened it.
				Dialog dialog = ShadowDialog.getLatestDialog();
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				touch(at, window, id);
				// The result is not asserted here; if nothing opened, the branches below end in
				// fail.
				AppTest.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != dialog
						|| shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup);
				// getNextStartedActivity consumes the intent, unlike the peek above, so the next
				// step starts from an empty queue.
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next != null) {
					// Robolectric does not launch a started activity itself, so it is built from
					// the intent, extras included. A started activity takes precedence over a
					// dialog or popup that the same touch also opened.
					Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
							.setup().get();
					settle();
					window = opened.getWindow().getDecorView();
				} else if (ShadowDialog.getLatestDialog() != dialog) {
					window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
				} else if (shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup) {
					// The root of the popup's content is used so that the whole popup is checked
					// and searched on the next step.
					window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
				} else {
					fail(at + ": the touch opened nothing");
				}
				checkFits(at, window);
			}
		}
	}

	/** Lets the screen's own calls answer and its timers run. */
	private static void settle() {
		// Half a second of real time lets answers from the server's threads arrive. Then three
		// seconds of looper time run the posted timers.
		long end = System.currentTimeMillis() + 500;
		AppTest.idleUntil(() -> System.currentTimeMillis() > end);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Touches the first shown view of that id at its centre, as a finger would, after scrolling it into sight. */
	private static void touch(String at, View window, String idName) {
		// A misspelt id makes getIdentifier return 0, so the lookup finds nothing and the
		// assertion reports the path.
		View v = find(window, RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.ralravel"));
		assertNotNull(at + ": not shown", v);
		// Each ScrollView ancestor is scrolled by the gap between the view's top and its own top.
		// For example, a view at y 900 in a scroll at y 80 gives scrollBy(0, 820). ScrollView
		// clamps this to its content, so a view near the end may stop lower.
		for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
			if (p.getParent() instanceof ScrollView) {
				ScrollView scroll = (ScrollView) p.getParent();
				int[] in = new int[2], of = new int[2];
				v.getLocationInWindow(in);
				scroll.getLocationInWindow(of);
				scroll.scrollBy(0, in[1] - of[1]);
				AppTest.idleUntil(() -> true);
			}
		}
		int[] l = new int[2];
		v.getLocationInWindow(l);
		float x = l[0] + v.getWidth() / 2f, y = l[1] + v.getHeight() / 2f;
		// No scroll allowance here: after scrolling, the whole view must lie within the visible
		// screen.
		assertTrue(at + ": " + describe(v) + " is not on the screen", v.getWidth() > 0 && v.getHeight() > 0 && onScreen(v, false));
		// The view's listener is replaced by a wrapper that records delivery and then calls it. A
		// tap that lands on an overlapping view or misses therefore leaves reached false.
		View.OnClickListener listener = shadowOf(v).getOnClickListener();
		boolean[] reached = { false };
		v.setOnClickListener(clicked -> {
			reached[0] = true;
			listener.onClick(clicked);
		});
		tap(window, x, y);
		// A field that takes focus on touch uses its first tap for focus only, so it gets a second
		// tap.
		if (!reached[0] && v.isFocused()) {
			tap(window, x, y); // the first tap only focused the field, as on a phone
		}
		assertTrue(at + ": the touch did not reach " + describe(v), reached[0]);
	}

	/**
	 * The down and up events go to the window root, so they pass the same hit testing a finger
	 * would. Idling the looper then runs the click that the up event posts.
	 */
	private static void tap(View window, float x, float y) {
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first in child order, skipping hidden subtrees, so the first shown match wins.
	 */
	private static View find(View v, int id) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every shown control, text and picture the code uses has a size and lies on the screen (down the screen when it scrolls). */
	private static void checkFits(String at, View v) {
		if (!v.isShown()) {
			return;
		}
		// A view counts as used when it is clickable, editable, an ImageView with an id, or a
		// TextView with visible text. Images without an id and empty texts are not checked.
		boolean used = v.hasOnClickListeners() || v instanceof EditText || v instanceof ImageView && v.getId() != View.NO_ID
				|| v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0;
		if (used && (v.getWidth() == 0 || v.getHeight() == 0)) {
			fail(at + ": " + describe(v) + " is 0 px");
		}
		// Inside a ScrollView or AbsListView a view may reach below the screen, but never past its
		// top, left or right edge.
		if (used && !onScreen(v, scrolls(v))) {
			fail(at + ": " + describe(v) + " is off the screen");
		}
		// The walk continues into children even when the parent is not used, since a plain layout
		// can hold used views.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				checkFits(at, ((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static boolean scrolls(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof ScrollView || p instanceof AbsListView) {
				return true;
			}
		}
		return false;
	}

	private static boolean onScreen(View v, boolean downMayScroll) {
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		// For example, a view at x 300 with width 80 ends at 380, which is past 360, so it fails.
		return l[0] >= 0 && l[1] >= 0 && l[0] + v.getWidth() <= WIDTH && (downMayScroll || l[1] + v.getHeight() <= HEIGHT);
	}

	private static String describe(View v) {
		// NO_ID has no resource name, so the description leaves the id blank.
		String id = v.getId() == View.NO_ID ? "" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(v.getId());
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		return v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
				+ " at " + l[0] + "," + l[1] + " " + v.getWidth() + "x" + v.getHeight();
	}
}
