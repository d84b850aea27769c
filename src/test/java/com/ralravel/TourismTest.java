/*
 * Robolectric tests that drive the tourism screens the way a visitor or a logged-in farmer would,
 * against the stub server that AppTest reaches. Each test first makes tours through the app's own
 * web service calls with Tours.farmer and Tours.publish. It then builds a screen, clicks, and
 * follows each started intent with Tours.next, checking visible texts, intent extras and the
 * server's store. Publishing reads the logged-in farmer, so loggedOut or a second farmer login
 * always comes after the tours are made.
 */
package com.ralravel;

import static com.ralravel.Tours.click;
import static com.ralravel.Tours.next;
import static com.ralravel.Tours.shows;
import static com.ralravel.Tours.text;
import static com.ralravel.Tours.toastAfterClick;
import static com.ralravel.Tours.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.profile.MyBookingsActivity;
import com.ralravel.profile.MyMsgsActivity;
import com.ralravel.profile.MyTourismWishesActivity;
import com.ralravel.tourism.TourismActivity;
import com.ralravel.tourism.TourismListActivity;
import com.ralravel.tourism.TourismPhotosGalleryActivity;
import com.ralravel.tourism.TourismSearchActivity;
import com.ralravel.tourism.TourismSearchByCityActivity;
import com.ralravel.tourism.TourismSearchHintActivity;
import com.ralravel.webservice.endpoint.tourism.SaveTourismDetailWS;
import com.ralravel.webservice.endpoint.tourism.SaveTourismLinkWS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store.Msg;

@RunWith(RobolectricTestRunner.class)
public class TourismTest {

	@Test
	public void theTourismHomeIsReachedFromTheTourismBarAndShowsToursListsStoriesAndCities() throws Exception {
		Tours.farmer("hometour@farm.cn");
		String id = Tours.publish("桃花岛采摘", "2", "2", "12", "66");
		loggedOut();
		// The browsed row checked below is expected to hold this tour, so the page is visited
		// before the home is opened.
		page(id);
		Activity wishes = Robolectric.buildActivity(MyTourismWishesActivity.class).setup().get();
		click(wishes, R.id.homeTab1);
		Activity home = next(wishes, TourismHomeActivity.class);
		LinearLayout browsed = home.findViewById(R.id.browsedItems);
		// The rows fill only when the home's calls answer, so the check waits for them instead of
		// reading at once.
		assertTrue(AppTest.idleUntil(() -> browsed.getChildCount() > 0));
		assertEquals(id, browsed.getChildAt(0).getTag());
		shows(home, "采摘乐园");
		shows(home, "周末去乡下采摘");
		shows(home, "湖州市");
		// The first group-buy row is expected to be the tour just published, opened with its id as
		// the pro_id extra.
		click(((LinearLayout) home.findViewById(R.id.groupBuyItems)).getChildAt(0));
		assertEquals(id, next(home, TourismActivity.class).getIntent().getStringExtra("pro_id"));
		click(home, R.id.homeTab3);
		AppTest.started(home, MyMsgsActivity.class);
		click(home, R.id.homeTab4);
		AppTest.started(home, MyBookingsActivity.class);
		// The same two tabs are checked on the wishes screen too, since it carries the same bottom
		// bar as the home.
		click(wishes, R.id.homeTab3);
		AppTest.started(wishes, MyMsgsActivity.class);
		click(wishes, R.id.homeTab4);
		AppTest.started(wishes, MyBookingsActivity.class);
	}

	@Test
	public void aListShowsTheToursOfItsActivity() throws Exception {
		Tours.farmer("listtour@farm.cn");
		Tours.publish("樱桃沟采樱桃", "0", "2", "11", "40");
		loggedOut();
		Activity home = Robolectric.buildActivity(TourismHomeActivity.class).setup().get();
		LinearLayout lists = home.findViewById(R.id.listsItems);
		assertTrue(AppTest.idleUntil(() -> lists.getChildCount() > 0));
		// The first list row opens a list screen that shows the list's name and the cherry tour
		// published above.
		click(lists.getChildAt(0));
		Activity list = next(home, TourismListActivity.class);
		shows(list, "采摘乐园");
		shows(list, "樱桃沟采樱桃");
		click(((LinearLayout) list.findViewById(R.id.resultListBox)).getChildAt(0));
		next(list, TourismActivity.class);
	}

	@Test
	public void searchFindsToursByWordsAndByCity() throws Exception {
		Tours.farmer("searchtour@farm.cn");
		String id = Tours.publish("郫都农家乐", "1", "9", "21", "30");
		loggedOut();
		Activity home = Robolectric.buildActivity(TourismHomeActivity.class).setup().get();
		click(home, R.id.homeTab2);
		Activity hint = next(home, TourismSearchHintActivity.class);
		type(hint, R.id.searchInp, "农家乐");
		click(hint, R.id.searchRowBox);
		Activity search = next(hint, TourismSearchActivity.class);
		shows(search, "郫都农家乐");
		ListView rows = search.findViewById(android.R.id.list);
		// Position 0 is the found tour, so clicking it must start its page with the published id.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals(id, next(search, TourismActivity.class).getIntent().getStringExtra("pro_id"));
		// The last row is the footer; with one found tour, for example, getCount() is 2 and footer
		// is 1, and clicking it must start nothing.
		int footer = rows.getCount() - 1;
		rows.performItemClick(rows.getAdapter().getView(footer, null, rows), footer, footer);
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		// the narrowing box offers the found tours' cities and searches again in the city picked
		click(search, R.id.moreNarrows);
		Dialog narrow = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, narrow.findViewById(R.id.locationBox).getVisibility());
		click(narrow.findViewById(R.id.loc1));
		click(narrow.findViewById(R.id.confirmSearching));
		// The search the narrowing box starts keeps the picked city as its city_id extra, here
		// "21", the city the tour was published in.
		assertEquals("21", next(search, TourismSearchActivity.class).getIntent().getStringExtra("city_id"));
		// The hint screen is still built, so typing into it again starts a fresh search, which is
		// expected to show the empty-data text.
		type(hint, R.id.searchInp, "没有这样的旅游");
		click(hint, R.id.searchRowBox);
		shows(next(hint, TourismSearchActivity.class), LesConst.DATA_EMPTY);
		LinearLayout cities = home.findViewById(R.id.hotCities);
		// Hot cities arrive asynchronously; waiting for a city's name ensures the rows and their
		// tags exist before the loop looks for tag "21".
		assertTrue(AppTest.idleUntil(() -> AppTest.visibleTexts(home).contains("成都市")));
		for (int i = 0; i < cities.getChildCount(); i++) {
			if ("21".equals(cities.getChildAt(i).getTag())) {
				click(cities.getChildAt(i));
			}
		}
		shows(next(home, TourismSearchByCityActivity.class), "郫都农家乐");

		// a tourism type and group are named as tourism, on the screen and in its narrowing box
		Activity narrowed = Robolectric.buildActivity(TourismSearchActivity.class,
				new Intent().putExtra("type_id", "1").putExtra("group_id", "2")).setup().get();
		assertEquals("观光", text(narrowed, R.id.pageTitle));
		assertEquals("观光", text(narrowed, R.id.productTypeInp));
		// The narrowed screen's loading dialog must be gone first, or
		// ShadowDialog.getLatestDialog() below could return it instead of the narrowing box.
		Tours.loaded();
		click(narrowed, R.id.moreNarrows);
		assertEquals("观光", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.productTypeInp)).getText().toString());
		assertEquals("团体游", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.groupInp)).getText().toString());
	}

	@Test
	public void theTourPageShowsDetailsPricesPhotosAndArticles() throws Exception {
		Tours.farmer("pagetour@farm.cn");
		String id = Tours.publish("安吉竹海漂流", "1", "1", "12", "88");
		// The detail text and the article link are saved while the farmer is still logged in,
		// since these calls run under the current login.
		new SaveTourismDetailWS().request(RuntimeEnvironment.getApplication(), id, LesConst.ABOUT_PRODUCT, "竹海深处的农家");
		new SaveTourismLinkWS().request(RuntimeEnvironment.getApplication(), id, FarmerTourismTest.page("bamboo", "竹海游记"));
		loggedOut();
		Activity page = page(id);
		// Tours.complete writes the summary as the title plus "，山清水秀", and the price of 88 with
		// the description "门票".
		shows(page, "安吉竹海漂流，山清水秀");
		shows(page, "￥88");
		shows(page, "门票");
		shows(page, "独立游");
		shows(page, "观光");
		shows(page, "湖州市, 浙江省");
		shows(page, "村口1号");
		shows(page, "农户：农夫");
		shows(page, "竹海深处的农家");
		shows(page, "竹海游记");
		// Tours.complete uploads exactly one photo, so the counter reads "1/1" and the gallery
		// flipper holds one child.
		assertEquals("1/1", text(page, R.id.photoCounter));
		click(((ViewFlipper) page.findViewById(R.id.itemPhotosFlipper)).getChildAt(0));
		Activity gallery = next(page, TourismPhotosGalleryActivity.class);
		assertEquals(1, ((ViewFlipper) gallery.findViewById(R.id.viewPager)).getChildCount());
	}

	@Test
	public void theHostIsAskedAndTheTourSharedFromItsPage() throws Exception {
		Tours.farmer("hosttour@farm.cn");
		String id = Tours.publish("湖州渔家乐", "0", "3", "12", "50");
		// The host's id is read from the store before the guest logs in, so the sent message can
		// be matched to its receiver.
		long host = AppTest.server().store.tours.get(Long.valueOf(id)).ownerId;
		Tours.farmer("guest@farm.cn");
		Activity page = page(id);
		click(page, R.id.contactAdder);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.msgInp)).setText("周末还有位置吗？");
		// Sending from the contact dialog is expected to toast "已发送" and to leave a message to the
		// host with the same text in the store.
		assertEquals("已发送", toastAfterClick(ShadowDialog.getLatestDialog().findViewById(R.id.finishBtn)));
		assertTrue(AppTest.server().store.msgs.stream().anyMatch((Msg m) -> m.toId == host && "周末还有位置吗？".equals(m.text)));
		click(page, R.id.shareByBtn);
		// The WeChat share button is expected to answer with the not-installed toast instead of
		// sharing.
		assertEquals("未安装微信", toastAfterClick(ShadowDialog.getLatestDialog().findViewById(R.id.weixinBtn)));
	}

	@Test
	public void toursAreWishedFromAListOrTheirPageAndListedInMyWishes() throws Exception {
		Tours.farmer("wishhost@farm.cn");
		String id = Tours.publish("千岛湖垂钓", "0", "3", "11", "20");
		Tours.farmer("wisher@farm.cn");
		Activity page = page(id);
		click(page, R.id.wishBtn);
		// The wish is saved through the server, so the test waits until the wisher's tourWishes in
		// the store holds the tour's id.
		assertTrue(AppTest.idleUntil(() -> AppTest.server().store.users.get("wisher@farm.cn").tourWishes.contains(Long.valueOf(id))));
		Activity wishes = Robolectric.buildActivity(MyTourismWishesActivity.class).setup().get();
		shows(wishes, "千岛湖垂钓");
		ListView wished = wishes.findViewById(android.R.id.list);
		// The row at position 1, past the wished tour, must start no screen when clicked.
		wished.performItemClick(wished.getAdapter().getView(1, null, wished), 1, 1);
		assertEquals(null, shadowOf(wishes).getNextStartedActivity());
		Intent list = new Intent().putExtra("list_id", "2");
		Activity fishing = Robolectric.buildActivity(TourismListActivity.class, list).setup().get();
		shows(fishing, "千岛湖垂钓");
		LinearLayout rows = fishing.findViewById(R.id.resultListBox);
		// Rows are matched by the wish button's tag, the tour id; clicking the button again on an
		// already wished tour is expected to empty the wishes.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (id.equals(rows.getChildAt(i).findViewById(R.id.wishBtn).getTag())) {
				click(rows.getChildAt(i).findViewById(R.id.wishBtn));
			}
		}
		assertTrue(AppTest.idleUntil(() -> AppTest.server().store.users.get("wisher@farm.cn").tourWishes.isEmpty()));
	}

	@Test
	public void aWishNeedsALoginAndAnUnpublishedTourIsNotShown() throws Exception {
		Tours.farmer("hidden@farm.cn");
		// draftId makes a tour that is never published; the second tour is published so that a
		// page can still be opened.
		String id = FarmerTourismTest.draftId("0", "1", "11");
		String shown = Tours.publish("公开的旅游", "0", "1", "11", "10");
		loggedOut();
		Activity page = page(shown);
		click(page, R.id.wishBtn);
		// Without a login, the wish button opens a dialog instead of saving a wish.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Opening the unpublished tour's page is expected to toast that the tour does not exist or
		// was taken down.
		Robolectric.buildActivity(TourismActivity.class, new Intent().putExtra("pro_id", id)).setup();
		assertTrue(AppTest.idleUntil(() -> "该旅游项目不存在或已下架".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A visitor without a login. */
	static void loggedOut() {
		// Both the stored login and AppConst.userState are reset, the latter to user id 0 with
		// empty name fields, so no screen still sees the farmer.
		AppTest.forgetLogin();
		AppConst.userState.setLoggedIn(false, 0, "", "", LesConst.NO, "");
	}

	/** The tour page as the lists start it, once loaded. */
	static Activity page(String id) {
		Activity page = Robolectric.buildActivity(TourismActivity.class, new Intent().putExtra("pro_id", id)).setup().get();
		// The page counts as loaded once its title view is no longer empty, which happens only
		// after the tour's call answers.
		assertTrue(AppTest.idleUntil(() -> !text(page, R.id.proTitle).isEmpty()));
		return page;
	}
}
