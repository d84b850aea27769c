package com.ralravel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part (README's start command): starts the stand-in service, lets a farmer publish two products
 * through the app's own calls, starts the manifest's launcher activity under Robolectric, lets its home call
 * return and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Farmer farmer = new Farmer(RuntimeEnvironment.getApplication(), "farmer@ralravel.cn");
		farmer.publishProduct("临安山核桃", "58");
		farmer.publishProduct("安吉白茶", "0");
		AppTest.forgetLogin();

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(main, launch).setup().get();
		AppTest.idleUntil(() -> ShadowToast.getLatestToast() != null
				|| screen.findViewById(R.id.switchLoadingBox).getVisibility() == View.GONE);
		System.out.println("===== " + main.getSimpleName() + " =====");
		System.out.print(AppTest.visibleTexts(screen));
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
	}
}
