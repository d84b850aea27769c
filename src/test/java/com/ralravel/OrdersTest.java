/*
 * Drives checkout and order management end to end, using CartTest's helpers to sign up, add to the
 * cart, place orders and start screens, and AppTest.next to catch the screen a click starts.
 * openFirstOrder waits for MyOrdersActivity's list, taps the first row as a finger would, and
 * returns the MyOrderActivity it started once that page's loading dialog has closed. The tests
 * switch between buyer and farmer with CartTest.login, and every screen or service call acts for
 * the person logged in last. Expected totals come from prices times quantities. For example, three
 * pears at 2.5 give 7.50.
 */
package com.ralravel;

import static com.ralravel.CartTest.addToCart;
import static com.ralravel.CartTest.confirmDialog;
import static com.ralravel.AppTest.next;
import static com.ralravel.CartTest.order;
import static com.ralravel.CartTest.shows;
import static com.ralravel.CartTest.signUp;
import static com.ralravel.CartTest.start;
import static com.ralravel.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralravel.app.constant.AppConst;
import com.ralravel.checkout.CheckoutPayActivity;
import com.ralravel.checkout.CheckoutPrepayActivity;
import com.ralravel.checkout.CheckoutStep1Activity;
import com.ralravel.checkout.CheckoutStep2Activity;
import com.ralravel.checkout.CheckoutStep3Activity;
import com.ralravel.checkout.WechatPayCheckerActivity;
import com.ralravel.profile.MyOrderActivity;
import com.ralravel.profile.MyOrdersActivity;
import com.ralravel.webservice.endpoint.profile.UpdateOrderWS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private static MyOrderActivity openFirstOrder() {
		// Starts a fresh orders list for the person currently logged in.
		return openFirstOrder(start(MyOrdersActivity.class, new Intent()));
	}

	/** Opens the first (newest) order that MyOrdersActivity lists, as a tap on it does. */
	private static MyOrderActivity openFirstOrder(MyOrdersActivity orders) {
		ListView list = orders.getListView();
		// The tap waits until the adapter exists and holds more than one row.
		assertTrue(AppTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		// performItemClick with a view built for position 0 sends the tap through the list's
		// item-click listener, which starts the order page.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MyOrderActivity page = next(orders, MyOrderActivity.class);
		// loadingDialog is read directly from the page. Waiting for it to close means the order's
		// fields are filled before callers read them.
		assertTrue(AppTest.idleUntil(() -> !page.loadingDialog.isShowing()));
		return page;
	}

	@Test
	public void confirmCreatesTheOrderAndEmptiesTheCart() throws Exception {
		String pear = new Farmer(CartTest.app(), "confirm@farm.cn").publishProduct("砀山梨", "2.5");
		signUp("confirm@buy.cn");
		addToCart(pear, 1);
		// This first order stores the receiver's name and address. Step 2 later fills them in from
		// that order.
		order("王五");
		addToCart(pear, 3);

		// The extras describe the three pears added just above. 3 × 2.5 gives the 7.50 waited for
		// below.
		Intent toStep2 = new Intent().putExtra("pro_ids", pear).putExtra("prices", "2.5").putExtra("qunits", "斤")
				.putExtra("quantities", "3");
		CheckoutStep2Activity step2 = start(CheckoutStep2Activity.class, toStep2);
		assertTrue(AppTest.idleUntil(() -> text(step2, R.id.cartTA).contains("7.50")));
		assertEquals("王五", text(step2, R.id.receiverName));
		// the saved address's county comes in its own answer, after the province's and the city's
		assertTrue(AppTest.idleUntil(() -> ((Spinner) step2.findViewById(R.id.deliveryAddrOpts3)).getSelectedItemPosition() > 0));
		step2.findViewById(R.id.submitOrderBtn).performClick();
		CheckoutPrepayActivity prepay = next(step2, CheckoutPrepayActivity.class);
		prepay.findViewById(R.id.wechatWrapper).performClick();
		prepay.findViewById(R.id.nextStepBtn).performClick();
		CheckoutPayActivity pay = next(prepay, CheckoutPayActivity.class);
		// A supplier is passed so the payment id is read from the pay screen only when the helper
		// needs it.
		CartTest.paidByWechat(() -> pay.paymentId);
		// the checker WeChat starts finds the payment arrived and goes on to the confirm step
		ActivityController<CheckoutStep3Activity> confirm = Robolectric.buildActivity(CheckoutStep3Activity.class,
				AppTest.started(start(WechatPayCheckerActivity.class, new Intent()), CheckoutStep3Activity.class)).setup();
		CheckoutStep3Activity step3 = confirm.get();
		assertTrue(AppTest.idleUntil(() -> !step3.loadingDialog.isShowing()));
		assertEquals(View.VISIBLE, step3.findViewById(R.id.orderSubmittedBox).getVisibility());
		CheckoutStep1Activity cart = start(CheckoutStep1Activity.class, new Intent());
		// A confirmed order empties the cart, so the count line reads 0.
		assertTrue(AppTest.idleUntil(() -> text(cart, R.id.cartTQ).equals("商品数量：0")));
		step3.findViewById(R.id.seeAllOrders).performClick();
		MyOrderActivity page = openFirstOrder(next(step3, MyOrdersActivity.class));
		assertTrue(AppTest.visibleTexts(page).contains("合计：￥7.50"));
		assertTrue(AppTest.visibleTexts(page).contains("收货地址：浙江省杭州市西湖区"));
		assertTrue(AppTest.visibleTexts(page).contains("订单状态：待接单"));
		// turning the phone rebuilds the confirm step: it shows the order placed, not a second checkout's answer
		CheckoutStep3Activity turned = confirm.recreate().get();
		assertTrue(AppTest.idleUntil(() -> turned.findViewById(R.id.orderSubmittedBox).getVisibility() == View.VISIBLE));
	}

	@Test
	public void payByAlipayOrWechatStaysUnpaid() throws Exception {
		String melon = new Farmer(CartTest.app(), "pay@farm.cn").publishProduct("哈密瓜", "12");
		signUp("pay@buy.cn");
		addToCart(melon, 2);

		CheckoutPrepayActivity prepay = start(CheckoutPrepayActivity.class, new Intent());
		prepay.findViewById(R.id.alipayWrapper).performClick();
		prepay.findViewById(R.id.nextStepBtn).performClick();
		CheckoutPayActivity alipay = next(prepay, CheckoutPayActivity.class);
		// The Alipay attempt ends in a failure toast and a return to the prepay screen.
		assertTrue(AppTest.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		next(alipay, CheckoutPrepayActivity.class);

		// Clearing toasts keeps the next wait for "支付失败" from matching the Alipay toast above.
		ShadowToast.reset();
		prepay.findViewById(R.id.wechatWrapper).performClick();
		prepay.findViewById(R.id.nextStepBtn).performClick();
		CheckoutPayActivity wechat = next(prepay, CheckoutPayActivity.class);
		// The pay screen's payment id ending up in AppConst.wechatPayState is the sign that the
		// WeChat payment was registered.
		assertTrue(AppTest.idleUntil(() -> wechat.paymentId.equals(AppConst.wechatPayState.getPaymentId())));
		// WeChat would start the checker once the person came back from paying
		WechatPayCheckerActivity checker = start(WechatPayCheckerActivity.class, new Intent());
		assertTrue(AppTest.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		next(checker, CheckoutPrepayActivity.class);

		CheckoutStep1Activity cart = start(CheckoutStep1Activity.class, new Intent());
		// Both failed payments left the cart as it was: two melons at 12 give 24.00.
		assertTrue(AppTest.idleUntil(() -> text(cart, R.id.cartTA).equals("合计：24.00")));
		order("赵六");
		// An order placed without paying shows as "待付款".
		assertTrue(AppTest.visibleTexts(openFirstOrder()).contains("待付款"));

		// a later Alipay payment is checked again although the first used up its checks: it arrives after one
		addToCart(melon, 1);
		// The prepay screen built earlier in this test is reused for the new attempt.
		prepay.findViewById(R.id.alipayWrapper).performClick();
		prepay.findViewById(R.id.nextStepBtn).performClick();
		CheckoutPayActivity later = next(prepay, CheckoutPayActivity.class);
		CartTest.paidByAlipayAfterACheck(() -> later.loadingDialog, () -> later.paymentId);
		next(later, CheckoutStep3Activity.class);
	}

	@Test
	public void myOrdersShowsTheOrderToBuyerAndFarmer() throws Exception {
		Farmer farmer = new Farmer(CartTest.app(), "orders@farm.cn");
		String rice = farmer.publishProduct("五常大米", "6");
		String oil = farmer.publishProduct("菜籽油", "30");
		signUp("orders@buy.cn");
		addToCart(rice, 5);
		addToCart(oil, 1);
		// Rice 5 × 6 = 30.00 and oil 1 × 30 = 30.00, so the order totals 60.00.
		order("孙七");

		MyOrderActivity page = openFirstOrder();
		LinearLayout items = page.findViewById(R.id.orderItemListBox);
		assertEquals(2, items.getChildCount());
		assertTrue(text(page, R.id.totalAmount).contains("60.00"));
		// Both rows cost 30.00, so removing the second row leaves 30.00 whichever product it
		// holds.
		items.getChildAt(1).findViewById(R.id.removeItem).performClick();
		confirmDialog();
		assertTrue(AppTest.idleUntil(() -> items.getChildCount() == 1));
		assertTrue(text(page, R.id.totalAmount).contains("30.00"));

		CartTest.login("orders@farm.cn", "secret1");
		// Logged in as the farmer, the same order is the first one listed.
		MyOrderActivity farmerPage = openFirstOrder();
		farmerPage.findViewById(R.id.manageOrder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.opt1).performClick();
		// Choosing opt1 in the manage dialog moves the order to "已接单".
		assertTrue(AppTest.idleUntil(() -> text(farmerPage, R.id.orderStatus).contains("已接单")));
		farmerPage.findViewById(R.id.manageOrder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.addDeliveryBtn).performClick();
		Dialog delivery = ShadowDialog.getLatestDialog();
		((EditText) delivery.findViewById(R.id.value0)).setText("SF1001");
		delivery.findViewById(R.id.saveBtn).performClick();
		assertTrue(AppTest.idleUntil(() -> text(farmerPage, R.id.deliveryNo).contains("SF1001")));
		// A freshly opened page shows the delivery number too, so it was stored by the service and
		// not only drawn on screen.
		assertTrue(AppTest.visibleTexts(openFirstOrder()).contains("SF1001"));
	}

	@Test
	public void totalsCountEveryItemAtItsPrice() throws Exception {
		String a = new Farmer(CartTest.app(), "totals1@farm.cn").publishProduct("土鸡蛋", "1.2");
		String b = new Farmer(CartTest.app(), "totals2@farm.cn").publishProduct("蜂蜜", "45.5");
		String c = new Farmer(CartTest.app(), "totals2b@farm.cn").publishProduct("核桃", "0.35");
		signUp("totals@buy.cn");
		addToCart(a, 10);
		addToCart(b, 2);
		addToCart(c, 3);
		// Eggs are added twice, 10 and then 5, so 15 × 1.2 = 18.00. Honey 2 × 45.5 = 91.00 and
		// walnuts 3 × 0.35 = 1.05. Together these give 110.05 over 10 + 2 + 3 + 5 = 20 items.
		addToCart(a, 5);

		CheckoutStep1Activity cart = start(CheckoutStep1Activity.class, new Intent());
		assertTrue(AppTest.idleUntil(() -> text(cart, R.id.cartTA).equals("合计：110.05")));
		assertEquals("商品数量：20", text(cart, R.id.cartTQ));
		order("周八");
		// one order per farmer, each with its own total
		MyOrdersActivity orders = start(MyOrdersActivity.class, new Intent());
		// shows waits for the first total. By then the list has loaded, so the other two are read
		// straight away.
		assertTrue(shows(orders, "18.00"));
		String shown = AppTest.visibleTexts(orders);
		assertTrue(shown, shown.contains("91.00") && shown.contains("1.05"));
	}

	@Test
	public void onlyAnOrderNotYetAcceptedCanBeCancelled() throws Exception {
		String tea = new Farmer(CartTest.app(), "cancel@farm.cn").publishProduct("龙井茶", "80");
		signUp("cancel@buy.cn");
		addToCart(tea, 1);
		order("吴九");
		addToCart(tea, 2);
		// Two separate orders from the same buyer. The one opened first below is the one listed
		// first.
		order("吴九");

		MyOrderActivity page = openFirstOrder();
		page.findViewById(R.id.cancelOrder).performClick();
		confirmDialog();
		assertTrue(AppTest.idleUntil(() -> text(page, R.id.orderStatus).equals("已取消")));
		// A cancelled order no longer offers the cancel button.
		assertEquals(View.GONE, page.findViewById(R.id.cancelOrder).getVisibility());

		// the farmer accepts the other order: the buyer can no longer cancel it
		MyOrderActivity other = openFirstOrder();
		// The order id comes from the order_id extra on the intent that opened the page.
		String second = other.getIntent().getStringExtra("order_id");
		CartTest.login("cancel@farm.cn", "secret1");
		// The status change is sent while the farmer's login is saved, so it acts as the farmer.
		new UpdateOrderWS().request(CartTest.app(), second, "1");
		CartTest.login("cancel@buy.cn", CartTest.PASS);
		MyOrderActivity accepted = openFirstOrder();
		// Once the farmer has changed that order's status, the buyer's page hides the cancel
		// button.
		assertEquals(View.GONE, accepted.findViewById(R.id.cancelOrder).getVisibility());
	}

	@Test
	public void ordersAskForALogin() {
		AppTest.forgetLogin();
		MyOrdersActivity orders = start(MyOrdersActivity.class, new Intent());
		View guide = orders.findViewById(R.id.noLoginGuideBox);
		// With no saved login, the orders screen shows its login guide instead of a list.
		assertTrue(AppTest.idleUntil(() -> guide.getVisibility() == View.VISIBLE));
	}
}
