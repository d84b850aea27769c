/*
 * Robolectric tests of the goods cart and checkout: a Farmer publishes products, a buyer signs up
 * and logs in through the app's own web-service classes against the server that AppTest.server()
 * starts, and the cart and checkout screens are then built and clicked through. Every background
 * answer reaches a screen through the main looper, so each check waits with AppTest.idleUntil
 * rather than reading right away. The login file and AppConst.userState are static and shared, so
 * each test logs its own buyer in before touching the cart. The two paid-by helpers are also used
 * by BookingTest to give the server's payment notice at the right moment.
 */
package com.ralravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.KvObj;
import com.ralravel.assistant.LesDealer;
import com.ralravel.checkout.CheckoutPrepayActivity;
import com.ralravel.checkout.CheckoutStep1Activity;
import com.ralravel.checkout.CheckoutStep2Activity;
import com.ralravel.product.ProductActivity;
import com.ralravel.webservice.endpoint.LoginWS;
import com.ralravel.webservice.endpoint.SignUpWS;
import com.ralravel.webservice.endpoint.buy.AddToCartWS;
import com.ralravel.webservice.endpoint.checkout.CheckoutStep3WS;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
	/**
	 * One password for every buyer, so the login that follows sign-up matches the account just
	 * made.
	 */
	static final String PASS = "secret2";

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs a buyer up through SignUpWS and logs them in; returns their id. */
	static long signUp(String email) throws Exception {
		// Its return value is dropped; the call is there so StubServer.start() has run before
		// SignUpWS sends its request.
		AppTest.server();
		new SignUpWS().request(app(), "买家", email, PASS, null, null, null, null);
		// The id returned comes from the login answer, not from sign-up.
		return login(email, PASS);
	}

	/** Saves the login as the app does and marks the person logged in as LoginActivity does; a new cart session. */
	static long login(String email, String pass) throws Exception {
		// Same format BookingTest.login writes: encoded email, LesConst.OBJECT_SP, encoded
		// password.
		LesDealer.saveFile("log_ui.ralravel.ini", LesDealer.encodeUTF8(email) + LesConst.OBJECT_SP + LesDealer.encodeUTF8(pass));
		// If the login is refused, the answer has no uid, getLong throws JSONException and the
		// test fails here.
		long id = new JSONObject(new LoginWS().request(email, pass)).getLong("uid");
		// Passes LesConst.NO and an empty phone, where BookingTest.login passes LesConst.YES and a
		// number.
		AppConst.userState.setLoggedIn(true, id, email, "", LesConst.NO, "");
		// userState is static, so without this a session id left by an earlier login would carry
		// over into this buyer's cart calls.
		AppConst.userState.setSessionId(null);
		return id;
	}

	/**
	 * The count goes as text; the two empty strings are passed for the unnamed middle arguments.
	 */
	static void addToCart(String proId, int count) {
		new AddToCartWS().request(app(), proId, "", "", String.valueOf(count));
	}

	/** Orders what the cart holds, delivered to consignee at 浙江省杭州市西湖区, paid online. */
	static void order(String consignee) {
		order(consignee, "1", "11", "111");
	}

	static void order(String consignee, String province, String city, String county) {
		// Phone, address detail and the remaining arguments are fixed; only the consignee and the
		// three area codes vary.
		new CheckoutStep3WS().request(app(), province, city, county, consignee, "13800000000", "1", "1", "3", "文三路8号", "0", "",
				"");
	}

	/**
	 * Waits until the pay screen has handed its payment to WeChat, then gives the payment service's notice that it arrived
	 * (nothing but a test gives it). WeChat would then start the pay screen's checker, which the caller starts.
	 */
	static void paidByWechat(Supplier<String> paymentId) {
		// Both parts must hold: a non-empty id and the same id in wechatPayState, so the notice is
		// never given before the app has handed this payment to WeChat.
		assertTrue(AppTest.idleUntil(() -> !paymentId.get().isEmpty() && paymentId.get().equals(AppConst.wechatPayState.getPaymentId())));
		((OrderRoutes) AppTest.server().areas.get(OrderRoutes.class)).paymentArrived(Long.parseLong(paymentId.get()));
	}

	/** Gives the notice once the pay screen's first Alipay check has answered unpaid (the answer waits in the main looper). */
	static void paidByAlipayAfterACheck(Supplier<Dialog> paying, Supplier<String> paymentId) throws InterruptedException {
		// The loading dialog has been created and then hidden, which is taken as the first check
		// having been sent.
		assertTrue(AppTest.idleUntil(() -> paying.get() != null && !paying.get().isShowing()));
		// Sleeps while the main looper has nothing queued, up to 500 × 10 ms = 5 s, so the unpaid
		// answer is already waiting before the payment is marked arrived.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		((OrderRoutes) AppTest.server().areas.get(OrderRoutes.class)).paymentArrived(Long.parseLong(paymentId.get()));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}


	/**
	 * Returns the result instead of asserting; callers wrap it in assertTrue.
	 */
	static boolean shows(Activity a, String text) {
		return AppTest.idleUntil(() -> AppTest.visibleTexts(a).contains(text));
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only works right after a step has opened a confirm dialog; otherwise it clicks in whichever
	 * dialog came last.
	 */
	static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
	}

	private static Intent toStep2(String proId, String count) {
		return new Intent().putExtra("pro_ids", proId).putExtra("prices", " ").putExtra("qunits", "斤")
				.putExtra("quantities", count);
	}

	/** Submits CheckoutStep2Activity and returns the toast it answers with, if any. */
	private static String submit(CheckoutStep2Activity step2) {
		// Without the reset, an older toast would be returned and a submit that shows no toast
		// could not be told apart.
		ShadowToast.reset();
		step2.findViewById(R.id.submitOrderBtn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks the i-th choice of a location spinner once the stand-in has filled it. */
	private static void pick(Spinner spinner, int i) {
		// The spinner is filled by a background answer, so selecting before it holds i + 1 choices
		// would pick nothing.
		assertTrue(AppTest.idleUntil(() -> spinner.getCount() > i));
		spinner.setSelection(i);
	}

	@Test
	public void addToCartFromTheProductPage() throws Exception {
		String id = new Farmer(app(), "page@farm.cn").publishProduct("冬枣", "8.8");
		signUp("page@buy.cn");
		ProductActivity page = start(ProductActivity.class, new Intent().putExtra("pro_id", id));
		assertTrue(AppTest.idleUntil(() -> text(page, R.id.proPrice).equals("8.8")));
		// Two clicks put two of the product in the cart: 2 × 8.8 = 17.60, the total checked below.
		page.findViewById(R.id.buyItem).performClick();
		page.findViewById(R.id.buyItem).performClick();
		View box = page.findViewById(R.id.unfinishedOrderChkBox);
		assertTrue(AppTest.idleUntil(() -> box.getVisibility() == View.VISIBLE));
		box.performClick();
		CheckoutStep1Activity cart = AppTest.next(page, CheckoutStep1Activity.class);
		assertTrue(shows(cart, "冬枣"));
		assertEquals("合计：17.60", text(cart, R.id.cartTA));
	}

	@Test
	public void theCartChangesCountsRemovesMovesToWishesAndClears() throws Exception {
		Farmer farmer = new Farmer(app(), "cart@farm.cn");
		String millet = farmer.publishProduct("小米", "5");
		String yam = farmer.publishProduct("红薯", "2");
		signUp("cart@buy.cn");
		addToCart(millet, 1);
		addToCart(yam, 2);

		CheckoutStep1Activity cart = start(CheckoutStep1Activity.class, new Intent());
		LinearLayout items = cart.findViewById(R.id.resultListBox);
		assertTrue(AppTest.idleUntil(() -> items.getChildCount() == 2));
		// 1 × 5 + 2 × 2 = 9.00.
		assertEquals("合计：9.00", text(cart, R.id.cartTA));
		View first = items.getChildAt(0);
		first.findViewById(R.id.plusBtn).performClick();
		assertEquals("2", ((EditText) first.findViewById(R.id.quantity)).getText().toString());
		// After plus, 2 × 5 + 2 × 2 = 14.00.
		assertEquals("14.00", text(cart, R.id.cartTA));
		// a 0 typed in is refused when the field is left
		EditText count = first.findViewById(R.id.quantity);
		count.setText("0");
		count.getOnFocusChangeListener().onFocusChange(count, false);
		assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
		// The refused 0 leaves the count at 2 and the total unchanged.
		assertEquals("14.00", text(cart, R.id.cartTA));
		View wish = first.findViewById(R.id.addToFav);
		wish.performClick();
		assertTrue(AppTest.idleUntil(() -> wish.getVisibility() == View.GONE));
		// The second row is the 红薯 row; removing it leaves 2 × 5 = 10.00.
		items.getChildAt(1).findViewById(R.id.removeItem).performClick();
		confirmDialog();
		assertTrue(AppTest.idleUntil(() -> items.getChildCount() == 1));
		assertEquals("10.00", text(cart, R.id.cartTA));

		cart.findViewById(R.id.confirmOrderBtn).performClick();
		CheckoutStep2Activity step2 = AppTest.next(cart, CheckoutStep2Activity.class);
		assertTrue(AppTest.idleUntil(() -> text(step2, R.id.cartTA).equals("合计：10.00")));
		// Clearing happens on the cart screen after step 2 has read its total, so step 2 keeps
		// 10.00.
		cart.findViewById(R.id.clearCart).performClick();
		confirmDialog();
		assertTrue(AppTest.idleUntil(() -> cart.findViewById(R.id.explore).getVisibility() == View.VISIBLE));
		CheckoutStep1Activity again = start(CheckoutStep1Activity.class, new Intent());
		// A fresh cart screen shows that the clear reached the server, not just the first screen.
		assertTrue(AppTest.idleUntil(() -> text(again, R.id.cartTQ).equals("商品数量：0")));
	}

	@Test
	public void deliveryToANewAddressRefusesEmptyFields() throws Exception {
		String chestnut = new Farmer(app(), "newaddr@farm.cn").publishProduct("板栗", "9");
		signUp("newaddr@buy.cn");
		addToCart(chestnut, 1);
		CheckoutStep2Activity step2 = start(CheckoutStep2Activity.class, toStep2(chestnut, "1"));
		Spinner province = step2.findViewById(R.id.deliveryAddrOpts1);
		assertTrue(AppTest.idleUntil(() -> text(step2, R.id.cartTA).equals("合计：9.00")));
		// The checks answer in a fixed order: name, then province, then detail address; each field
		// is filled only after its refusal has been seen.
		assertEquals("请填写收货人姓名", submit(step2));
		((EditText) step2.findViewById(R.id.receiverName)).setText("钱一");
		((EditText) step2.findViewById(R.id.receiverPhone)).setText("13900000000");
		assertEquals("请选择省份", submit(step2));
		pick(province, 2);
		pick(step2.findViewById(R.id.deliveryAddrOpts2), 1);
		pick(step2.findViewById(R.id.deliveryAddrOpts3), 1);
		assertEquals("请填写详细地址", submit(step2));
		((EditText) step2.findViewById(R.id.deliveryAddrDetail)).setText("天府大道1号");
		// A null result means no toast, so the order went through and the pay-way screen follows.
		assertEquals(null, submit(step2));
		AppTest.next(step2, CheckoutPrepayActivity.class);
	}

	@Test
	public void deliveryToASavedAddress() throws Exception {
		String walnut = new Farmer(app(), "saved@farm.cn").publishProduct("山核桃", "40");
		signUp("saved@buy.cn");
		addToCart(walnut, 1);
		order("甲");
		addToCart(walnut, 1);
		// Each order saves its address, so two are saved, 乙's the latest.
		order("乙", "2", "21", "211");
		addToCart(walnut, 2);

		CheckoutStep2Activity step2 = start(CheckoutStep2Activity.class, toStep2(walnut, "2"));
		// The form opens with the latest saved address; the total is 2 × 40 = 80.00.
		assertTrue(AppTest.idleUntil(() -> text(step2, R.id.receiverName).equals("乙")));
		assertEquals("合计：80.00", text(step2, R.id.cartTA));
		step2.findViewById(R.id.pickDeliveryAddr).performClick();
		assertTrue(AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.popupList) != null));
		LinearLayout choices = ShadowDialog.getLatestDialog().findViewById(R.id.popupList);
		// One choice for each earlier order.
		assertEquals(2, choices.getChildCount());
		((ToggleButton) choices.getChildAt(0).findViewById(R.id.deliveryAddrChk)).setChecked(true);
		// Checking a choice refills the form, here with 甲's address.
		assertTrue(AppTest.idleUntil(() -> text(step2, R.id.receiverName).equals("甲")));
		Spinner county = step2.findViewById(R.id.deliveryAddrOpts3);
		// the saved address's province brings its cities, then its city its counties
		assertTrue(AppTest.idleUntil(() -> ((KvObj) county.getSelectedItem()).getValue().equals("111")));
		assertEquals(null, submit(step2));
		AppTest.next(step2, CheckoutPrepayActivity.class);
	}
}
