/*
 * Robolectric tests that drive the profile-related screens on the JVM: the "me" panels, the
 * profile home page, profile settings, profile completion, photo upload, the photo galleries and
 * another person's home page. Each test starts logged out, logs a new person in through a helper
 * that calls the silent-login web service, then opens activities, clicks views and checks
 * visibility, texts, toasts and the intents each screen starts. Login state lives in the static
 * AppConst.userState, so tests read and reset it directly. Photo tests send a picture and then
 * compare the uploaded file byte for byte with what the returned photo URL serves.
 */
package com.ralravel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.farmer.MyProductsActivity;
import com.ralravel.product.EditProductTypeActivity;
import com.ralravel.product.ProductActivity;
import com.ralravel.product.ProductsMeActivity;
import com.ralravel.profile.AddUserPhotoActivity;
import com.ralravel.profile.CompleteProfileActivity;
import com.ralravel.profile.EditUserPhotoGalleryActivity;
import com.ralravel.profile.MyProductWishesActivity;
import com.ralravel.profile.MyTourismWishesActivity;
import com.ralravel.profile.ProfileHomeActivity;
import com.ralravel.profile.ProfileSettingsActivity;
import com.ralravel.profile.UploadPhotoActivity;
import com.ralravel.profile.UserPhotoUploadDirsActivity;
import com.ralravel.tourism.AddTourismActivity;
import com.ralravel.tourism.TourismMeActivity;
import com.ralravel.user.UserHomeActivity;
import com.ralravel.user.UserPhotoGalleryActivity;
import com.ralravel.webservice.endpoint.SilentLoginWS;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests share the static AppConst.userState and the static AddUserPhotoActivity.userPhotos, so
 * state can carry from one test to the next unless it is reset in start() or inside the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/** A 1x1 PNG picture. */
	private static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);

	/**
	 * Runs before every test, and some tests also call it mid-test to log out. It clears both the
	 * saved login and the in-memory userState, passing the same six fields that logIn later fills.
	 */
	@Before
	public void start() {
		AppTest.server();
		AppTest.forgetLogin();
		AppConst.userState.setLoggedIn(false, 0L, "", "", LesConst.NO, "");
	}

	/** Signs a person up, saves the login as the app does and sets what the app's silent login sets. */
	private static Farmer logIn(String email) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Farmer farmer = new Farmer(ctx, email);
		JSONObject u = new JSONObject(new SilentLoginWS().request(ctx, email, "secret1"));
		AppConst.userState.setLoggedIn(true, u.getLong("uid"), u.getString("uname"), u.getString("uphoto"),
				u.getInt("hasuphoto"), u.getString("uphone"));
		return farmer;
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and first requests
	 * exist on return. The explicit Intent lets tests pass extras or replay an intent that an
	 * earlier screen started.
	 */
	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Opens the screen with a plain explicit intent carrying no extras.
	 */
	private static <T extends Activity> T open(Class<T> type) {
		return build(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * Returns the intent the click started toward leadsTo, found through AppTest.started. Tests
	 * read its extras or hand it to build to follow the navigation.
	 */
	private static Intent click(Activity a, int id, Class<? extends Activity> leadsTo) {
		a.findViewById(id).performClick();
		return AppTest.started(a, leadsTo);
	}

	/**
	 * Answers View.VISIBLE, INVISIBLE or GONE as an int, so callers compare it with those
	 * constants.
	 */
	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Acts only on the most recently shown dialog, so it must follow right after the click that
	 * opened that dialog.
	 */
	private static void clickInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	/** The next toast shown. */
	private static String toast() {
		assertTrue(AppTest.idleUntil(() -> ShadowToast.shownToastCount() > 0));
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** Answers the camera the screen opened with a picture, as the camera app does. */
	private static void takePicture(Activity a) {
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	/** Uploads a taken photo as the profile photo through ProfileHomeActivity; answers the file sent. */
	private static byte[] uploadTakenPhoto(ProfileHomeActivity home) throws Exception {
		String before = AppConst.userState.getUserPhoto();
		home.findViewById(R.id.addProfilePic).performClick();
		clickInDialog(R.id.cameraPhoto);
		File taken = new File(ProfileHomeActivity.uploadingPhoto);
		takePicture(home);
		assertTrue(AppTest.idleUntil(() -> !AppConst.userState.getUserPhoto().equals(before)));
		return Files.readAllBytes(taken.toPath());
	}

	/**
	 * Fetches the photo over its public URL. Try-with-resources closes the stream even if reading
	 * fails.
	 */
	private static byte[] served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Before login the products "me" panel shows only the login box, and clicking it leads to the
	 * login screen. After login it shows the profile, and the switch passes "switching" = "1" to
	 * MyProductsActivity.
	 */
	@Test
	public void productsMePanelOffersLoginOrTheProfile() throws Exception {
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.homeTab5).performClick();
		ProductsMeActivity me = AppTest.next(main, ProductsMeActivity.class);
		assertEquals(View.VISIBLE, shown(me, R.id.loginOrSignupBox));
		assertEquals(View.GONE, shown(me, R.id.switchBox));
		assertEquals(View.GONE, shown(me, R.id.profilePicBox));
		click(me, R.id.loginOrSignupBox, LoginSignUpActivity.class);

		logIn("me@prof.cn");
		// Sets a fixed photo path under the site root before the panel is reopened.
		AppConst.userState.setUserPhoto(LesConst.WEBSITE_ROOT + "upload/none.png");
		// A new activity is built after login. The one built while logged out is not checked
		// again.
		me = open(ProductsMeActivity.class);
		assertEquals(View.GONE, shown(me, R.id.loginOrSignupBox));
		assertEquals(View.VISIBLE, shown(me, R.id.profilePicBox));
		assertEquals(View.VISIBLE, shown(me, R.id.viewProfile));
		assertEquals("1", click(me, R.id.switchBox, MyProductsActivity.class).getStringExtra("switching"));
		click(me, R.id.settings, SettingsActivity.class);
		click(me, R.id.wishesList, MyProductWishesActivity.class);
		click(me, R.id.postProduct, EditProductTypeActivity.class);
		click(me, R.id.help, HelpActivity.class);
		click(me, R.id.viewProfile, ProfileHomeActivity.class);
		click(me, R.id.profilePicBox, ProfileHomeActivity.class);
	}

	/**
	 * Checks the tourism panel and the general panel in both states. When logged in, the tourism
	 * panel's switch also leads to MyProductsActivity, and only the general panel offers product
	 * posting and settings.
	 */
	@Test
	public void tourismMePanelAndMePanelOfferLoginOrTheProfile() throws Exception {
		TourismMeActivity tourismMe = open(TourismMeActivity.class);
		MeActivity me = open(MeActivity.class);
		assertEquals(View.GONE, shown(tourismMe, R.id.switchBox));
		assertEquals(View.GONE, shown(me, R.id.profilePicBox));
		click(tourismMe, R.id.loginOrSignupBox, LoginSignUpActivity.class);
		click(me, R.id.loginOrSignupBox, LoginSignUpActivity.class);

		logIn("tme@prof.cn");
		AppConst.userState.setUserPhoto(LesConst.WEBSITE_ROOT + "upload/none.png");
		tourismMe = open(TourismMeActivity.class);
		assertEquals(View.GONE, shown(tourismMe, R.id.loginOrSignupBox));
		assertEquals(View.VISIBLE, shown(tourismMe, R.id.profilePicBox));
		click(tourismMe, R.id.wishesList, MyTourismWishesActivity.class);
		click(tourismMe, R.id.postTourism, AddTourismActivity.class);
		click(tourismMe, R.id.switchBox, MyProductsActivity.class);
		click(tourismMe, R.id.viewProfile, ProfileHomeActivity.class);
		me = open(MeActivity.class);
		assertEquals(View.GONE, shown(me, R.id.loginOrSignupBox));
		assertEquals(View.VISIBLE, shown(me, R.id.switchBox));
		click(me, R.id.postProduct, EditProductTypeActivity.class);
		click(me, R.id.settings, SettingsActivity.class);
		click(me, R.id.profilePicBox, ProfileHomeActivity.class);
	}

	@Test
	public void profileHomeShowsTheProfileAndUploadsATakenPhoto() throws Exception {
		logIn("home@prof.cn");
		ProfileHomeActivity home = open(ProfileHomeActivity.class);
		// The page body becomes visible only after the profile data arrives, so the text checks
		// wait for it.
		assertTrue(AppTest.idleUntil(() -> shown(home, R.id.pageBody) == View.VISIBLE));
		assertEquals("农夫", text(home, R.id.userName));
		assertEquals("关于农夫", text(home, R.id.aboutUserHeader));
		// The account is created in this same run, so the expected sign-up date is today formatted
		// as yyyy-MM-dd in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(home, R.id.signupTime));
		// The gender row stays hidden while no gender has been saved.
		assertEquals(View.GONE, shown(home, R.id.genderBox));

		byte[] sent = uploadTakenPhoto(home);
		String photo = AppConst.userState.getUserPhoto();
		// End to end, the new URL lies under upload/users/, the photo flag is YES, and the server
		// returns exactly the bytes that were taken.
		assertTrue(photo, photo.startsWith(LesConst.WEBSITE_ROOT + "upload/users/"));
		assertEquals(LesConst.YES, AppConst.userState.getHasUserPhoto());
		assertArrayEquals(sent, served(photo));
	}

	/**
	 * Puts one PNG and one text file in DCIM/Farm on external storage, then picks the PNG through
	 * the album flow.
	 */
	@Test
	public void pictureFromTheDeviceBecomesTheProfilePhoto() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Farm");
		folder.mkdirs();
		Files.write(new File(folder, "a.png").toPath(), PNG);
		Files.write(new File(folder, "notes.txt").toPath(), new byte[] { 1 });
		logIn("pick@prof.cn");
		ProfileHomeActivity home = open(ProfileHomeActivity.class);
		home.findViewById(R.id.addProfilePic).performClick();
		clickInDialog(R.id.albumPhoto);
		UserPhotoUploadDirsActivity dirs = AppTest.next(home, UserPhotoUploadDirsActivity.class);
		ListView rows = dirs.findViewById(R.id.dirs_list);
		// The folder list fills asynchronously, so the test waits for rows before searching them.
		assertTrue(AppTest.idleUntil(() -> rows.getCount() > 0));
		int farm = 0;
		// Adapter items are File objects, so the folder row is found by name rather than by a
		// fixed position.
		while (!"Farm".equals(((File) rows.getAdapter().getItem(farm)).getName())) {
			farm++;
		}
		rows.performItemClick(null, farm, farm);
		assertEquals("Farm", text(dirs, R.id.dirs_title));
		// A count of one shows that only the picture is listed inside the folder and the text file
		// is left out.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);

		// The dirs screen hands the upload back to ProfileHomeActivity with "uploading" = "1".
		// Building that intent is what starts the upload.
		Intent uploading = AppTest.started(dirs, ProfileHomeActivity.class);
		assertEquals("1", uploading.getStringExtra("uploading"));
		build(ProfileHomeActivity.class, uploading);
		assertTrue(AppTest.idleUntil(() -> AppConst.userState.getUserPhoto().endsWith(".png")));
		assertArrayEquals(PNG, served(AppConst.userState.getUserPhoto()));
	}

	/**
	 * Saves names, phone and gender, checks the profile page, then reopens settings to confirm
	 * each saved value is loaded back before saving the gender once more.
	 */
	@Test
	public void profileSettingsShowTheSavedValuesAgain() throws Exception {
		logIn("set@prof.cn");
		ProfileHomeActivity home = open(ProfileHomeActivity.class);
		ProfileSettingsActivity settings = build(ProfileSettingsActivity.class,
				click(home, R.id.editBtn, ProfileSettingsActivity.class));
		// The form is ready once the login email appears, and only then are fields edited.
		assertTrue(AppTest.idleUntil(() -> text(settings, R.id.email).equals("set@prof.cn")));
		((EditText) settings.findViewById(R.id.firstName)).setText("小明");
		((EditText) settings.findViewById(R.id.lastName)).setText("王");
		((EditText) settings.findViewById(R.id.phone)).setText("13800000001");
		settings.findViewById(R.id.female).performClick();
		settings.findViewById(R.id.saveBtn).performClick();
		assertEquals(LesConst.DATA_SAVED, toast());
		ProfileHomeActivity saved = AppTest.next(settings, ProfileHomeActivity.class);
		assertTrue(AppTest.idleUntil(() -> shown(saved, R.id.genderBox) == View.VISIBLE));
		// The profile page shows the last name followed by the first name, so the two typed parts
		// appear in reverse order.
		assertEquals("王小明", text(saved, R.id.userName));
		assertEquals("女", text(saved, R.id.gender));

		ProfileSettingsActivity again = open(ProfileSettingsActivity.class);
		assertTrue(AppTest.idleUntil(() -> text(again, R.id.email).equals("set@prof.cn")));
		assertEquals("小明", text(again, R.id.firstName));
		assertEquals("王", text(again, R.id.lastName));
		assertEquals("13800000001", text(again, R.id.phone));
		// The saved gender is marked only by the mred text colour. The chosen option must have
		// that colour and the male option must not.
		int red = again.getResources().getColor(R.color.mred);
		assertEquals(red, ((TextView) again.findViewById(R.id.female)).getCurrentTextColor());
		assertTrue(red != ((TextView) again.findViewById(R.id.male)).getCurrentTextColor());
		again.findViewById(R.id.others).performClick();
		again.findViewById(R.id.saveBtn).performClick();
		assertEquals(LesConst.DATA_SAVED, toast());
		ProfileHomeActivity others = AppTest.next(again, ProfileHomeActivity.class);
		assertTrue(AppTest.idleUntil(() -> "其它".equals(text(others, R.id.gender))));
	}

	/**
	 * Opened with "from" set to the products type. With that value, a successful save leads on to
	 * EditProductTypeActivity.
	 */
	@Test
	public void completeProfileTakesAPhotoAndSavesThePhone() throws Exception {
		logIn("compl@prof.cn");
		CompleteProfileActivity complete = build(CompleteProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CompleteProfileActivity.class)
						.putExtra("from", AppConst.DATA_TYPE_PRODUCTS));
		// Save stays hidden at first and is shown once a phone number is typed, as the next steps
		// check.
		assertEquals(View.GONE, shown(complete, R.id.saveBtn));
		complete.findViewById(R.id.userPhotoPicker).performClick();
		clickInDialog(R.id.cameraPhoto);
		takePicture(complete);
		// The picker's label changes once the photo upload finishes, which is what this wait
		// detects.
		assertTrue(AppTest.idleUntil(() -> text(complete, R.id.userPhotoPicker).equals("更新")));
		assertTrue(AppConst.userState.getUserPhoto().startsWith(LesConst.WEBSITE_ROOT + "upload/users/"));

		((EditText) complete.findViewById(R.id.phoneInp)).setText("13800000002");
		assertEquals(View.VISIBLE, shown(complete, R.id.saveBtn));
		complete.findViewById(R.id.saveBtn).performClick();
		assertEquals(LesConst.DATA_SAVED, toast());
		AppTest.started(complete, EditProductTypeActivity.class);
		// The saved phone reaches userState directly and is also loaded by the settings screen.
		assertEquals("13800000002", AppConst.userState.getUserPhone());
		ProfileSettingsActivity settings = open(ProfileSettingsActivity.class);
		assertTrue(AppTest.idleUntil(() -> text(settings, R.id.phone).equals("13800000002")));
	}

	/**
	 * The picker asks for content through ACTION_GET_CONTENT and gets a file Uri for a PNG written
	 * to the cache directory. Submitting it gives a success toast and returns to the profile page.
	 * A reopened upload screen then shows the stored photo.
	 */
	@Test
	public void uploadPhotoSendsAPickedPictureAndShowsIt() throws Exception {
		logIn("upl@prof.cn");
		UploadPhotoActivity upload = open(UploadPhotoActivity.class);
		upload.findViewById(R.id.userPhotoPicker1).performClick();
		IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.png");
		Files.write(picture.toPath(), PNG);
		shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		upload.findViewById(R.id.submit).performClick();
		assertEquals("照片更新成功.", toast());
		AppTest.started(upload, ProfileHomeActivity.class);

		UploadPhotoActivity again = open(UploadPhotoActivity.class);
		// The image loads asynchronously, so the test waits for a drawable rather than checking at
		// once.
		assertTrue(AppTest.idleUntil(() -> ((ImageView) again.findViewById(R.id.userPhoto)).getDrawable() != null));
	}

	/**
	 * Clears the static photo list first, since it outlives activities and earlier tests can leave
	 * items in it.
	 */
	@Test
	public void addedPhotosAreListedAndOneCanBeRemoved() throws Exception {
		AddUserPhotoActivity.userPhotos.clear();
		logIn("add@prof.cn");
		AddUserPhotoActivity add = open(AddUserPhotoActivity.class);
		add.findViewById(R.id.picPicker).performClick();
		clickInDialog(R.id.camera);
		takePicture(add);
		ViewGroup inserted = add.findViewById(R.id.photosInsertedBox);
		assertEquals(1, inserted.getChildCount());

		inserted.findViewById(R.id.itemPhoto1).performClick();
		EditUserPhotoGalleryActivity gallery = AppTest.next(add, EditUserPhotoGalleryActivity.class);
		// The title reads position and count, "1 / 1" for the single taken photo.
		assertEquals("1 / 1", text(gallery, R.id.pageTitle));
		gallery.findViewById(R.id.delPicBox).performClick();
		clickInDialog(R.id.delConfirm);
		AddUserPhotoActivity after = AppTest.next(gallery, AddUserPhotoActivity.class);
		assertEquals(0, ((ViewGroup) after.findViewById(R.id.photosInsertedBox)).getChildCount());
		click(after, R.id.submit, ProfileHomeActivity.class);
	}

	/**
	 * The seller publishes a product and is then logged out through start(), so the page is viewed
	 * without that login. The header counts the one product. Clicking it passes the same product
	 * id, and clicking the photo passes the same user id on to the gallery.
	 */
	@Test
	public void userHomeShowsAnotherPersonAndTheirProducts() throws Exception {
		Farmer seller = logIn("seller@prof.cn");
		String productId = seller.publishProduct("土鸡蛋", "2");
		String sellerId = String.valueOf(AppConst.userState.getUserId());
		start();
		UserHomeActivity user = build(UserHomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class).putExtra("user_id", sellerId));
		assertTrue(AppTest.idleUntil(() -> shown(user, R.id.pageBody) == View.VISIBLE));
		assertEquals("农夫", text(user, R.id.userName));
		assertEquals("1个产品", text(user, R.id.productsHeader));
		ViewGroup products = user.findViewById(R.id.productsBox);
		assertEquals("土鸡蛋", ((TextView) products.getChildAt(0).findViewById(R.id.proTitle)).getText().toString());
		products.getChildAt(0).performClick();
		assertEquals(productId, AppTest.started(user, ProductActivity.class).getStringExtra("pro_id"));
		assertEquals(sellerId, click(user, R.id.userPhoto, UserPhotoGalleryActivity.class).getStringExtra("user_id"));
	}

	/**
	 * Three uploads give a gallery titled "1 / 3". The owner's options list has four entries and a
	 * visitor's has three. By position, 0 shares through a chooser, 1 saves the picture, 2 marks
	 * it as a favourite and 3 removes it after confirmation.
	 */
	@Test
	public void ownPhotosCanBeFavouredAndRemovedOthersOnlyFavoured() throws Exception {
		logIn("gal@prof.cn");
		String ownerId = String.valueOf(AppConst.userState.getUserId());
		ProfileHomeActivity home = open(ProfileHomeActivity.class);
		uploadTakenPhoto(home);
		uploadTakenPhoto(home);
		uploadTakenPhoto(home);
		UserPhotoGalleryActivity gallery = build(UserPhotoGalleryActivity.class,
				click(home, R.id.userPhoto, UserPhotoGalleryActivity.class));
		assertTrue(AppTest.idleUntil(() -> text(gallery, R.id.pageTitle).equals("1 / 3")));
		ViewGroup photos = gallery.findViewById(R.id.viewPager);
		assertTrue(AppTest.idleUntil(() -> ((ImageView) photos.getChildAt(0)).getDrawable() != null));
		ListView options = openOptions(gallery, 4);
		options.performItemClick(null, 2, 2);
		assertEquals(LesConst.FAV_SUCCEED, toast());
		options.performItemClick(null, 1, 1);
		assertTrue(toast().startsWith("图片已保存到"));
		// Earlier started intents are dropped so the next one found is the share chooser.
		shadowOf(gallery).clearNextStartedActivities();
		options.performItemClick(null, 0, 0);
		assertTrue(AppTest.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
		// Each pass removes one photo and swipes twice. The title then reads 1 of the remaining
		// count: "1 / 2" after the first pass and "1 / 1" after the second.
		for (int i = 0; i < 2; i++) {
			options.performItemClick(null, 3, 3);
			clickInDialog(R.id.delConfirm);
			assertEquals(LesConst.REMOVED, toast());
			swipeLeft(gallery);
			swipeLeft(gallery);
			assertEquals("1 / " + (2 - i), text(gallery, R.id.pageTitle));
		}
		assertEquals(1, photos.getChildCount());

		// Logs out and in as another person, who sees the single remaining photo and can only
		// favour it.
		start();
		logIn("visitor@prof.cn");
		UserPhotoGalleryActivity theirs = build(UserPhotoGalleryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserPhotoGalleryActivity.class).putExtra("user_id", ownerId));
		assertTrue(AppTest.idleUntil(() -> text(theirs, R.id.pageTitle).equals("1 / 1")));
		openOptions(theirs, 3).performItemClick(null, 2, 2);
		assertEquals(LesConst.FAV_SUCCEED, toast());
	}

	/**
	 * Sends down, move and up straight to the activity's onTouchEvent at y = 300, moving from x =
	 * 400 to 250 to 100 over 40 ms. That is a 300-pixel stroke to the left.
	 */
	private static void swipeLeft(Activity gallery) {
		long t = SystemClock.uptimeMillis();
		gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		gallery.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		gallery.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/**
	 * Opens the options popup and finds its list in the application's latest popup window. It
	 * checks the entry count so that positional clicks hit the intended options.
	 */
	private static ListView openOptions(Activity gallery, int count) {
		gallery.findViewById(R.id.opPicOptsBox).performClick();
		ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popupOptItems);
		assertEquals(count, options.getAdapter().getCount());
		return options;
	}

	/**
	 * Checks the guard paths. Logged out, the profile page shows a dialog containing a login
	 * button. An unknown user id gives a not-found toast. Submitting with no photo, clearing the
	 * email, and missing profile fields each give feedback or hide save. An upload made after the
	 * saved login is forgotten ends with the upload-failed toast.
	 */
	@Test
	public void screensAskForWhatTheyNeedBeforeCalling() throws Exception {
		open(ProfileHomeActivity.class);
		assertTrue(AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.loginBtn) != null));

		build(UserHomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class).putExtra("user_id", "999999"));
		assertEquals("没有找到该用户", toast());

		logIn("check@prof.cn");
		UploadPhotoActivity upload = open(UploadPhotoActivity.class);
		upload.findViewById(R.id.submit).performClick();
		assertEquals("请选择照片", toast());

		CompleteProfileActivity complete = open(CompleteProfileActivity.class);
		assertEquals(View.GONE, shown(complete, R.id.saveBtn));

		ProfileSettingsActivity settings = open(ProfileSettingsActivity.class);
		assertTrue(AppTest.idleUntil(() -> text(settings, R.id.email).equals("check@prof.cn")));
		((EditText) settings.findViewById(R.id.email)).setText("");
		// The record is reset before saving, so the count below reflects only this save.
		ShadowToast.reset();
		settings.findViewById(R.id.saveBtn).performClick();
		// Waits for exactly one toast rather than using toast(), so any second message from the
		// save would fail this check.
		assertTrue(AppTest.idleUntil(() -> ShadowToast.shownToastCount() == 1));
		assertEquals("请填写电子邮件", ShadowToast.getTextOfLatestToast());

		ProfileHomeActivity home = open(ProfileHomeActivity.class);
		// Only the saved login is forgotten here. The in-memory userState still reads as logged in
		// while the page stays open.
		AppTest.forgetLogin();
		home.findViewById(R.id.addProfilePic).performClick();
		clickInDialog(R.id.cameraPhoto);
		takePicture(home);
		assertTrue(AppTest.idleUntil(() -> LesConst.PIC_UPLOADING_FAILED.equals(ShadowToast.getTextOfLatestToast())));
	}
}
