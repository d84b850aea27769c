/*
 * Robolectric tests of the buyer-side product screens, run against the stub server: lists, search,
 * the product page and gallery, wishes, sharing, flagging, asking the seller and paging. loggedOut
 * runs before each test and resets the in-memory login. Tests publish products through Farmer or
 * through publish(), which uses the app's own web calls, then open screens with start and poll
 * their text with shows. Login lives both in AppConst.userState and in a saved login file. logIn
 * sets the first, and useLogin writes the second so later calls act as another account.
 */
package com.ralravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.farmer.MyInboxActivity;
import com.ralravel.product.MidAutumnDayActivity;
import com.ralravel.product.ProductActivity;
import com.ralravel.product.ProductsListActivity;
import com.ralravel.product.SearchActivity;
import com.ralravel.product.SearchByCityActivity;
import com.ralravel.product.SearchHintActivity;
import com.ralravel.profile.MyProductWishesActivity;
import com.ralravel.webservice.endpoint.product.CreateProductWS;
import com.ralravel.webservice.endpoint.product.PublishProductWS;
import com.ralravel.webservice.endpoint.product.SaveProductPriceWS;
import com.ralravel.webservice.endpoint.product.SaveProductTitleWS;
import com.ralravel.product.ProductPhotosGalleryActivity;
import com.ralravel.util.MessageHelper;
import com.ralravel.webservice.endpoint.product.SaveProductDetailWS;
import com.ralravel.webservice.endpoint.product.SaveProductLinkWS;
import com.ralravel.webservice.endpoint.product.SaveProductSummaryWS;
import com.ralravel.webservice.endpoint.product.SearchProductsWS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ProductRoutes;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
	/**
	 * The Robolectric application, passed to the web-call classes and to Farmer.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void loggedOut() {
		// Called only for its side effects; the returned server is not kept.
		AppTest.server();
		AppTest.forgetLogin();
		// Clears the in-memory user to logged out with id 0 and empty fields.
		AppConst.userState.setLoggedIn(false, 0L, "", "", LesConst.NO, "");
	}

	/** Signs a new person up (Farmer keeps the login as the app saves it) and marks the app logged in, as a login does. */
	private Farmer logIn(String email) throws Exception {
		Farmer f = new Farmer(context, email);
		// The in-memory user always gets id 1, whichever account was just created.
		AppConst.userState.setLoggedIn(true, 1L, email, "", LesConst.NO, "");
		return f;
	}

	private static void useLogin(String email) {
		// The saved login is the encoded email, the OBJECT_SP separator, then secret1, the same
		// password uploadPhotos sends as cookie_up.
		LesDealer.saveFile("log_ui.ralravel.ini", LesDealer.encodeUTF8(email) + LesConst.OBJECT_SP + "secret1");
	}

	private static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras are key/value pairs: start(X, "pro_id", id) adds one extra. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}


	private static boolean shows(Activity a, String text) {
		// Returns the poll result rather than asserting, so callers wrap it in assertTrue.
		return AppTest.idleUntil(() -> AppTest.visibleTexts(a).contains(text));
	}

	private static String clipboard() {
		// Throws NullPointerException if nothing has been copied yet, so it is called only after a
		// copy.
		return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	private static ListView listOf(Activity a) {
		ListView list = a.findViewById(android.R.id.list);
		// Waits for more than one row because the loading-more footer is counted: one product plus
		// the footer is 2.
		assertTrue(AppTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		return list;
	}

	/** Scrolls the list to its last row (the "loading more" row) and stops, as a finger does. */
	private static void scrollToEnd(ListView list) {
		int rows = list.getAdapter().getCount();
		// The activity is the list's scroll listener, so the listener is taken from the list's
		// context. The cast fails on a screen that does not listen.
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) list.getContext();
		// First visible row 0 with visible and total both equal to the row count reports the
		// footer as shown. The idle state that follows is what triggers the next page.
		l.onScroll(list, 0, rows, rows);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Publishes a product of the given type through the farmer's calls, with the saved login. */
	private String publish(String title, String type) throws Exception {
		// Creates a product with group 0 and fixed place values, then sets a title and a price of
		// 6 per 斤 before publishing. Each call runs with whatever login is saved.
		String id = new JSONObject(new CreateProductWS().request(context, "0", type, "11", "111", "文一路1号", "", "310000"))
				.getString("item_id");
		new SaveProductTitleWS().request(context, id, title);
		new SaveProductPriceWS().request(context, id, "6", "斤");
		new PublishProductWS().request(context, id);
		return id;
	}

	@Test
	public void productListShowsTheListAndOpensAProduct() throws Exception {
		String id = new Farmer(context, "p6list@farm.cn").publishProduct("赠送的冬瓜", "0");
		ProductsListActivity list = start(ProductsListActivity.class, "list_id", "freebie");
		assertTrue(shows(list, "赠送的冬瓜"));
		assertTrue(AppTest.visibleTexts(list).contains("免费赠送"));

		LinearLayout items = list.findViewById(R.id.resultListBox);
		// The first result opens the product page with its id as pro_id.
		items.getChildAt(0).performClick();
		assertEquals(id, shadowOf(list).getNextStartedActivity().getStringExtra("pro_id"));
		// refresh opens the list again in place of this one
		list.findViewById(R.id.refreshBtn).performClick();
		// Refresh starts the same list again and finishes this one.
		assertEquals("freebie", shadowOf(list).getNextStartedActivity().getStringExtra("list_id"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void searchFindsByKeywordThenByType() throws Exception {
		Farmer farmer = new Farmer(context, "p6search@farm.cn");
		farmer.publishProduct("雪山青稞米", "12");
		String other = publish("雪山青稞酒", "6");
		SearchHintActivity hint = start(SearchHintActivity.class);
		((EditText) hint.findViewById(R.id.searchInp)).setText("雪山青稞");
		hint.findViewById(R.id.searchRowBox).performClick();
		SearchActivity search = AppTest.next(hint, SearchActivity.class);
		assertTrue(shows(search, "雪山青稞酒"));
		assertTrue(AppTest.visibleTexts(search).contains("雪山青稞米"));

		// The group filter reloads the results; the wait ends once 雪山青稞米 is gone. The remaining
		// row is the product published through publish().
		search.findViewById(R.id.group0Box).performClick();
		assertTrue(AppTest.idleUntil(() -> !AppTest.visibleTexts(search).contains("雪山青稞米")));
		ListView list = search.findViewById(android.R.id.list);
		// With the filter on, row 0 is 雪山青稞酒, so its id is expected.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(other, shadowOf(search).getNextStartedActivity().getStringExtra("pro_id"));
		// the "loading more" row is a list row too: tapping it opens nothing
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void searchByCityListsTheCitysProducts() throws Exception {
		new Farmer(context, "p6city@farm.cn").publishProduct("西湖龙井", "300");
		SearchByCityActivity city = start(SearchByCityActivity.class, "city_id", "11", "city_name", "杭州市");
		assertTrue(shows(city, "西湖龙井"));
	}

	@Test
	public void wishFromAListShowsInMyWishes() throws Exception {
		new Farmer(context, "p6wishfarmer@farm.cn").publishProduct("心愿红薯", "4");
		logIn("p6wisher@buy.cn");
		SearchActivity search = start(SearchActivity.class, "key", "心愿红薯");
		ListView list = listOf(search);
		View wish = list.getAdapter().getView(0, null, list).findViewById(R.id.wishBtn);
		wish.performClick();
		// A wished product's button is redrawn from rfav, checked by the drawable's resource id.
		assertTrue(AppTest.idleUntil(() -> shadowOf(wish.getBackground()).getCreatedFromResId() == R.drawable.rfav));
		MyProductWishesActivity wishes = start(MyProductWishesActivity.class);
		assertTrue(shows(wishes, "心愿红薯"));
		ListView rows = wishes.findViewById(android.R.id.list);
		// With one wish, row 1 is the footer, so clicking it opens nothing.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		assertEquals(null, shadowOf(wishes).getNextStartedActivity());
	}

	/** Uploads photos to the product as EditProductPhotoActivity does (multipart name0..nameN with the saved login). */
	private void uploadPhotos(String id, String email, int count) throws Exception {
		List<File> files = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Each file is three bytes: the FF D8 JPEG start marker and the loop index, which
			// keeps the files different.
			File f = File.createTempFile("photo", ".jpg");
			Files.write(f.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) i });
			files.add(f);
		}
		// The login goes in as cookie_un and cookie_up fields beside pro_id. The map is a mutable
		// HashMap copy of an immutable Map.of.
		Map<String, String> params = new HashMap<>(Map.of("pro_id", id, "cookie_un", email, "cookie_up", "secret1"));
		new MessageHelper(context).sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/products/upl_photos", files, params, new ArrayList<>());
	}

	@Test
	public void productPageShowsTheProductAndItsPhotos() throws Exception {
		Farmer farmer = logIn("p6page@farm.cn");
		String id = farmer.publishProduct("高山蜂蜜", "45");
		new SaveProductSummaryWS().request(context, id, "百花蜜，一年一收");
		new SaveProductDetailWS().request(context, id, LesConst.ABOUT_PRODUCT, "蜂场在海拔一千米");
		uploadPhotos(id, "p6page@farm.cn", 2);
		ProductActivity page = start(ProductActivity.class, "pro_id", id);
		assertTrue(shows(page, "高山蜂蜜"));
		String shown = AppTest.visibleTexts(page);
		// 1/2 is the photo counter for the two uploaded photos, and 农户：农夫 names the seller.
		for (String text : new String[] { "百花蜜，一年一收", "蜂场在海拔一千米", "45", "农户：农夫", "杭州市, 浙江省", "文一路1号", "1/2" }) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}

		ViewFlipper photos = page.findViewById(R.id.itemPhotosFlipper);
		// Clicking the second photo opens the gallery at that photo, 2 / 2.
		photos.getChildAt(1).performClick();
		ProductPhotosGalleryActivity gallery = AppTest.next(page, ProductPhotosGalleryActivity.class);
		assertEquals("2 / 2", ((TextView) gallery.findViewById(R.id.picCounter)).getText().toString());
		// the gallery shares the product it shows
		gallery.findViewById(R.id.opPicOpts).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copyLinkBtn).performClick();
		// A shared link is WEBSITE_ROOT + products/ + the product id.
		assertEquals(LesConst.WEBSITE_ROOT + "products/" + id, clipboard());
		gallery.findViewById(R.id.opPicOpts).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qqBtn).performClick();
		// The QQ share ends in the failure toast, which arrives after idling.
		assertTrue(AppTest.idleUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast())));

		// The first flipper child's tag holds the photo URL, which is passed to PhotoActivity.
		PhotoActivity photo = start(PhotoActivity.class, "photo_url", (String) photos.getChildAt(0).getTag());
		photo.findViewById(R.id.opPicOptsBox).performClick();
		ListView opts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popupOptItems);
		// The third popup option (index 2) favourites the photo and reports FAV_SUCCEED.
		opts.performItemClick(null, 2, 2);
		assertTrue(AppTest.idleUntil(() -> LesConst.FAV_SUCCEED.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void sharingGoesThroughTheStandInsAndByEmail() throws Exception {
		Farmer farmer = new Farmer(context, "p6shared@farm.cn");
		String id = farmer.publishProduct("分享的橙子", "9");
		String next = farmer.publishProduct("分享的柚子", "9");
		logIn("p6sharer@buy.cn");
		ProductActivity page = start(ProductActivity.class, "pro_id", id);
		assertTrue(shows(page, "分享的橙子"));
		// another product opened on top, then back: the page still shares its own product
		assertTrue(shows(start(ProductActivity.class, "pro_id", next), "分享的柚子"));
		page.findViewById(R.id.shareByBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copyLinkBtn).performClick();
		// The copied link must carry the first product's id, not the id of the page opened after
		// it.
		assertEquals(LesConst.WEBSITE_ROOT + "products/" + id, clipboard());
		page.findViewById(R.id.shareByBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixinBtn).performClick();
		// The WeChat check toasts at once, while the QQ failure needs idling.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.qqBtn).performClick();
		assertTrue(AppTest.idleUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast())));
		// The server's ProductRoutes.Held area records each share as a long array with the product
		// id at index 1.
		List<long[]> shares = ((ProductRoutes.Held) AppTest.server().areas.get(ProductRoutes.Held.class)).shares;
		// The QQ attempt must still record a share for this product on the server.
		assertTrue(AppTest.idleUntil(() -> shares.stream().anyMatch(sh -> sh[1] == Long.parseLong(id))));

		page.findViewById(R.id.shareByBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.emailBtn).performClick();
		// The email screen is pre-filled with the product title. Sending posts it, then toasts
		// POST_SUCCEED and closes the screen.
		ShareProductByEmailActivity mail = AppTest.next(page, ShareProductByEmailActivity.class);
		assertEquals("分享的橙子", ((TextView) mail.findViewById(R.id.title)).getText().toString());
		((EditText) mail.findViewById(R.id.emailTo)).setText("friend@mail.cn");
		mail.findViewById(R.id.sendBtn).performClick();
		assertTrue(AppTest.idleUntil(() -> LesConst.POST_SUCCEED.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(mail.isFinishing());
	}

	@Test
	public void flaggingAProductIsTaken() throws Exception {
		String id = new Farmer(context, "p6flagged@farm.cn").publishProduct("可疑的人参", "999");
		FlagActivity flag = start(FlagActivity.class, "item_id", id, "type", LesConst.ITEM_TYPE_BIZ_PRODUCT);
		((EditText) flag.findViewById(R.id.flagDesc)).setText("图片与实物不符");
		flag.findViewById(R.id.submit).performClick();
		// A submitted flag toasts DATA_POSTED and closes the screen.
		assertTrue(AppTest.idleUntil(() -> LesConst.DATA_POSTED.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(flag.isFinishing());
	}

	@Test
	public void productArticlesOpenWithTheirTitles() throws Exception {
		Farmer farmer = new Farmer(context, "p6articles@farm.cn");
		String id = farmer.publishProduct("有故事的大米", "8");
		// This stub page has a title but no head element, and the title must still be read.
		AppTest.server().store.files.put("articles/harvest.html", "<html><title>秋收记</title></html>".getBytes(StandardCharsets.UTF_8));
		new SaveProductLinkWS().request(context, id, LesConst.WEBSITE_ROOT + "articles/harvest.html");
		ProductActivity page = start(ProductActivity.class, "pro_id", id);
		// The product page lists the article under its page title; clicking it opens the article
		// screen with the same title.
		assertTrue(shows(page, "秋收记"));
		((LinearLayout) page.findViewById(R.id.articles)).getChildAt(0).performClick();
		ArticleActivity article = AppTest.next(page, ArticleActivity.class);
		assertTrue(shows(article, "秋收记"));
	}

	@Test
	public void askingTheSellerReachesTheFarmersInbox() throws Exception {
		String id = new Farmer(context, "p6asked@farm.cn").publishProduct("问价土鸡蛋", "2");
		logIn("p6asker@buy.cn");
		ProductActivity page = start(ProductActivity.class, "pro_id", id);
		assertTrue(shows(page, "问价土鸡蛋"));
		page.findViewById(R.id.contactAdder).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.msgInp)).setText("鸡蛋几天内下的？");
		box.findViewById(R.id.finishBtn).performClick();
		// The message is sent while logged in as the buyer.
		assertTrue(AppTest.idleUntil(() -> "已发送".equals(ShadowToast.getTextOfLatestToast())));

		// The saved login is switched to the farmer, so the inbox loads the farmer's messages.
		useLogin("p6asked@farm.cn");
		MyInboxActivity inbox = start(MyInboxActivity.class);
		assertTrue(shows(inbox, "鸡蛋几天内下的？"));
	}

	@Test
	public void midAutumnDayListsTheGiftBoxes() throws Exception {
		new Farmer(context, "p6moon@farm.cn").publishProduct("中秋月饼礼盒", "88");
		MidAutumnDayActivity day = start(MidAutumnDayActivity.class);
		assertTrue(shows(day, "中秋月饼礼盒"));
	}

	@Test
	public void pagingStopsAfterTheLastPage() throws Exception {
		Farmer farmer = new Farmer(context, "p6pages@farm.cn");
		for (int i = 0; i < 12; i++) {
			// Twelve matches, so the search needs two pages.
			farmer.publishProduct("分页南瓜" + i, "1");
		}
		SearchActivity search = start(SearchActivity.class, "key", "分页南瓜");
		ListView list = listOf(search);
		// The first page holds 10 products plus the footer row.
		assertEquals(10 + 1, list.getAdapter().getCount());
		scrollToEnd(list);
		// Scrolling to the end loads the remaining 2, giving 12 + 1.
		assertTrue(AppTest.idleUntil(() -> list.getAdapter().getCount() == 12 + 1));
		scrollToEnd(list);
		// The condition never holds, so this only lets pending work run. The count is then checked
		// to confirm that no third page was added.
		AppTest.idleUntil(() -> false);
		assertEquals(12 + 1, list.getAdapter().getCount());

		// Asking from offset 20, past all 12 matches, returns the total in rc and an empty rl.
		JSONObject past = new JSONObject(new SearchProductsWS().request(context, Map.of("keyword", "分页南瓜", "s", "20", "l", "10")));
		assertEquals("12", past.getString("rc"));
		assertEquals("", past.getString("rl"));
	}

	@Test
	public void searchWithNoMatchSaysSo() {
		SearchActivity search = start(SearchActivity.class, "key", "没有这种东西");
		assertTrue(shows(search, LesConst.DATA_EMPTY));
	}

	@Test
	public void wishingNeedsALogin() throws Exception {
		String id = new Farmer(context, "p6nologin@farm.cn").publishProduct("要登录的桃子", "5");
		MyProductWishesActivity mine = start(MyProductWishesActivity.class);
		// The wishes screen shows the no-wishes box, not the login guide. Per logIn's note, Farmer
		// keeps the login as the app saves it, so the user counts as signed in.
		assertTrue(AppTest.idleUntil(() -> mine.findViewById(R.id.noWishesBox).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, mine.findViewById(R.id.noLoginGuideBox).getVisibility());
		// Visible texts are newline-joined, so exactly one visible text means only the 去逛逛 button
		// shows.
		assertEquals("去逛逛\n", AppTest.visibleTexts(mine));
		// Once the saved login is forgotten, wishing from the product page must ask for a login.
		AppTest.forgetLogin();
		ProductActivity page = start(ProductActivity.class, "pro_id", id);
		assertTrue(shows(page, "要登录的桃子"));
		page.findViewById(R.id.wishBtn).performClick();
		assertTrue(AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.loginBtn) != null));

		MyProductWishesActivity wishes = start(MyProductWishesActivity.class);
		// Without a saved login, the wishes screen shows only the login guide.
		assertTrue(AppTest.idleUntil(() -> wishes.findViewById(R.id.noLoginGuideBox).getVisibility() == View.VISIBLE));
		assertEquals("登录\n", AppTest.visibleTexts(wishes));
	}
}
