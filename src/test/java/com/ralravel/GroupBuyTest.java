/*
 * Robolectric tests drive the group-buy screens end to end: a farmer sets up a group buy, buyers
 * search for it and gather addresses into a group, pay by Alipay or WeChat and end with orders,
 * and the server refuses groups and settings that break its rules. Each test starts logged out,
 * creates farmers and products through Farmer and SaveProductGroupBuyWS, then starts a screen with
 * start and follows the screens it opens with AppTest.next. The GroupBuyEditState singleton
 * carries a gathered group from screen to screen and outlives a test, so tests that use it clear
 * it first. The waiting helpers idle the main looper until the screens' own background loading has
 * answered.
 */
package com.ralravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.checkout.CheckoutPrepayActivity;
import com.ralravel.farmer.EditProductGroupBuyActivity;
import com.ralravel.product.CompleteProductActivity;
import com.ralravel.product.EditProductAddiInfoActivity;
import com.ralravel.product.ProductActivity;
import com.ralravel.product.groupbuy.EditProductGroupBuyAddressActivity;
import com.ralravel.product.groupbuy.GroupBuyActivity;
import com.ralravel.product.groupbuy.GroupBuyCheckoutActivity;
import com.ralravel.product.groupbuy.GroupBuyCheckoutPayActivity;
import com.ralravel.product.groupbuy.GroupBuyCheckoutPrepayActivity;
import com.ralravel.product.groupbuy.GroupBuyProductActivity;
import com.ralravel.product.groupbuy.GroupBuySearchActivity;
import com.ralravel.product.groupbuy.GroupBuySearchHintActivity;
import com.ralravel.product.groupbuy.GroupBuyWechatPayCheckerActivity;
import com.ralravel.profile.MyOrderActivity;
import com.ralravel.state.DeliveryItem;
import com.ralravel.state.GroupBuyEditState;
import com.ralravel.webservice.endpoint.product.groupbuy.SaveProductGroupBuyWS;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GroupBuyRoutes;

@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so every test begins with no remembered login and a user state marked
	 * logged out with id 0 and empty strings; a test that needs a buyer logs in or creates one
	 * itself.
	 */
	@Before
	public void loggedOut() {
		AppTest.server();
		AppTest.forgetLogin();
		AppConst.userState.setLoggedIn(false, 0L, "", "", LesConst.NO, "");
	}

	/**
	 * Extras are read as key/value pairs, so their count must be even or extras[i + 1] runs past
	 * the array; start(X, "product_id", id) puts exactly one extra. setup() takes the activity
	 * through its creation and resume before it is returned.
	 */
	private static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}


	/**
	 * Returns idleUntil's result rather than asserting, so callers wrap it in assertTrue; because
	 * visibleTexts yields a String, this is a substring match.
	 */
	private static boolean shows(Activity a, String text) {
		return AppTest.idleUntil(() -> AppTest.visibleTexts(a).contains(text));
	}

	/** Waits until the screen's own background threads have ended and the main looper has handled their answers. */
	private static void settle(Activity a) {
		// The trailing "$" limits the match to classes nested inside this activity, such as its
		// own Thread subclasses, so threads of other screens or the test runner do not hold up the
		// wait.
		String mine = a.getClass().getName() + "$";
		AppTest.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(mine)));
		// Idling after the threads end runs the results they posted back to the main thread, which
		// would otherwise still be queued when the test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Object screen, int id, String text) {
		// Only an Activity or a Dialog may be passed; anything else fails the cast, as does an id
		// whose view is not an EditText.
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		((EditText) v).setText(text);
	}

	private static String toast(Runnable click) {
		// Resetting first keeps a toast left by an earlier step from being taken as this click's
		// answer.
		ShadowToast.reset();
		click.run();
		AppTest.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks the i-th choice of a location spinner once the stand-in has filled it. */
	private static void pick(Activity a, int id, int i) {
		Spinner spinner = a.findViewById(id);
		// Waiting for more than i entries makes selecting index i meaningful; selecting before the
		// list is filled would pick nothing.
		assertTrue(AppTest.idleUntil(() -> spinner.getCount() > i));
		// Settling before the selection lets the screen finish filling this spinner so a late
		// refill cannot undo the choice; settling after lets whatever the selection starts, such
		// as loading the next spinner, finish before the next pick.
		settle(a);
		spinner.setSelection(i);
		settle(a);
	}

	/** Makes a farmer's new product a group buy through SaveProductGroupBuyWS; returns the product's id. */
	private String groupBuy(String email, String title, String price, String minGroups, String time) throws Exception {
		// The product is first published at 30 and only then turned into a group buy, so the group
		// price passed here is what the group-buy screens must show instead of 30.
		String id = new Farmer(context, email).publishProduct(title, "30");
		// minGroups goes into the SCMG field with an empty SCP; an empty time string is accepted,
		// as several tests pass one.
		String res = new SaveProductGroupBuyWS().request(context, id, price, "0", "促销", time,
				"{\"SCMG\":\"" + minGroups + "\",\"SCP\":\"\"}", "");
		assertEquals("Success", new JSONObject(res).getString("successFlag"));
		return id;
	}

	@Test
	public void theFarmerSetsAGroupBuyWhichThenShowsAmongTheGroupBuys() throws Exception {
		String id = new Farmer(context, "gbset@farm.cn").publishProduct("拼团蜂蜜", "60");
		EditProductAddiInfoActivity info = start(EditProductAddiInfoActivity.class, "product_id", id);
		info.findViewById(R.id.box21).performClick();
		EditProductGroupBuyActivity edit = AppTest.next(info, EditProductGroupBuyActivity.class);
		settle(edit);
		// Two clicks lead to the quantity 2 that the reopened screen reads back below.
		edit.findViewById(R.id.quantityPlus).performClick();
		edit.findViewById(R.id.quantityPlus).performClick();
		type(edit, R.id.priceInp, "45.5");
		type(edit, R.id.delFeeInp, "8");
		type(edit, R.id.groupBuyNote, "两人成团");
		edit.findViewById(R.id.addPrivilegeBox).performClick();
		Dialog privilege = ShadowDialog.getLatestDialog();
		((Spinner) privilege.findViewById(R.id.groupBuyPrivilegeInp)).setSelection(1);
		type(privilege, R.id.value10, "100");
		type(privilege, R.id.value11, "10");
		privilege.findViewById(R.id.saveBtn).performClick();
		edit.findViewById(R.id.addTimeBox).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		((DatePicker) time.findViewById(R.id.startDate)).updateDate(2020, 0, 1);
		((DatePicker) time.findViewById(R.id.endDate)).updateDate(2099, 11, 31);
		time.findViewById(R.id.saveBtn).performClick();
		assertTrue(AppTest.visibleTexts(edit).contains("满减：满100元减10元"));
		assertEquals("已保存", toast(() -> edit.findViewById(R.id.saveBtn).performClick()));
		AppTest.next(edit, CompleteProductActivity.class);

		// Reopening the editor from scratch proves the values were stored by the server, not only
		// kept on the first screen.
		EditProductGroupBuyActivity again = start(EditProductGroupBuyActivity.class, "product_id", id);
		assertTrue(shows(again, "2020/01/01-2099/12/31"));
		assertEquals("2", ((EditText) again.findViewById(R.id.quantity)).getText().toString());
		assertTrue(AppTest.visibleTexts(again).contains("满减：满100元减10元"));
		assertEquals("45.5", ((EditText) again.findViewById(R.id.priceInp)).getText().toString());
		assertEquals("两人成团", ((EditText) again.findViewById(R.id.groupBuyNote)).getText().toString());

		GroupBuySearchActivity found = start(GroupBuySearchActivity.class, "key", "拼团蜂蜜");
		assertTrue(shows(found, "拼团蜂蜜"));
	}

	@Test
	public void groupBuySearchFindsOnlyGroupBuysAndOpensTheGroupBuyPage() throws Exception {
		groupBuy("gbsearch@farm.cn", "团购山药", "12", "2", "");
		// An ordinary product holding the same search word must stay out of the group-buy results.
		new Farmer(context, "gbplain@farm.cn").publishProduct("普通山药", "9");
		new Farmer(context, "gbsearch@buy.cn");
		AppConst.userState.setLoggedIn(true, 1L, "gbsearch@buy.cn", "", LesConst.NO, "");
		GroupBuySearchHintActivity hint = start(GroupBuySearchHintActivity.class);
		type(hint, R.id.searchInp, "山药");
		hint.findViewById(R.id.searchRowBox).performClick();
		GroupBuySearchActivity search = AppTest.next(hint, GroupBuySearchActivity.class);
		ListView list = search.findViewById(android.R.id.list);
		assertTrue(shows(search, "团购山药"));
		// The row shows 12, the group price, not the 30 the product was published at.
		assertEquals("12", ((TextView) list.getChildAt(0).findViewById(R.id.proPrice)).getText().toString());
		assertFalse(AppTest.visibleTexts(search).contains("普通山药"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		GroupBuyProductActivity page = AppTest.next(search, GroupBuyProductActivity.class);
		assertTrue(shows(page, "团购山药"));
		// The last row is the list's footer; clicking it must start no screen, which the null
		// next-started activity confirms.
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		page.findViewById(R.id.wishBtn).performClick();
		// The wish button counts as set once its drawable comes from R.drawable.rfav; the wait
		// covers the server round trip before the image changes.
		assertTrue(AppTest.idleUntil(() -> ((ImageView) page.findViewById(R.id.wishBtn)).getDrawable() != null
				&& shadowOf(((ImageView) page.findViewById(R.id.wishBtn)).getDrawable())
				.getCreatedFromResId() == R.drawable.rfav));
		page.findViewById(R.id.contactAdder).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		type(box, R.id.msgInp, "几人成团？");
		assertEquals("已发送", toast(() -> box.findViewById(R.id.finishBtn).performClick()));
	}

	@Test
	public void aGroupIsGatheredAddressByAddressFromTheGroupBuyPage() throws Exception {
		// The singleton may still hold addresses from an earlier test, which would change the
		// counts this test checks.
		GroupBuyEditState.getInstance().clear();
		String id = groupBuy("gbgather@farm.cn", "团购板栗", "15", "2", "");
		new Farmer(context, "gbgather@buy.cn");
		GroupBuyProductActivity page = start(GroupBuyProductActivity.class, "pro_id", id);
		assertTrue(shows(page, "团购板栗"));
		page.findViewById(R.id.buyItem).performClick();
		GroupBuyActivity group = AppTest.next(page, GroupBuyActivity.class);
		assertTrue(AppTest.visibleTexts(group).contains("至少需要2个收货地址才能成团"));
		// With no address yet, finishing is refused by a toast instead of moving on.
		assertEquals("请填写收货地址", toast(() -> group.findViewById(R.id.finishBtn).performClick()));
		group.findViewById(R.id.addDelAddress).performClick();
		EditProductGroupBuyAddressActivity address = AppTest.next(group, EditProductGroupBuyAddressActivity.class);
		address.findViewById(R.id.quantityPlus).performClick();
		address.findViewById(R.id.quantityPlus).performClick();
		type(address, R.id.receiverName, "钱一");
		// The save checks its fields in order: after the name, a missing phone is reported first,
		// then a missing province.
		assertEquals("请填写联系电话", toast(() -> address.findViewById(R.id.saveBtn).performClick()));
		type(address, R.id.receiverPhone, "13900000000");
		assertEquals("请选择省份", toast(() -> address.findViewById(R.id.saveBtn).performClick()));
		pick(address, R.id.deliveryAddrOpts1, 1);
		pick(address, R.id.deliveryAddrOpts2, 1);
		pick(address, R.id.deliveryAddrOpts3, 1);
		type(address, R.id.deliveryAddrDetail, "文三路8号");
		address.findViewById(R.id.saveBtn).performClick();
		GroupBuyActivity gathered = AppTest.next(address, GroupBuyActivity.class);
		String shown = AppTest.visibleTexts(gathered);
		// x2 comes from the two plus clicks, 1 人团 from one address, and ￥30.00 is the group price
		// 15 times 2.
		assertTrue(shown.contains("钱一   13900000000   x2"));
		assertTrue(shown.contains("1 人团"));
		assertTrue(shown.contains("￥30.00"));
		gathered.findViewById(R.id.finishBtn).performClick();
		AppTest.next(gathered, GroupBuyCheckoutPrepayActivity.class);
	}

	/** The group as the address screen hands it on: the product, its group price and one address per member. */
	private static void gathered(String proId, String price, String... consignees) {
		GroupBuyEditState state = GroupBuyEditState.getInstance();
		state.clear();
		state.setProId(proId);
		state.setPrice(price);
		for (String c : consignees) {
			DeliveryItem d = new DeliveryItem();
			d.setProvinceId("1");
			d.setCityId("11");
			d.setCountyId("111");
			d.setConsignee(c);
			d.setPhone("13800000000");
			d.setAddress("文三路8号");
			d.setDeliverWay("1");
			d.setPayWay("1");
			d.setDeliverTimeOption("3");
			d.setGroupBuyNum(2);
			state.addAddress(d);
		}
	}

	/** Pays for the gathered group by WeChat; once the payment arrived, the checker WeChat starts opens the checkout. */
	private static GroupBuyCheckoutActivity paid() {
		// Picks WeChat, hands the pay screen's payment id to CartTest as a supplier so it is read
		// once the screen has it, then opens the checker as WeChat would.
		GroupBuyCheckoutPrepayActivity prepay = start(GroupBuyCheckoutPrepayActivity.class);
		prepay.findViewById(R.id.wechatWrapper).performClick();
		prepay.findViewById(R.id.nextStepBtn).performClick();
		GroupBuyCheckoutPayActivity pay = AppTest.next(prepay, GroupBuyCheckoutPayActivity.class);
		CartTest.paidByWechat(() -> pay.paymentId);
		return checkout();
	}

	/** The checkout that the checker opens, as WeChat starts it when the person comes back from paying. */
	private static GroupBuyCheckoutActivity checkout() {
		return AppTest.next(start(GroupBuyWechatPayCheckerActivity.class), GroupBuyCheckoutActivity.class);
	}

	private static GroupBuyRoutes groupBuys() {
		// The routes object is looked up by its class in the server's areas and cast back, which
		// gives access to the groups it has recorded.
		return (GroupBuyRoutes) AppTest.server().areas.get(GroupBuyRoutes.class);
	}

	@Test
	public void payingByAlipayOrWechatLeavesTheGroupUnpaidAndBackAtChoosingHowToPay() throws Exception {
		String id = groupBuy("gbpay@farm.cn", "团购核桃", "25", "1", "");
		new Farmer(context, "gbpay@buy.cn");
		gathered(id, "25", "赵一");
		GroupBuyCheckoutPrepayActivity prepay = start(GroupBuyCheckoutPrepayActivity.class);
		// Without a chosen method the next step only shows a toast.
		assertEquals("请选择支付方式", toast(() -> prepay.findViewById(R.id.nextStepBtn).performClick()));
		prepay.findViewById(R.id.alipayWrapper).performClick();
		prepay.findViewById(R.id.nextStepBtn).performClick();
		GroupBuyCheckoutPayActivity alipay = AppTest.next(prepay, GroupBuyCheckoutPayActivity.class);
		assertTrue(AppTest.visibleTexts(alipay).contains("支付宝支付"));
		assertTrue(AppTest.idleUntil(() -> shadowOf(alipay).peekNextStartedActivity() != null));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		AppTest.next(alipay, GroupBuyCheckoutPrepayActivity.class);

		prepay.findViewById(R.id.wechatWrapper).performClick();
		prepay.findViewById(R.id.nextStepBtn).performClick();
		GroupBuyCheckoutPayActivity wechat = AppTest.next(prepay, GroupBuyCheckoutPayActivity.class);
		// The wait ends when the WeChat payment id is set and matches the global pay state, which
		// the checker started below relies on.
		assertTrue(AppTest.idleUntil(() -> !wechat.paymentId.isEmpty() && wechat.paymentId.equals(AppConst.wechatPayState.getPaymentId())));
		assertFalse(wechat.paymentId.equals(alipay.paymentId));
		// WeChat would now open the checker with its answer
		ShadowToast.reset();
		GroupBuyWechatPayCheckerActivity checker = start(GroupBuyWechatPayCheckerActivity.class);
		assertTrue(AppTest.idleUntil(() -> shadowOf(checker).peekNextStartedActivity() != null));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		AppTest.next(checker, GroupBuyCheckoutPrepayActivity.class);

		// a later Alipay payment is checked again although the first used up its checks: it arrives after one
		prepay.findViewById(R.id.alipayWrapper).performClick();
		prepay.findViewById(R.id.nextStepBtn).performClick();
		GroupBuyCheckoutPayActivity later = AppTest.next(prepay, GroupBuyCheckoutPayActivity.class);
		// After paidByAlipayAfterACheck the same pay screen must move on to the checkout, not back
		// to choosing how to pay.
		CartTest.paidByAlipayAfterACheck(() -> later.loadingDialog, () -> later.paymentId);
		AppTest.next(later, GroupBuyCheckoutActivity.class);
	}

	@Test
	public void aPaidGroupBecomesOneOrderPerAddressCarryingTheGroupsNumber() throws Exception {
		String id = groupBuy("gbpaid@farm.cn", "团购柿饼", "18", "2", "2020/01/01-2099/12/31");
		groupBuy("gbother@farm.cn", "团购红枣", "9", "2", "");
		new Farmer(context, "gbpaid@buy.cn");
		// Two addresses meet the minimum of 2 set for this product.
		gathered(id, "18", "孙一", "孙二");
		GroupBuyCheckoutActivity done = paid();
		assertTrue(AppTest.idleUntil(() -> done.findViewById(R.id.orderSubmittedBox).getVisibility() == View.VISIBLE));
		assertTrue(shows(done, "团购红枣"));
		// A submitted group empties the shared address list.
		assertEquals(0, GroupBuyEditState.getInstance().getAddressCount());
		// The last recorded group is the one just paid; it holds one order per address.
		GroupBuyRoutes.Group group = groupBuys().groups.get(groupBuys().groups.size() - 1);
		assertEquals(2, group.orderIds.size());
		MyOrderActivity order = start(MyOrderActivity.class, "order_id", String.valueOf(group.orderIds.get(1)));
		assertTrue(shows(order, group.no));
		assertTrue(AppTest.visibleTexts(order).contains("孙二"));
		// 36.00 is the group price 18 times the 2 items each address carries.
		assertTrue(AppTest.visibleTexts(order).contains("36.00"));
		assertTrue(AppTest.visibleTexts(order).contains("待接单"));
	}

	@Test
	public void aGroupIsRefusedWhenTooSmallOutOfTimeRepricedOrPaidByAUsedPayment() throws Exception {
		String id = groupBuy("gbrule@farm.cn", "团购莲藕", "7", "3", "");
		String late = groupBuy("gblate@farm.cn", "团购过季", "7", "1", "2020/01/01-2020/01/31");
		String plain = new Farmer(context, "gbrplain@farm.cn").publishProduct("普通莲藕", "7");
		new Farmer(context, "gbrule@buy.cn");
		gathered(id, "7", "周一", "周二");
		// Two addresses fall short of the minimum of 3 set for this product.
		assertTrue(shows(paid(), "拼团人数不足，至少需要3人"));
		gathered(late, "7", "周一");
		assertTrue(shows(paid(), "不在拼团时间内"));
		gathered(late, "6", "周一");
		// The same out-of-time product with a changed price reports the price, not the time
		// window, so the price is checked before the time.
		assertTrue(shows(paid(), "拼团价格已变更，请重新拼团"));
		gathered(plain, "7", "周一");
		assertTrue(shows(paid(), "该产品不是拼团产品"));
		gathered(id, "7", "周一", "周二", "周三");
		GroupBuyCheckoutActivity done = paid();
		assertTrue(AppTest.idleUntil(() -> done.findViewById(R.id.orderSubmittedBox).getVisibility() == View.VISIBLE));
		// WeChat brings the person back to the checker a second time: the payment has paid a group already
		gathered(id, "7", "周一", "周二", "周三");
		// No new payment is made here: the checker is started again with the payment already used
		// by the group just submitted.
		assertTrue(shows(checkout(), "该支付已用于另一个拼团"));
	}

	@Test
	public void groupBuySettingsAreTheFarmersOwnAndMustMakeSense() throws Exception {
		String id = groupBuy("gbown@farm.cn", "团购茶叶", "50", "2", "");
		// A well-formed SCP value and a time range in order are accepted, and the following calls
		// each break one rule and get its error text back.
		assertEquals("Success", save(id, "50", "{\"SCMG\":\"2\",\"SCP\":\"0:99,3:2-1\"}", "2030/01/01-2030/02/01"));
		assertEquals("拼团结束日期不能早于开始日期", save(id, "50", "{\"SCMG\":\"2\",\"SCP\":\"\"}", "2030/02/01-2030/01/01"));
		assertEquals("请正确填写最少拼团人数", save(id, "50", "{\"SCMG\":\"0\",\"SCP\":\"\"}", ""));
		assertEquals("请正确填写拼团价格", save(id, "0", "{\"SCMG\":\"2\",\"SCP\":\"\"}", ""));
		assertEquals("优惠信息有误", save(id, "50", "{\"SCMG\":\"2\",\"SCP\":\"5:1\"}", ""));
		ProductActivity page = start(ProductActivity.class, "pro_id", id);
		assertTrue(shows(page, "拼团价￥50"));
		page.findViewById(R.id.groupBuyBtn).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("2 人", ((TextView) info.findViewById(R.id.minGroups)).getText().toString());
		LinearLayout privileges = info.findViewById(R.id.privilegesBox);
		// Child 1 of the privileges box is the row checked here; the dialog's own layout decides
		// what sits at child 0.
		assertEquals("买送：买2件送1件", ((TextView) privileges.getChildAt(1).findViewById(R.id.linkValue)).getText().toString());
		info.findViewById(R.id.continueBtn).performClick();
		GroupBuyActivity group = AppTest.next(page, GroupBuyActivity.class);
		assertTrue(AppTest.visibleTexts(group).contains("至少需要2个收货地址才能成团"));

		new Farmer(context, "gbstranger@farm.cn");
		// Once a different farmer is created, the same product is reported not found both to the
		// save service and to the edit screen.
		assertEquals("没有找到该产品", save(id, "1", "{\"SCMG\":\"2\",\"SCP\":\"\"}", ""));
		assertEquals("没有找到该产品", toast(() -> start(EditProductGroupBuyActivity.class, "product_id", id)));
	}

	private String save(String id, String price, String constraints, String time) throws Exception {
		JSONObject res = new JSONObject(new SaveProductGroupBuyWS().request(context, id, price, "5", "滞销", time, constraints, ""));
		// A refused save answers with err; an accepted one has no err and its successFlag is
		// returned instead.
		return res.has("err") ? res.getString("err") : res.getString("successFlag");
	}

	@Test
	public void theOtherAddressScreenDeliversTheGroupBuyAtItsGroupPrice() throws Exception {
		String id = groupBuy("gbcopy@farm.cn", "团购笋干", "16", "1", "");
		new Farmer(context, "gbcopy@buy.cn");
		// nothing in the app opens this copy: it is started as CheckoutStep2Activity is
		com.ralravel.checkout.EditProductGroupBuyAddressActivity address = start(com.ralravel.checkout.EditProductGroupBuyAddressActivity.class,
				"pro_ids", id, "prices", "16", "qunits", "斤", "quantities", "3");
		// 48.00 is the group price 16 times the quantity 3 passed in the extras.
		assertTrue(shows(address, "48.00"));
		type(address, R.id.receiverName, "吴一");
		type(address, R.id.receiverPhone, "13700000000");
		pick(address, R.id.deliveryAddrOpts1, 2);
		pick(address, R.id.deliveryAddrOpts2, 1);
		pick(address, R.id.deliveryAddrOpts3, 1);
		// With every other field filled, the missing street detail is the only thing the submit
		// reports.
		assertEquals("请填写详细地址", toast(() -> address.findViewById(R.id.submitOrderBtn).performClick()));
		type(address, R.id.deliveryAddrDetail, "天府大道1号");
		address.findViewById(R.id.submitOrderBtn).performClick();
		AppTest.next(address, CheckoutPrepayActivity.class);
	}
}
