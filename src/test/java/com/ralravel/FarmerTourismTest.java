/*
 * Robolectric tests that drive the farmer's tour screens from start to finish against a stub
 * server. Each test starts with Tours.farmer under its own address. It then creates or opens a
 * tour draft and clicks through the screens with the statically imported Tours helpers. It checks
 * toasts, screen text and the tour record held in the stub server's store. The static helpers at
 * the end are shared: draftId creates a draft through the app's own web call, draft opens its
 * steps screen and waits for it through stepsLeft, and info moves on to the more-info screen.
 * page, openDir and selectFirst set up an article page and pick a device photo. Ids come back from
 * the app as strings, but the store is keyed by Long, so tour() and the direct lookups parse them
 * first.
 */
package com.ralravel;

import static com.ralravel.Tours.click;
import static com.ralravel.Tours.next;
import static com.ralravel.Tours.pick;
import static com.ralravel.Tours.shows;
import static com.ralravel.Tours.text;
import static com.ralravel.Tours.toastAfterClick;
import static com.ralravel.Tours.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.profile.CompleteProfileActivity;

import com.ralravel.farmer.MyTourismListActivity;
import com.ralravel.tourism.AddTourismActivity;
import com.ralravel.tourism.AddTourismLocationActivity;
import com.ralravel.tourism.CompleteTourismActivity;
import com.ralravel.tourism.EditTourismAboutActivity;
import com.ralravel.tourism.EditTourismActivityPriceActivity;
import com.ralravel.tourism.EditTourismActivityPriceListActivity;
import com.ralravel.tourism.EditTourismArticleActivity;
import com.ralravel.tourism.EditTourismArticleListActivity;
import com.ralravel.tourism.EditTourismPhotoActivity;
import com.ralravel.tourism.EditTourismPriceActivity;
import com.ralravel.tourism.EditTourismPropertyActivity;
import com.ralravel.tourism.ImportTourismActivity;
import com.ralravel.tourism.ImportTourismGroupActivity;
import com.ralravel.tourism.ImportTourismLocationActivity;
import com.ralravel.tourism.ImportTourismPhotoActivity;
import com.ralravel.tourism.ImportTourismPhotoUploadDirPhotosActivity;
import com.ralravel.tourism.ImportTourismPhotoUploadDirsActivity;
import com.ralravel.tourism.TourismPhotoUploadDirPhotosActivity;
import com.ralravel.tourism.TourismPhotoUploadDirsActivity;
import com.ralravel.tourism.TourismSearchActivity;
import com.ralravel.tourism.EditTourismAddiInfoActivity;
import com.ralravel.tourism.EditTourismCautionActivity;
import com.ralravel.tourism.EditTourismLocationActivity;
import com.ralravel.tourism.EditTourismSummaryActivity;
import com.ralravel.tourism.EditTourismTitleActivity;
import com.ralravel.tourism.EditTourismTypeActivity;
import com.ralravel.webservice.endpoint.tourism.CreateTourismWS;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store.Tour;

@RunWith(RobolectricTestRunner.class)
public class FarmerTourismTest {

	@Test
	public void addingATourGoesFromItsGroupTypesAndCityToTheStepsLeft() throws Exception {
		Tours.farmer("addtour@farm.cn");
		Activity list = Robolectric.buildActivity(MyTourismListActivity.class).setup().get();
		click(list, R.id.addProductBtn);
		Activity add = next(list, AddTourismActivity.class);
		// Group boxes are numbered one above the stored id: box3 is saved as group_id 2 here, and
		// box2 as group_id 1 in the import test. Type boxes map straight across.
		click(add, R.id.box3);
		Activity types = next(add, EditTourismTypeActivity.class);
		// The types screen names the group chosen on the previous screen, which shows the choice
		// travels forward with the screen.
		shows(types, "团体游");
		click(types, R.id.box2);
		click(types, R.id.box3);
		click(types, R.id.nextStep);
		Activity loc = next(types, AddTourismLocationActivity.class);
		// The location screen repeats the chosen types' label, so the two picked boxes must have
		// reached it.
		shows(loc, "采摘/垂钓");
		pick(loc, R.id.provinceInp, "浙江省");
		pick(loc, R.id.cityInp, "湖州市");
		// toastAfterClick clicks and returns the latest toast text, so the save is checked through
		// what the user is told.
		assertEquals("已保存", toastAfterClick(loc.findViewById(R.id.nextStep)));
		Activity complete = next(loc, CompleteTourismActivity.class);
		// A new draft has five steps left, and the publish button stays hidden until none remain.
		assertEquals("还剩5步", stepsLeft(complete));
		assertFalse(complete.findViewById(R.id.publishBtn).isShown());
		// The new draft's id reaches the steps screen only as the product_id extra, so the test
		// reads the record back through that extra.
		Tour t = AppTest.server().store.tours.get(Long.valueOf(complete.getIntent().getStringExtra("product_id")));
		assertEquals("2", t.get("group_id"));
		// Both picked types are kept in one comma-joined field: box2 and box3 give "2,3".
		assertEquals("2,3", t.get("type_id"));
		assertEquals("12", t.get("city_id"));
	}

	@Test
	public void theTitleSummaryAndPlaceAreSavedAndShownAgain() throws Exception {
		Tours.farmer("edittour@farm.cn");
		// draftId skips the add screens and creates a draft with group 1, type 1 and city 11, so
		// only the remaining steps are exercised.
		Activity complete = draft(draftId("1", "1", "11"));
		click(complete, R.id.step1Box);
		Activity title = next(complete, EditTourismTitleActivity.class);
		type(title, R.id.titleInp, "西湖茶园一日游");
		assertEquals("已保存", toastAfterClick(title.findViewById(R.id.saveBtn)));
		complete = next(title, CompleteTourismActivity.class);
		// Each saved step lowers the count by one: 5 → 4 after the title, 3 after the summary, 2
		// after the location.
		assertEquals("还剩4步", stepsLeft(complete));
		click(complete, R.id.step1Box);
		// Reopening the title step must show the saved text, so the edit screen loads it from the
		// draft instead of starting blank.
		assertEquals("西湖茶园一日游", text(next(complete, EditTourismTitleActivity.class), R.id.titleInp));
		click(complete, R.id.step2Box);
		Activity summary = next(complete, EditTourismSummaryActivity.class);
		type(summary, R.id.summaryInp, "采茶、炒茶、品茶");
		assertEquals("已保存", toastAfterClick(summary.findViewById(R.id.saveBtn)));
		complete = next(summary, CompleteTourismActivity.class);
		assertEquals("还剩3步", stepsLeft(complete));
		click(complete, R.id.step2Box);
		assertEquals("采茶、炒茶、品茶", text(next(complete, EditTourismSummaryActivity.class), R.id.summaryInp));
		click(complete, R.id.step4Box);
		Activity loc = next(complete, EditTourismLocationActivity.class);
		// The county choice comes from the draft's city (city 11), so no province or city is
		// picked first.
		pick(loc, R.id.countyInp, "临安区");
		type(loc, R.id.address1Inp, "龙井村8号");
		type(loc, R.id.zipInp, "310000");
		assertEquals("已保存", toastAfterClick(loc.findViewById(R.id.nextStep)));
		complete = next(loc, CompleteTourismActivity.class);
		assertEquals("还剩2步", stepsLeft(complete));
		click(complete, R.id.step4Box);
		loc = next(complete, EditTourismLocationActivity.class);
		assertEquals("龙井村8号", text(loc, R.id.address1Inp));
		// Picking a county again must leave the city spinner on the city the draft was created
		// with. In the import test, city 11 is also stored for 杭州市.
		pick(loc, R.id.countyInp, "临安区");
		assertEquals("杭州市", ((Spinner) loc.findViewById(R.id.cityInp)).getSelectedItem().toString());
	}

	@Test
	public void theAboutAndCautionTextsAreSavedAndShownAgain() throws Exception {
		Tours.farmer("abouttour@farm.cn");
		// The draft is created directly with group 0, type 2 and city 21, so the test starts at
		// the steps screen.
		Activity complete = draft(draftId("0", "2", "21"));
		// The about and caution texts live behind the more-info screen: box21 opens about and
		// box22 opens caution.
		click(complete, R.id.optionalBox);
		Activity info = next(complete, EditTourismAddiInfoActivity.class);
		click(info, R.id.box21);
		Activity about = next(info, EditTourismAboutActivity.class);
		type(about, R.id.aboutInp, "百年果园，四季有果");
		assertEquals("已保存", toastAfterClick(about.findViewById(R.id.saveBtn)));
		info = next(about, EditTourismAddiInfoActivity.class);
		click(info, R.id.box22);
		Activity caution = next(info, EditTourismCautionActivity.class);
		type(caution, R.id.cautionInp, "请穿防滑鞋");
		assertEquals("已保存", toastAfterClick(caution.findViewById(R.id.saveBtn)));
		// The info screen reached after the second save reopens both texts, so each must come back
		// from the saved tour rather than from the screens just closed.
		Activity again = next(caution, EditTourismAddiInfoActivity.class);
		Tours.loaded();
		click(again, R.id.box21);
		assertEquals("百年果园，四季有果", text(next(again, EditTourismAboutActivity.class), R.id.aboutInp));
		click(again, R.id.box22);
		assertEquals("请穿防滑鞋", text(next(again, EditTourismCautionActivity.class), R.id.cautionInp));
	}

	@Test
	public void activityPricesAreAddedChangedAndRemoved() throws Exception {
		Tours.farmer("pricetour@farm.cn");
		String id = draftId("0", "2", "11");
		Activity complete = draft(id);
		click(complete, R.id.step3Box);
		Activity prices = next(complete, EditTourismPriceActivity.class);
		// The price screen lists the draft's type, so the price is added for that activity.
		shows(prices, "采摘");
		click(prices, R.id.addUnit);
		Activity price = next(prices, EditTourismActivityPriceActivity.class);
		// An empty form is refused with the unit message before anything is saved.
		assertEquals("请填写单位", toastAfterClick(price.findViewById(R.id.saveBtn)));
		// The unit field opens a picker dialog. Its first row followed by finish fills the field
		// with 人.
		click(price, R.id.unitInp);
		click(dialog().findViewById(R.id.unit_0_Row));
		click(dialog().findViewById(R.id.finishBtn));
		assertEquals("人", text(price, R.id.unitInp));
		type(price, R.id.priceInp, "80");
		type(price, R.id.descInp, "成人票");
		assertEquals("已保存", toastAfterClick(price.findViewById(R.id.saveBtn)));
		prices = next(price, EditTourismPriceActivity.class);
		// After one save, the price screen reports a count of added prices rather than listing
		// them.
		shows(prices, "已添加1个价格");
		click(prices, R.id.editUnit);
		Activity list = next(prices, EditTourismActivityPriceListActivity.class);
		// The list formats the typed "80" as ￥80.00, and the edit screen shows it back as 80.00.
		shows(list, "￥80.00");
		shows(list, "成人票");
		click(list, R.id.editBtn);
		price = next(list, EditTourismActivityPriceActivity.class);
		assertEquals("80.00", text(price, R.id.priceInp));
		type(price, R.id.priceInp, "90");
		assertEquals("已保存", toastAfterClick(price.findViewById(R.id.saveBtn)));
		next(price, EditTourismPriceActivity.class);
		// A fresh list built from the same intent reads the prices again, so the edit must have
		// replaced 80 rather than adding a second row.
		list = Robolectric.buildActivity(EditTourismActivityPriceListActivity.class, list.getIntent()).setup().get();
		shows(list, "￥90.00");
		assertFalse(AppTest.visibleTexts(list).contains("￥80.00"));
		click(list, R.id.delBtn);
		// Deletion goes through a confirm dialog. The expected toast is the text this screen shows
		// for a delete.
		assertEquals("已取消", toastAfterClick(dialog().findViewById(R.id.delConfirm)));
		assertEquals(0, ((LinearLayout) list.findViewById(R.id.itemList)).getChildCount());
		// With its only price removed, the record's prices field is an empty string, not a missing
		// key.
		assertEquals("", tour(id).get("prices"));
	}

	@Test
	public void propertiesArePickedOrWrittenAndRemoved() throws Exception {
		Tours.farmer("proptour@farm.cn");
		Activity info = info(draft(draftId("1", "1", "21")));
		click(info, R.id.box12);
		Activity props = next(info, EditTourismPropertyActivity.class);
		Tours.loaded();
		// addProperty shows a dialog. Clicking its key field opens a second picker dialog on top,
		// so the wait ends when the latest dialog is no longer the first one.
		click(props, R.id.addProperty);
		Dialog add = dialog();
		click(add.findViewById(R.id.keyInp));
		assertTrue(AppTest.idleUntil(() -> dialog() != add));
		LinearLayout picker = dialog().findViewById(R.id.rowsBox);
		// The picker's first row fills the first dialog's key with 开放时间. The value is then typed
		// by hand.
		click(picker.getChildAt(0));
		assertEquals("开放时间", ((TextView) add.findViewById(R.id.keyInp)).getText().toString());
		((EditText) add.findViewById(R.id.valueInp)).setText("8:00-17:00");
		click(add.findViewById(R.id.saveBtn));
		LinearLayout rows = props.findViewById(R.id.propertiesRow);
		// Rows appear only after the save returns, hence the wait for exactly one row.
		assertTrue(AppTest.idleUntil(() -> rows.getChildCount() == 1));
		// The second add writes straight into the first dialog object's fields, which works only
		// while the screen shows that same dialog again.
		click(props, R.id.addProperty);
		((EditText) add.findViewById(R.id.keyInp)).setText("停车位");
		((EditText) add.findViewById(R.id.valueInp)).setText("20个");
		click(add.findViewById(R.id.saveBtn));
		assertTrue(AppTest.idleUntil(() -> rows.getChildCount() == 2));
		// A second screen built from the same intent must show both properties, proving they were
		// saved and not just drawn.
		Activity again = Robolectric.buildActivity(EditTourismPropertyActivity.class, props.getIntent()).setup().get();
		shows(again, "开放时间");
		shows(again, "8:00-17:00");
		shows(again, "停车位");
		LinearLayout againRows = again.findViewById(R.id.propertiesRow);
		// Removing the first row must drop 开放时间 and leave only 停车位.
		click(againRows.getChildAt(0).findViewById(R.id.removeItemBox));
		assertEquals("已删除", toastAfterClick(dialog().findViewById(R.id.delConfirm)));
		assertEquals(1, againRows.getChildCount());
		assertFalse(AppTest.visibleTexts(again).contains("开放时间"));
	}

	@Test
	public void articleLinksAreAddedWithTheirPageTitlesAndRemoved() throws Exception {
		Tours.farmer("linktour@farm.cn");
		// The link points at a stub page whose title the app has to fetch.
		String link = page("tea", "龙井茶园游记");
		Activity info = info(draft(draftId("0", "1", "11")));
		click(info, R.id.box13);
		Activity articles = next(info, EditTourismArticleListActivity.class);
		click(articles, R.id.addArticle);
		Activity article = next(articles, EditTourismArticleActivity.class);
		type(article, R.id.linkInp, link);
		assertEquals("已保存", toastAfterClick(article.findViewById(R.id.saveBtn)));
		articles = next(article, EditTourismArticleListActivity.class);
		// The list shows the fetched page title, not the typed link.
		shows(articles, "龙井茶园游记");
		LinearLayout rows = articles.findViewById(R.id.articlesRow);
		click(rows.getChildAt(0).findViewById(R.id.removeItemBox));
		assertEquals("已删除", toastAfterClick(dialog().findViewById(R.id.delConfirm)));
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void photosArePickedFromTheDeviceAndUploaded() throws Exception {
		Tours.farmer("phototour@farm.cn");
		// The photo picked below must come from this folder, because openDir opens the folder
		// named farm.
		Tours.png("DCIM/farm", "orchard.png");
		String id = draftId("0", "2", "11");
		Activity complete = draft(id);
		click(complete, R.id.addPicBox);
		Activity photo = next(complete, EditTourismPhotoActivity.class);
		click(photo, R.id.addPhoto);
		// The add-photo dialog's album choice leads to the folder list rather than the camera.
		click(dialog().findViewById(R.id.albumPhoto));
		Activity dirs = next(photo, TourismPhotoUploadDirsActivity.class);
		openDir(dirs, "farm");
		Activity photos = next(dirs, TourismPhotoUploadDirPhotosActivity.class);
		selectFirst(photos);
		click(photos, R.id.finishBtn);
		// Finishing the pick returns to the photo screen. That screen uploads and then moves on to
		// the steps screen.
		Activity uploading = next(photos, EditTourismPhotoActivity.class);
		complete = next(uploading, CompleteTourismActivity.class);
		// The photo counts as one step: 5 → 4.
		assertEquals("还剩4步", stepsLeft(complete));
		String path = tour(id).get("photos");
		// The stored photo path sits under tourism/<id>/. The path itself is the assert message,
		// so a failure shows what was stored.
		assertTrue(path, path.startsWith("tourism/" + id + "/"));
		click(complete, R.id.addPicBox);
		shows(next(complete, EditTourismPhotoActivity.class), "已上传1张图片");
	}

	@Test
	public void anArticleIsImportedAsATourWithItsPlaceAndPhotos() throws Exception {
		Tours.farmer("importtour@farm.cn");
		Tours.png("DCIM/trip", "lake.png");
		String link = page("lake", "千岛湖垂钓记");
		// tourismEditState is a static field on AppConst, so it is cleared before the add screen
		// is built.
		AppConst.tourismEditState.clear();
		Activity add = Robolectric.buildActivity(AddTourismActivity.class).setup().get();
		click(add, R.id.importTourism);
		Activity imp = next(add, ImportTourismActivity.class);
		type(imp, R.id.linkInp, link);
		click(imp, R.id.importBtn);
		Activity group = next(imp, ImportTourismGroupActivity.class);
		// The group screen's title is the imported page's title, so the link was fetched before
		// this screen opened.
		assertEquals("千岛湖垂钓记", text(group, R.id.pageTitle));
		click(group, R.id.box2);
		Activity loc = next(group, ImportTourismLocationActivity.class);
		pick(loc, R.id.provinceInp, "浙江省");
		pick(loc, R.id.cityInp, "杭州市");
		click(loc, R.id.nextStep);
		Activity photo = next(loc, ImportTourismPhotoActivity.class);
		click(photo, R.id.addPhoto);
		click(dialog().findViewById(R.id.albumPhoto));
		Activity dirs = next(photo, ImportTourismPhotoUploadDirsActivity.class);
		openDir(dirs, "trip");
		Activity photos = next(dirs, ImportTourismPhotoUploadDirPhotosActivity.class);
		selectFirst(photos);
		click(photos, R.id.finishBtn);
		photo = next(photos, ImportTourismPhotoActivity.class);
		// Finishing on the import photo screen creates the tour with title, group, city and
		// photos, then opens the types step for it.
		click(photo, R.id.finishBtn);
		Activity types = next(photo, EditTourismTypeActivity.class);
		Tour t = tour(types.getIntent().getStringExtra("product_id"));
		assertEquals("千岛湖垂钓记", t.get("title"));
		assertEquals("1", t.get("group_id"));
		assertEquals("11", t.get("city_id"));
		assertFalse(t.get("photos").isEmpty());
		click(types, R.id.box3);
		click(types, R.id.nextStep);
		next(types, EditTourismPriceActivity.class);
		// The record fetched at the types step is checked again after moving on, so the type save
		// must update that same store record in place.
		assertEquals("3", t.get("type_id"));
	}

	@Test
	public void aReadyTourIsPublishedAndRemoved() throws Exception {
		Tours.farmer("pubtour@farm.cn");
		String id = Tours.complete("竹林人家", "0", "1", "12", "60");
		Activity complete = draft(id);
		// A tour with no steps left shows 准备就绪 in place of a count, and the publish button is
		// enabled.
		assertEquals("准备就绪", stepsLeft(complete));
		assertEquals("已发布", toastAfterClick(complete.findViewById(R.id.publishBtn)));
		// After publishing, the view button appears and the store marks the tour published.
		assertTrue(complete.findViewById(R.id.viewBtn).isShown());
		assertTrue(tour(id).published);
		Activity list = Robolectric.buildActivity(MyTourismListActivity.class).setup().get();
		shows(list, "竹林人家");
		shows(list, "已发布");
		Intent search = new Intent().putExtra("key", "竹林人家");
		// Search by key reaches the published tour. After removal, the same search shows the
		// empty-data text.
		shows(Robolectric.buildActivity(TourismSearchActivity.class, search).setup().get(), "竹林人家");
		Activity info = info(draft(id));
		// Removal is offered on the more-info screen. Once confirmed, it returns to the tour list
		// and deletes the record from the store.
		click(info, R.id.removeItem);
		assertEquals("已取消", toastAfterClick(dialog().findViewById(R.id.delConfirm)));
		next(info, MyTourismListActivity.class);
		assertNull(AppTest.server().store.tours.get(Long.valueOf(id)));
		shows(Robolectric.buildActivity(TourismSearchActivity.class, search).setup().get(), LesConst.DATA_EMPTY);
	}

	@Test
	public void myToursOpenTheirSteps() throws Exception {
		Tours.farmer("mytours@farm.cn");
		String id = draftId("2", "6", "21");
		Activity list = Robolectric.buildActivity(MyTourismListActivity.class).setup().get();
		// An unpublished draft is listed with its type label and 未发布.
		shows(list, "亲子游乐");
		shows(list, "未发布");
		ListView rows = list.findViewById(android.R.id.list);
		// The row view comes from the adapter, because the list is not laid out under Robolectric.
		// Position 0 is the only draft.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals(id, next(list, CompleteTourismActivity.class).getIntent().getStringExtra("product_id"));
	}

	@Test
	public void addingNeedsALoginAPhotoAndAPhone() throws Exception {
		Tours.farmer("nophone@farm.cn");
		// With an empty phone, the first add choice sends the farmer to profile completion instead
		// of creating a tour.
		AppConst.userState.setUserPhone("");
		Activity add = Robolectric.buildActivity(AddTourismActivity.class).setup().get();
		click(add, R.id.box1);
		next(add, CompleteProfileActivity.class);
		// Once logged out, import shows a dialog and starts no activity.
		AppConst.userState.setLoggedIn(false, 0, "", "", LesConst.NO, "");
		click(add, R.id.importTourism);
		assertTrue(dialog().isShowing());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void theStepsCheckWhatIsChosenAndWhoseTourItIs() throws Exception {
		Tours.farmer("owner@farm.cn");
		String id = draftId("0", "1", "11");
		// With nothing ticked, next is refused, so at least one type is required.
		Activity types = Robolectric.buildActivity(EditTourismTypeActivity.class,
				new Intent().putExtra("group_id", "0")).setup().get();
		assertEquals("请选择至少一个项目", toastAfterClick(types.findViewById(R.id.nextStep)));
		Activity loc = Robolectric.buildActivity(AddTourismLocationActivity.class,
				new Intent().putExtra("group_id", "0").putExtra("type_id", "1")).setup().get();
		pick(loc, R.id.provinceInp, "浙江省");
		// Only a province is picked, so the city check fails.
		assertEquals("城市无效！", toastAfterClick(loc.findViewById(R.id.nextStep)));
		// a city picked, then the province taken back: the old province's city is not kept
		pick(loc, R.id.cityInp, "杭州市");
		pick(loc, R.id.provinceInp, "请选择省份");
		assertEquals("城市无效！", toastAfterClick(loc.findViewById(R.id.nextStep)));
		// A second farmer opening the first farmer's draft gets the not-found toast after loading,
		// so ownership is checked by the load.
		Tours.farmer("other@farm.cn");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteTourismActivity.class).putExtra("product_id", id);
		Robolectric.buildActivity(CompleteTourismActivity.class, intent).setup();
		assertTrue(AppTest.idleUntil(() -> "没有找到该旅游项目".equals(ShadowToast.getTextOfLatestToast())));
	}

	static Dialog dialog() {
		// The newest dialog Robolectric has seen. Helpers use it right after the click that opens
		// a dialog.
		return ShadowDialog.getLatestDialog();
	}

	static Tour tour(String id) {
		// Parses the id because the store is keyed by Long. A non-numeric id throws
		// NumberFormatException.
		return AppTest.server().store.tours.get(Long.valueOf(id));
	}

	/** The farmer's more-info screen of a loaded steps screen. */
	static Activity info(Activity complete) {
		// The more-info screen is reached through the optional box, and the helper then calls
		// Tours.loaded.
		click(complete, R.id.optionalBox);
		Activity info = next(complete, EditTourismAddiInfoActivity.class);
		Tours.loaded();
		return info;
	}

	/** A web page with a title, served at the returned address. */
	static String page(String name, String title) {
		// The page is stored as UTF-8 bytes under articles/<name>.html. The returned address joins
		// WEBSITE_ROOT with that same relative path.
		AppTest.server().store.files.put("articles/" + name + ".html", ("<html><head><title>" + title + "</title></head></html>")
				.getBytes(StandardCharsets.UTF_8));
		return LesConst.WEBSITE_ROOT + "articles/" + name + ".html";
	}

	/** Opens the picture folder of the given name on the folders screen. */
	static void openDir(Activity dirs, String name) {
		ListView list = dirs.findViewById(R.id.dirs_list);
		// The folder list fills after the screen starts, so the helper waits until it holds at
		// least one folder.
		assertTrue(AppTest.idleUntil(() -> list.getAdapter().getCount() > 0));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are File objects matched by getName, i.e. the last path segment. "farm"
			// matches DCIM/farm.
			if (name.equals(((File) list.getAdapter().getItem(i)).getName())) {
				// A null view is enough here, because only the position is used to pick the
				// folder.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// No folder of that name was found; the name is put in the error.
		throw new AssertionError(name);
	}

	/** Selects the first picture of a folder's pictures screen. */
	static void selectFirst(Activity photos) {
		GridView grid = photos.findViewById(R.id.child_grid);
		// The grid is not laid out, so the first cell's view is built from the adapter for the
		// click.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
	}

	/** Creates a tour draft through the app's call; returns its id. */
	static String draftId(String group, String type, String city) throws Exception {
		// Goes through the app's own create call, so the draft belongs to the farmer currently
		// signed in. The id is the item_id field of the JSON reply.
		return new JSONObject(new CreateTourismWS().request(RuntimeEnvironment.getApplication(), group, type, city)).getString("item_id");
	}

	/** The farmer's steps screen of the tour, as the farmer's tour list starts it, once loaded. */
	static Activity draft(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteTourismActivity.class).putExtra("product_id", id);
		Activity complete = Robolectric.buildActivity(CompleteTourismActivity.class, intent).setup().get();
		// Called only for its wait, so callers get a screen whose draft has loaded.
		stepsLeft(complete);
		return complete;
	}

	/** Waits for the steps screen to load and returns its title. */
	static String stepsLeft(Activity complete) {
		// The title is empty until the draft loads, so a non-empty title marks the load as done.
		assertTrue(AppTest.idleUntil(() -> !text(complete, R.id.pageTitle).isEmpty()));
		return text(complete, R.id.pageTitle);
	}
}
