package com.ralravel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part (README's start command): starts the stand-in service, lets a farmer publish two products and
 * a tour through the app's own calls, starts each of the manifest's launcher activities in turn under
 * Robolectric, lets its home call return and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Farmer farmer = FarmerProductsTest.farmer("farmer@ralravel.cn");
		farmer.publishProduct("临安山核桃", "58");
		farmer.publishProduct("安吉白茶", "0");
		Tours.publish("千岛湖农家乐", "0", "3", "11", "120");
		TourismTest.loggedOut();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			Class<? extends Activity> home = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
			// The count is taken before the screen starts, so the wait below ends on a toast from
			// this screen and not on one shown earlier.
			int toasts = ShadowToast.shownToastCount();
			Activity screen = Robolectric.buildActivity(home, new Intent(launcher).setClass(app, home)).setup().get();
			// The result is ignored on purpose: a screen that shows neither a toast nor a
			// published title is still printed once the wait gives up.
			AppTest.idleUntil(() -> ShadowToast.shownToastCount() > toasts
					|| AppTest.visibleTexts(screen).matches("(?s).*(临安山核桃|千岛湖农家乐).*"));
			System.out.println("===== " + home.getSimpleName() + " =====");
			System.out.print(AppTest.visibleTexts(screen));
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
