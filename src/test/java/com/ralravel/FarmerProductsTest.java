/*
 * Robolectric tests of the farmer's product screens. They cover listing a farmer's own products,
 * the add flow from type and place to the remaining steps, and editing each step and the optional
 * information. They also cover picking and uploading a photo from device storage, publishing to
 * and removing from the home screen, and refusing bad input, other farmers and logged-out users.
 * Each test logs a farmer in with farmer, usually creates a draft through CreateProductWS, then
 * drives screens with the helpers at the end and checks the stub server's store through product.
 * Login lives globally in AppConst.userState, so calling farmer again changes who the later
 * requests run as.
 */
package com.ralravel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.farmer.FarmerMeActivity;
import com.ralravel.farmer.MyIncomesActivity;
import com.ralravel.farmer.MyProductsActivity;
import com.ralravel.product.AddProductActivity;
import com.ralravel.product.AddProductGroupActivity;
import com.ralravel.product.AddProductSourceActivity;
import com.ralravel.product.CompleteProductActivity;
import com.ralravel.product.EditProductAboutActivity;
import com.ralravel.product.EditProductAddiInfoActivity;
import com.ralravel.product.EditProductArticleActivity;
import com.ralravel.product.EditProductArticleListActivity;
import com.ralravel.product.EditProductCautionActivity;
import com.ralravel.product.EditProductLocationActivity;
import com.ralravel.product.EditProductPhotoActivity;
import com.ralravel.product.EditProductPriceActivity;
import com.ralravel.product.EditProductPropertyActivity;
import com.ralravel.product.EditProductSaleTypeActivity;
import com.ralravel.product.EditProductSummaryActivity;
import com.ralravel.product.EditProductTitleActivity;
import com.ralravel.product.EditProductTypeActivity;
import com.ralravel.product.PhotoUploadDirPhotosActivity;
import com.ralravel.product.PhotoUploadDirsActivity;
import com.ralravel.product.ProductsMeActivity;
import com.ralravel.util.MessageHelper;
import com.ralravel.webservice.endpoint.product.CreateProductWS;
import com.ralravel.webservice.endpoint.product.SaveProductPriceWS;
import com.ralravel.webservice.endpoint.product.SaveProductSummaryWS;
import com.ralravel.webservice.endpoint.product.SaveProductTitleWS;
import com.ralravel.webservice.endpoint.product.SaveSaleTypeWS;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store.Product;

@RunWith(RobolectricTestRunner.class)
public class FarmerProductsTest {
	/** A 1x1 PNG picture. */
	static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);

	@Test
	public void myProductsListsTheFarmersProductsAndItsTabsOpenIncomesAndThePanel() throws Exception {
		Farmer farmer = farmer("list@farm.cn");
		farmer.publishProduct("安吉白茶", "120");
		// A draft of type "2" with a title, next to the published product, so the list shows both
		// states.
		String draft = draft("2");
		new SaveProductTitleWS().request(app(), draft, "待发布红薯");
		Activity me = Robolectric.buildActivity(ProductsMeActivity.class).setup().get();
		click(me, R.id.switchBox);
		ListActivity mine = AppTest.next(me, MyProductsActivity.class);
		assertTrue(AppTest.idleUntil(() -> mine.getListAdapter() != null));
		ListAdapter items = mine.getListAdapter();
		// The draft is listed first, at index 0, ahead of the product published before it.
		assertEquals(2, items.getCount());
		View first = items.getView(0, null, mine.getListView());
		assertEquals("待发布红薯 干货 未发布", texts(first, R.id.proTitle, R.id.proTypeId, R.id.proStatus));
		assertEquals("安吉白茶 果蔬 已发布", texts(items.getView(1, null, mine.getListView()), R.id.proTitle, R.id.proTypeId, R.id.proStatus));
		mine.getListView().performItemClick(first, 0, 0);
		// Clicking a draft opens its steps screen with the draft's id as product_id.
		assertEquals(draft, AppTest.started(mine, CompleteProductActivity.class).getStringExtra("product_id"));

		// The tabs chain on: farmerTab3 leads to incomes, farmerTab4 to the panel, and the panel's
		// farmerTab1 back to MyProductsActivity.
		click(mine, R.id.farmerTab3);
		Activity incomes = AppTest.next(mine, MyIncomesActivity.class);
		assertTrue(text(incomes, R.id.incomeTitle).endsWith("月没有收入"));
		click(incomes, R.id.ctrlStatsBoxDown);
		assertTrue(incomes.findViewById(R.id.incomeDetailsStatsBox).isShown());
		click(incomes, R.id.farmerTab4);
		Activity panel = AppTest.next(incomes, FarmerMeActivity.class);
		click(panel, R.id.farmerTab1);
		AppTest.started(panel, MyProductsActivity.class);
	}

	@Test
	public void addingAProductGoesFromItsTypeAndPlaceToTheStepsLeft() throws Exception {
		farmer("add@farm.cn");
		Activity me = Robolectric.buildActivity(ProductsMeActivity.class).setup().get();
		click(me, R.id.postProduct);
		Activity type = AppTest.next(me, EditProductTypeActivity.class);
		click(type, R.id.box3);
		Activity group = AppTest.next(type, AddProductGroupActivity.class);
		// The group screen reached through box3 has no box3 of its own.
		assertNull(group.findViewById(R.id.box3));
		click(group, R.id.box1);
		Activity loc = AppTest.next(group, EditProductLocationActivity.class);
		pick(loc, R.id.provinceInp, "浙江省");
		pick(loc, R.id.cityInp, "湖州市");
		pick(loc, R.id.countyInp, "安吉县");
		type(loc, R.id.address1Inp, "竹乡路8号");
		type(loc, R.id.zipInp, "313300");
		// nextStep saves the place on the server and then goes on to the steps screen.
		assertEquals("已保存", toastAfterClick(loc, R.id.nextStep));
		Activity complete = AppTest.next(loc, CompleteProductActivity.class);
		// The title is set only after the steps screen has read the product, so the test waits for
		// it before checking the exact text.
		assertTrue(AppTest.idleUntil(() -> text(complete, R.id.pageTitle).startsWith("还剩")));
		assertEquals("还剩4步", text(complete, R.id.pageTitle));
		assertFalse(complete.findViewById(R.id.publishBtn).isShown());
		Product p = product(complete.getIntent().getStringExtra("product_id"));
		// The stored product carries the type and group from the boxes clicked, the id of the
		// county picked, and the typed address and zip.
		assertEquals("3 1 121 竹乡路8号 313300", String.join(" ", p.get("type_id"), p.get("group_id"), p.get("county_id"),
				p.get("address1"), p.get("zip")));
	}

	@Test
	public void theAddScreensHandTheGroupPickedToTheTypeScreenOnceLoggedIn() throws Exception {
		Activity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
		click(add, R.id.box1);
		// box1 on the add screen passes group "1" on as group_id.
		assertEquals("1", AppTest.started(add, EditProductTypeActivity.class).getStringExtra("group_id"));
		TourismTest.loggedOut();
		Activity source = Robolectric.buildActivity(AddProductSourceActivity.class).setup().get();
		// Logged out, the source screen answers box1 with a dialog instead of moving on; after
		// farmer logs in, the same screen proceeds, so login is read at click time.
		click(source, R.id.box1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		farmer("source@farm.cn");
		click(source, R.id.box1);
		AppTest.started(source, EditProductTypeActivity.class);
	}

	@Test
	public void titleSummaryAndPriceAreSavedAndShownAgainButThePhotoIsStillMissing() throws Exception {
		farmer("edit@farm.cn");
		Activity complete = complete(draft("1"));
		// edit returns the steps screen each save goes back to, so complete is replaced with the
		// newer instance.
		complete = edit(complete, R.id.step1Box, EditProductTitleActivity.class, R.id.titleInp, "高山土豆");
		complete = edit(complete, R.id.step2Box, EditProductSummaryActivity.class, R.id.summaryInp, "海拔千米的沙地土豆");
		click(complete, R.id.step3Box);
		Activity price = AppTest.next(complete, EditProductPriceActivity.class);
		type(price, R.id.priceInp, "3.5");
		click(price, R.id.unitInp);
		// unitInp opens a picker dialog, and choose clicks its row.
		choose("箱");
		assertEquals("箱", text(price, R.id.unitInp));
		assertEquals("已保存", toastAfterClick(price, R.id.saveBtn));
		// Saving also closes the unit picker.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Activity done = AppTest.next(price, CompleteProductActivity.class);
		// With title, summary and price saved, the photo is what remains, so publishBtn stays
		// hidden.
		assertTrue(AppTest.idleUntil(() -> "还剩1步".equals(text(done, R.id.pageTitle))));
		assertFalse(done.findViewById(R.id.publishBtn).isShown());
		click(done, R.id.step1Box);
		assertEquals("高山土豆", text(AppTest.next(done, EditProductTitleActivity.class), R.id.titleInp));
		click(done, R.id.step2Box);
		assertEquals("海拔千米的沙地土豆", text(AppTest.next(done, EditProductSummaryActivity.class), R.id.summaryInp));
		click(done, R.id.step3Box);
		Activity again = AppTest.next(done, EditProductPriceActivity.class);
		assertEquals("3.5 箱", text(again, R.id.priceInp) + " " + text(again, R.id.unitInp));
		// The unit is stored on the server as the text picked.
		assertEquals("箱", product(done.getIntent().getStringExtra("product_id")).get("unit"));
	}

	@Test
	public void saleTypeAboutAndCautionAreSavedAndShownAgain() throws Exception {
		farmer("addi@farm.cn");
		String id = draft("1");
		Activity addi = addiInfo(id);
		click(addi, R.id.box11);
		Activity sale = AppTest.next(addi, EditProductSaleTypeActivity.class);
		click(sale, R.id.chk2);
		((Spinner) sale.findViewById(R.id.prepayPercents)).setSelection(3, false);
		// The spinner was set just above to position 3 without animation, and chk2 was clicked.
		click(sale, R.id.saveBtn);
		// Each save goes back to a new optional-info screen, and loaded waits for it before the
		// next click.
		addi = loaded(AppTest.next(sale, EditProductAddiInfoActivity.class));
		click(addi, R.id.box31);
		Activity about = AppTest.next(addi, EditProductAboutActivity.class);
		type(about, R.id.aboutInp, "手工采摘");
		assertEquals("已保存", toastAfterClick(about, R.id.saveBtn));
		addi = loaded(AppTest.next(about, EditProductAddiInfoActivity.class));
		click(addi, R.id.box32);
		Activity caution = AppTest.next(addi, EditProductCautionActivity.class);
		type(caution, R.id.cautionInp, "请冷藏");
		assertEquals("已保存", toastAfterClick(caution, R.id.saveBtn));

		// A fresh addiInfo reads the product from the server again, so the values below come from
		// what was saved, not from screens still in memory.
		addi = addiInfo(id);
		click(addi, R.id.box31);
		assertEquals("手工采摘", text(AppTest.next(addi, EditProductAboutActivity.class), R.id.aboutInp));
		click(addi, R.id.box32);
		assertEquals("请冷藏", text(AppTest.next(addi, EditProductCautionActivity.class), R.id.cautionInp));
		click(addi, R.id.box11);
		sale = AppTest.next(addi, EditProductSaleTypeActivity.class);
		// The checkbox view keeps its checked state in its tag as "1".
		assertEquals("1", sale.findViewById(R.id.chk2).getTag());
		assertTrue(sale.findViewById(R.id.prepayPercentBox).isShown());
		// On reopening, the spinner shows the entry at position 3 that was set before the save.
		assertEquals("预付50%", ((Spinner) sale.findViewById(R.id.prepayPercents)).getSelectedItem().toString());
	}

	@Test
	public void aPropertyIsPickedSavedShownAgainAndRemoved() throws Exception {
		farmer("prop@farm.cn");
		String id = draft("1");
		Activity addi = addiInfo(id);
		click(addi, R.id.box12);
		Activity props = AppTest.next(addi, EditProductPropertyActivity.class);
		click(props, R.id.addProperty);
		Dialog add = ShadowDialog.getLatestDialog();
		// keyInp opens the key picker on click, so choose can pick from it.
		assertTrue(add.findViewById(R.id.keyInp).performClick());
		choose("产地");
		((EditText) add.findViewById(R.id.valueInp)).setText("浙江安吉");
		assertTrue(add.findViewById(R.id.saveBtn).performClick());
		ViewGroup rows = props.findViewById(R.id.propertiesRow);
		assertTrue(AppTest.idleUntil(() -> rows.getChildCount() == 1));

		// A second screen built with the same intent reads the properties from the server.
		Activity again = Robolectric.buildActivity(EditProductPropertyActivity.class, props.getIntent()).setup().get();
		ViewGroup shown = again.findViewById(R.id.propertiesRow);
		assertTrue(AppTest.idleUntil(() -> shown.getChildCount() == 1));
		assertEquals("产地 浙江安吉", texts(shown.getChildAt(0), R.id.propertyKey, R.id.propertyValue));
		// editBtn shows each row's removeItemBox; removing asks for delConfirm.
		click(again, R.id.editBtn);
		assertTrue(shown.getChildAt(0).findViewById(R.id.removeItemBox).performClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		assertTrue(AppTest.idleUntil(() -> shown.getChildCount() == 0));
		// With the only property removed, the store holds an empty string for properties.
		assertEquals("", product(id).get("properties"));
	}

	@Test
	public void anArticleLinkIsSavedListedOpenedAndRemoved() throws Exception {
		farmer("link@farm.cn");
		String id = draft("1");
		Activity addi = addiInfo(id);
		click(addi, R.id.box13);
		Activity list = AppTest.next(addi, EditProductArticleListActivity.class);
		click(list, R.id.addArticle);
		Activity edit = AppTest.next(list, EditProductArticleActivity.class);
		// The link uses LesConst.WEBSITE_ROOT as its prefix.
		String link = LesConst.WEBSITE_ROOT + "articles/tea";
		type(edit, R.id.linkInp, link);
		assertEquals("已保存", toastAfterClick(edit, R.id.saveBtn));
		Activity listed = AppTest.next(edit, EditProductArticleListActivity.class);
		ViewGroup rows = listed.findViewById(R.id.articlesRow);
		assertTrue(AppTest.idleUntil(() -> rows.getChildCount() == 1));
		// Clicking a listed link opens the edit screen filled with that link.
		assertTrue(rows.getChildAt(0).performClick());
		assertEquals(link, text(AppTest.next(listed, EditProductArticleActivity.class), R.id.linkInp));
		click(listed, R.id.editBtn);
		assertTrue(rows.getChildAt(0).findViewById(R.id.removeItemBox).performClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		assertTrue(AppTest.idleUntil(() -> rows.getChildCount() == 0));
		assertEquals("", product(id).get("links"));
	}

	@Test
	public void photosPickedOnTheDeviceAreUploadedAndShown() throws Exception {
		farmer("photo@farm.cn");
		// The picture is written under external storage before the dirs screen opens, because that
		// screen scans storage once, when it is created.
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/farm");
		album.mkdirs();
		Files.write(new File(album, "tea.png").toPath(), PNG);
		String id = draft("1");
		Activity complete = complete(id);
		click(complete, R.id.addPicBox);
		Activity photo = AppTest.next(complete, EditProductPhotoActivity.class);
		click(photo, R.id.addPhoto);
		ShadowDialog.getLatestDialog().findViewById(R.id.albumPhoto).performClick();
		Activity dirs = AppTest.next(photo, PhotoUploadDirsActivity.class);
		ListView dirList = dirs.findViewById(R.id.dirs_list);
		// The dirs screen scans on a background thread, so the test waits until it lists any
		// folder.
		assertTrue(AppTest.idleUntil(() -> dirList.getCount() > 0));
		int farm = -1;
		// The folder is found by name because other folders may be listed and the list is ordered
		// by path; if none is named farm, farm stays -1.
		for (int i = 0; i < dirList.getCount(); i++) {
			farm = "farm".equals(((File) dirList.getItemAtPosition(i)).getName()) ? i : farm;
		}
		// A null view is enough because the dirs screen's click listener uses only the position.
		dirList.performItemClick(null, farm, farm);
		Activity pics = AppTest.next(dirs, PhotoUploadDirPhotosActivity.class);
		GridView grid = pics.findViewById(R.id.child_grid);
		// Selects the grid's first picture by clicking a row view the adapter builds.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		click(pics, R.id.finishBtn);
		// Finishing returns to the photo screen, which uploads and then goes on to the steps
		// screen.
		Activity uploading = AppTest.next(pics, EditProductPhotoActivity.class);
		Activity done = AppTest.next(uploading, CompleteProductActivity.class);
		// addPicBox's tag holds the stored path once the upload has answered.
		assertTrue(AppTest.idleUntil(() -> done.findViewById(R.id.addPicBox).getTag() != null));
		String path = (String) done.findViewById(R.id.addPicBox).getTag();
		// The stub server keeps the uploaded bytes under that path, and they must match PNG byte
		// for byte.
		assertArrayEquals(PNG, AppTest.server().store.files.get(path));
		assertEquals(path, product(id).get("photo"));
		Activity shown = Robolectric.buildActivity(EditProductPhotoActivity.class, photo.getIntent()).setup().get();
		// A new photo screen built with the same intent reports one uploaded picture.
		assertTrue(AppTest.idleUntil(() -> "已上传1张图片".equals(text(shown, R.id.pageTitle))));
	}

	@Test
	public void aPublishedProductShowsOnTheHomeUntilItIsRemoved() throws Exception {
		Farmer farmer = farmer("pub@farm.cn");
		String id = draft("1");
		new SaveProductTitleWS().request(app(), id, "甩卖南瓜");
		new SaveProductSummaryWS().request(app(), id, "个大味甜");
		new SaveSaleTypeWS().request(app(), id, LesConst.SALE_TYPE_2, "30");
		new SaveProductPriceWS().request(app(), id, "1.5", "1");
		// A second published product with the same sale type keeps the home's wholesale list
		// non-empty after this product is removed, which home needs to finish waiting.
		new SaveSaleTypeWS().request(app(), farmer.publishProduct("对照玉米", "2"), LesConst.SALE_TYPE_2, "30");
		// The photo is the last required part; after it, the steps screen reads as ready and shows
		// publishBtn.
		upload(id);
		Activity ready = complete(id);
		assertTrue(AppTest.idleUntil(() -> "准备就绪".equals(text(ready, R.id.pageTitle))));
		assertTrue(ready.findViewById(R.id.publishBtn).isShown());
		// Publishing changes the title and shows viewBtn.
		assertEquals("已发布", toastAfterClick(ready, R.id.publishBtn));
		assertEquals("已发布", text(ready, R.id.pageTitle));
		assertTrue(ready.findViewById(R.id.viewBtn).isShown());
		assertTrue(home().contains("甩卖南瓜"));

		// Removal goes through the optional-info screen's removeItem and delConfirm, and ends on
		// MyProductsActivity.
		click(ready, R.id.optionalBox);
		Activity addi = loaded(AppTest.next(ready, EditProductAddiInfoActivity.class));
		click(addi, R.id.removeItem);
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		assertTrue(AppTest.idleUntil(() -> "已取消".equals(ShadowToast.getTextOfLatestToast())));
		AppTest.started(addi, MyProductsActivity.class);
		String home = home();
		// The home text is passed as the message, so a failing check shows what the home listed.
		assertTrue(home, home.contains("对照玉米") && !home.contains("甩卖南瓜"));
	}

	@Test
	public void theScreensRefuseMissingPartsStrangersAndLoggedOutPeople() throws Exception {
		farmer("rules@farm.cn");
		String id = draft("1");
		Activity loc = Robolectric.buildActivity(EditProductLocationActivity.class,
				new Intent().putExtra("group_id", "1").putExtra("type_id", "1")).setup().get();
		assertTrue(AppTest.idleUntil(() -> ((Spinner) loc.findViewById(R.id.provinceInp)).getAdapter() != null));
		// With nothing picked, nextStep is refused for the city.
		assertEquals("城市无效！", toastAfterClick(loc, R.id.nextStep));
		pick(loc, R.id.provinceInp, "四川省");
		pick(loc, R.id.cityInp, "成都市");
		pick(loc, R.id.countyInp, "郫都区");
		type(loc, R.id.address1Inp, "红光大道9号");
		// With all picks and an address but no zip, nextStep is refused for the zip.
		assertEquals("邮编无效！", toastAfterClick(loc, R.id.nextStep));
		Activity price = Robolectric.buildActivity(EditProductPriceActivity.class, new Intent().putExtra("product_id", id)).setup().get();
		type(price, R.id.priceInp, "便宜");
		// A price that is not a number is refused with the number_needed string.
		assertEquals(app().getString(R.string.number_needed), toastAfterClick(price, R.id.saveBtn));

		// Another farmer opening the first farmer's draft gets the not-found toast, and the title
		// stays empty.
		farmer("stranger@farm.cn");
		Activity theirs = complete(id);
		assertTrue(AppTest.idleUntil(() -> "没有找到该产品".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", text(theirs, R.id.pageTitle));
		AppTest.forgetLogin();
		// Without a login, MyProductsActivity shows a dialog holding loginBtn.
		Robolectric.buildActivity(MyProductsActivity.class).setup();
		assertTrue(AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.loginBtn) != null));
	}

	/** Signs a farmer up, logged in with a photo and a phone as the app keeps a person who completed the profile. */
	static Farmer farmer(String email) throws Exception {
		// Farmer's constructor signs the account up on the stub server; the id read back from the
		// store is then used for the app's login state.
		Farmer f = new Farmer(app(), email);
		long id = AppTest.server().store.users.get(email).id;
		AppConst.userState.setLoggedIn(true, id, email, "", LesConst.YES, "13800000000");
		return f;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new product of the logged-in farmer, of the given type, in 杭州市 西湖区. */
	static String draft(String typeId) throws Exception {
		// CreateProductWS answers JSON whose item_id is the new product's id; the other arguments
		// are fixed, so every draft gets the same place.
		return new JSONObject(new CreateProductWS().request(app(), "1", typeId, "11", "111", "文一路1号", "", "310000"))
				.getString("item_id");
	}

	/** Uploads the PNG as the product's photo, the way EditProductPhotoActivity posts it. */
	static void upload(String id) throws Exception {
		// The picture is posted from a temp file because sendParamsPosts takes files.
		File f = File.createTempFile("photo", ".png");
		Files.write(f.toPath(), PNG);
		Map<String, String> params = new HashMap<>();
		params.put("pro_id", id);
		// The user name comes from the current login, so upload has to run after farmer.
		params.put("cookie_un", AppConst.userState.getUserName());
		params.put("cookie_up", "secret1");
		List<String> ids = new ArrayList<>();
		// "0" is the answer expected from a successful post; ids receives the stored path
		// URL-encoded, so it is decoded before being compared with the product's photo field.
		assertEquals("0", new MessageHelper(app()).sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/products/upl_photos",
				List.of(f), params, ids));
		assertEquals(product(id).get("photo"), java.net.URLDecoder.decode(ids.get(0), "UTF-8"));
	}

	static Product product(String id) {
		// Screens pass ids as strings while the store keys by Long; an id that is not numeric
		// makes Long.valueOf throw.
		return AppTest.server().store.products.get(Long.valueOf(id));
	}

	/** The product's steps screen, as MyProductsActivity starts it. */
	static Activity complete(String id) {
		return Robolectric.buildActivity(CompleteProductActivity.class, new Intent().putExtra("product_id", id)).setup().get();
	}

	/** The product's optional information, reached from its steps screen once that has read the product. */
	static Activity addiInfo(String id) {
		Activity complete = complete(id);
		// optionalBox needs the product read first, and a non-empty title shows that it was.
		assertTrue(AppTest.idleUntil(() -> text(complete, R.id.pageTitle).length() > 0));
		click(complete, R.id.optionalBox);
		return loaded(AppTest.next(complete, EditProductAddiInfoActivity.class));
	}

	static Activity loaded(Activity a) {
		// Only an EditProductAddiInfoActivity may be passed because of the cast; the screen is
		// ready once its loading dialog hides.
		assertTrue(AppTest.idleUntil(() -> !((EditProductAddiInfoActivity) a).loadingDialog.isShowing()));
		return a;
	}

	/** Opens an edit screen from the steps screen, writes the text and saves; returns the steps screen it goes back to. */
	static Activity edit(Activity complete, int box, Class<? extends Activity> screen, int input, String value) {
		assertTrue(AppTest.idleUntil(() -> text(complete, R.id.pageTitle).length() > 0));
		click(complete, box);
		Activity edit = AppTest.next(complete, screen);
		type(edit, input, value);
		assertEquals("已保存", toastAfterClick(edit, R.id.saveBtn));
		Activity back = AppTest.next(edit, CompleteProductActivity.class);
		// The steps screen keeps each step's saved value in that box's tag after reloading, so a
		// match shows the save reached the server and came back.
		assertTrue(AppTest.idleUntil(() -> value.equals(back.findViewById(box).getTag())));
		return back;
	}

	/** The texts the home screen shows once its lists came (wholesale products, newest first, among them). */
	static String home() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout wholesale = home.findViewById(R.id.wholesaleProducts);
		// Waits for the wholesale list to fill; if no wholesale product exists, the wait fails.
		assertTrue(AppTest.idleUntil(() -> wholesale.getChildCount() > 0));
		return AppTest.visibleTexts(home);
	}

	/** Waits for the picker dialog the screen opened and clicks its choice shown as the given text. */
	static void choose(String choice) {
		// The picker is recognised by its rowsBox, not merely by being the latest dialog.
		assertTrue(AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rowsBox) != null));
		ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.rowsBox);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (choice.equals(((TextView) rows.getChildAt(i).findViewById(R.id.optTxt)).getText().toString())) {
				assertTrue(rows.getChildAt(i).performClick());
				return;
			}
		}
		// No row matched, so the test fails naming the missing choice.
		throw new AssertionError(choice);
	}

	/** Waits for the spinner's choices and picks the one shown as the given text. */
	static void pick(Activity a, int id, String choice) {
		Spinner s = a.findViewById(id);
		// Choices arrive after requests, such as cities after a province, so the test waits until
		// the wanted one appears and uses the choice as the failure message.
		assertTrue(choice, AppTest.idleUntil(() -> position(s, choice) >= 0));
		// the two-argument form: Robolectric's setSelection(int) also calls the listener at once, without a view
		s.setSelection(position(s, choice), false);
	}

	private static int position(Spinner s, String choice) {
		// The adapter null check sits in the loop condition, so a spinner with no choices yet
		// gives -1.
		for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
			if (choice.equals(s.getAdapter().getItem(i).toString())) {
				return i;
			}
		}
		return -1;
	}

	static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// the test.
		assertTrue(a.findViewById(id).performClick());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String texts(View v, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// Texts are joined with single spaces and no leading space, so three views give "a b
			// c".
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** Clicks, waits for the screen's next toast and returns its text. */
	static String toastAfterClick(Activity a, int id) {
		// Counting toasts before the click means an older toast with the same text is ignored; the
		// wait is for a new one.
		int before = ShadowToast.shownToastCount();
		click(a, id);
		assertTrue(AppTest.idleUntil(() -> ShadowToast.shownToastCount() > before));
		return ShadowToast.getTextOfLatestToast();
	}


}
