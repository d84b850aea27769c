package com.ralravel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralravel.assistant.LesDealer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** What the tests share: the stand-in server, waiting for the app's background calls, and reading a screen. */
public class AppTest {

	/**
	 * Wraps the checked exception from StubServer.start so test helpers can call this without
	 * declaring it.
	 */
	public static StubServer server() {
		try {
			return StubServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Forgets the saved login, as logging out does. */
	public static void forgetLogin() {
		LesDealer.saveFile("log_ui.ralravel.ini", "");
	}

	/** Runs the main looper until the condition holds (the app's threads answer through it), at most 10 s. */
	public static boolean idleUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time, and the condition is read only after each idle pass, so
		// even a condition that already holds costs one pass.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and reports failure, so the caller's assertTrue
				// fails rather than the loop running on.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Waits until the screen started another, checks it is of the type expected and returns the intent it was started with. */
	public static Intent started(Activity from, Class<? extends Activity> type) {
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing intent compares as null, so the check fails with the expected class name
		// instead of a NullPointerException.
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the screen that the given one started, with the intent it started it with. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** The texts a person sees on the screen, one a line. */
	public static String visibleTexts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// isShown is false under any hidden ancestor, so a hidden subtree is skipped whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Blank texts add no line, and each kept text is trimmed.
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
