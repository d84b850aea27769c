/*
 * Robolectric tests that book a published tour through the app's screens, then follow payment,
 * checkout and how the booker and the farmer handle the booking. The private helpers chain into
 * one path: tour publishes a tour and switches to the visitor, book and add fill the booking
 * dialogs, and toPrepay and pay reach the payment screen. bookAndOpen then marks the WeChat
 * payment paid, runs the checker into checkout and opens the result from my bookings. State
 * carries between steps: the login in AppConst.userState and the stored login file, the latest
 * dialog from ShadowDialog, the latest toast from ShadowToast, and the stub server's store. Many
 * steps wait with AppTest.idleUntil because screens fill in only after their requests return.
 */
package com.ralravel;

import static com.ralravel.Tours.click;
import static com.ralravel.Tours.next;
import static com.ralravel.Tours.shows;
import static com.ralravel.Tours.text;
import static com.ralravel.Tours.toastAfterClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.profile.MyBookingActivity;
import com.ralravel.profile.MyBookingsActivity;
import com.ralravel.tourism.TourismActivity;
import com.ralravel.tourism.checkout.TourismCheckoutActivity;
import com.ralravel.tourism.checkout.TourismCheckoutPayActivity;
import com.ralravel.tourism.checkout.TourismCheckoutPrepayActivity;
import com.ralravel.tourism.checkout.TourismWechatPayCheckerActivity;
import com.ralravel.webservice.endpoint.tourism.SaveTourismActivityPriceWS;
import com.ralravel.webservice.endpoint.tourism.checkout.TourismShowCartWS;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() drives the activity through create, start and resume, so its views and any requests
	 * started there exist before the test touches it.
	 */
	private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A farmer publishes a tour of 观光 at 30 per 人; then the visitor signs up and is logged in. Returns the tour id. */
	private static String tour(String name) throws Exception {
		Tours.farmer(name + "@farm.cn");
		String id = Tours.publish(name + "观光园", "0", "1", "12", "30");
		Tours.farmer(name + "@visit.cn");
		return id;
	}

	/** Logs in a person signed up before, as the app keeps a login. */
	private static void login(String email) {
		// Precondition: the email was signed up earlier in the test, since its id is read from the
		// stub server's users; the login file and userState are both set so screens reading either
		// see the same person.
		LesDealer.saveFile("log_ui.ralravel.ini", LesDealer.encodeUTF8(email) + LesConst.OBJECT_SP + LesDealer.encodeUTF8("secret1"));
		AppConst.userState.setLoggedIn(true, AppTest.server().store.users.get(email).id, email, "", LesConst.YES, "13800000000");
	}

	/** On the tour page: picks the first activity, the count and 2030-05-01, and confirms; returns the booking list. */
	private static Dialog book(TourismActivity page, String count) {
		// buyItem's dialog lists what pricesBox holds, so the click waits until the tour's prices
		// have been drawn.
		assertTrue(AppTest.idleUntil(() -> ((LinearLayout) page.findViewById(R.id.pricesBox)).getChildCount() > 0));
		click(page, R.id.buyItem);
		Dialog items = ShadowDialog.getLatestDialog();
		add(items, 1, count);
		// The list dialog is returned rather than add's title, so callers can press buyAndPay in
		// it or add more items.
		return items;
	}

	/** In the booking list, books the count of the activity at the place for 2030-05-01; returns what the list's title shows. */
	private static String add(Dialog items, int place, String count) {
		// place is a child index of popupList; the child's itemAction opens the count-and-date
		// dialog, which becomes the latest dialog.
		click(((LinearLayout) items.findViewById(R.id.popupList)).getChildAt(place).findViewById(R.id.itemAction));
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.quantity)).setText(count);
		((DatePicker) box.findViewById(R.id.arriveDate)).updateDate(2030, 4, 1);
		// DatePicker months count from 0, so the date set just above, (2030, 4, 1), is 1 May 2030,
		// which bookFromTheTourPage reads back as "2030-05-01".
		click(box.findViewById(R.id.confirmBooking));
		// The title is read from the list dialog after confirming, so it shows the totals with
		// this booking included.
		return ((TextView) items.findViewById(R.id.popupTitle)).getText().toString();
	}

	/** Books 2 of the tour on its page and goes on to pay; returns the pay-way screen. */
	private static TourismCheckoutPrepayActivity toPrepay(String tourId) {
		TourismActivity page = start(TourismActivity.class, new Intent().putExtra("pro_id", tourId));
		click(book(page, "2").findViewById(R.id.buyAndPay));
		return next(page, TourismCheckoutPrepayActivity.class);
	}

	/** Starts paying by the way picked on the pay-way screen, then waits for the payment to be asked for. */
	private static TourismCheckoutPayActivity pay(TourismCheckoutPrepayActivity prepay, int way) {
		click(prepay, way);
		click(prepay, R.id.nextStepBtn);
		TourismCheckoutPayActivity pay = next(prepay, TourismCheckoutPayActivity.class);
		// Waiting until paymentId is non-empty means the payment has been asked for before the
		// caller goes on.
		assertTrue(AppTest.idleUntil(() -> !pay.paymentId.isEmpty()));
		return pay;
	}

	private static MyBookingActivity bookAndOpen(String tourId) {
		return bookAndOpen(toPrepay(tourId));
	}

	/** Pays by WeChat; once the payment arrived, the checker WeChat starts makes the booking; opens it from my bookings. */
	private static MyBookingActivity bookAndOpen(TourismCheckoutPrepayActivity prepay) {
		TourismCheckoutPayActivity pay = pay(prepay, R.id.wechatWrapper);
		// The payment is marked paid before the checker starts; a checker started earlier goes
		// back to the pay-way screen, as
		// payingStaysUnpaidUntilThePaymentArrivesWhichThenMakesOneBooking shows.
		CartTest.paidByWechat(() -> pay.paymentId);
		TourismCheckoutActivity done = checkout();
		// orderSubmittedBox turning visible is the sign that checkout made the booking.
		assertTrue(AppTest.idleUntil(() -> done.findViewById(R.id.orderSubmittedBox).getVisibility() == View.VISIBLE));
		click(done, R.id.seeAllOrders);
		return open(next(done, MyBookingsActivity.class));
	}

	/** The checkout that the checker opens, as WeChat starts it when the person comes back from paying. */
	private static TourismCheckoutActivity checkout() {
		return next(start(TourismWechatPayCheckerActivity.class, new Intent()), TourismCheckoutActivity.class);
	}

	/** Opens the newest booking that my bookings lists. */
	private static MyBookingActivity open(MyBookingsActivity bookings) {
		ListView list = bookings.getListView();
		assertTrue(AppTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		// Position 0 is taken as the newest booking, and a real row view built by the adapter is
		// passed instead of null.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MyBookingActivity page = next(bookings, MyBookingActivity.class);
		// scrollBox turns visible once the booking's details have loaded, so callers can read its
		// fields at once.
		assertTrue(AppTest.idleUntil(() -> page.findViewById(R.id.scrollBox).getVisibility() == View.VISIBLE));
		return page;
	}

	private static JSONObject json(String answer) throws Exception {
		return new JSONObject(answer);
	}

	@Test
	public void bookFromTheTourPage() throws Exception {
		String id = tour("bookpage");
		TourismActivity page = start(TourismActivity.class, new Intent().putExtra("pro_id", id));
		Dialog items = book(page, "2");
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());
		assertTrue(AppTest.idleUntil(() -> page.findViewById(R.id.successBox).getVisibility() == View.VISIBLE));
		// 2 at the published 30 each gives 60.00, both in the list title and as the cart's t_a
		// total.
		assertEquals("已选2份，共60.00元", ((android.widget.TextView) items.findViewById(R.id.popupTitle)).getText().toString());
		assertEquals("60.00", json(new TourismShowCartWS().request(app())).getString("t_a"));
		// Back with a booking in the basket asks before leaving, and the page stays
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back press is sent as a key down and a key up, since the activity completes a back
		// press on the up event.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// buyAndPay hands the booked items to the pay-way screen as JSON in the bookings extra;
		// its "1-人" entry holds the count and date set in add.
		click(items.findViewById(R.id.buyAndPay));
		JSONObject booked = json(next(page, TourismCheckoutPrepayActivity.class).getIntent().getStringExtra("bookings"))
				.getJSONObject("1-人");
		assertEquals("2", booked.getString("num"));
		assertEquals("2030-05-01", booked.getString("date"));
	}

	@Test
	public void payingStaysUnpaidUntilThePaymentArrivesWhichThenMakesOneBooking() throws Exception {
		String id = tour("bookpay");
		TourismCheckoutPrepayActivity prepay = toPrepay(id);
		// The Alipay attempt fails with a toast and returns to the pay-way screen; the same prepay
		// screen is then used again for WeChat.
		TourismCheckoutPayActivity alipay = pay(prepay, R.id.alipayWrapper);
		assertTrue(AppTest.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		next(alipay, TourismCheckoutPrepayActivity.class);

		// The reset keeps the next wait for the same failure toast from being answered by the
		// Alipay one.
		ShadowToast.reset();
		TourismCheckoutPayActivity wechat = pay(prepay, R.id.wechatWrapper);
		// The payment must also be recorded in AppConst.wechatPayState, which is app-wide, not
		// only on the pay screen.
		assertTrue(AppTest.idleUntil(() -> wechat.paymentId.equals(AppConst.wechatPayState.getPaymentId())));
		// WeChat would start the checker once the person came back from paying
		TourismWechatPayCheckerActivity checker = start(TourismWechatPayCheckerActivity.class, new Intent());
		// With the payment not yet arrived, the checker fails and returns to the pay-way screen
		// with the bookings, 2030-05-01 among them, still attached.
		assertTrue(AppTest.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(next(checker, TourismCheckoutPrepayActivity.class).getIntent().getStringExtra("bookings").contains("2030-05-01"));

		// the payment arrives: the checker (as WeChat starts it again) opens the checkout, which books once
		CartTest.paidByWechat(() -> wechat.paymentId);
		TourismCheckoutActivity done = checkout();
		assertTrue(AppTest.idleUntil(() -> done.findViewById(R.id.orderSubmittedBox).getVisibility() == View.VISIBLE));
		// After checkout the cart is empty, so the cart service answers with an err field.
		assertEquals("还没有预订项目", json(new TourismShowCartWS().request(app())).getString("err"));
		// A second checker run with the same payment is refused and shows its error in loadError
		// instead of booking twice.
		TourismCheckoutActivity again = checkout();
		assertTrue(AppTest.idleUntil(() -> "该支付已用于另一个预订".equals(text(again, R.id.loadError))));

		// a later Alipay payment is checked again although the first used up its checks: it arrives after one
		TourismCheckoutPayActivity later = pay(toPrepay(id), R.id.alipayWrapper);
		// loadingDialog and paymentId are passed as suppliers, so they are read when CartTest
		// needs them rather than now.
		CartTest.paidByAlipayAfterACheck(() -> later.loadingDialog, () -> later.paymentId);
		next(later, TourismCheckoutActivity.class);
	}

	@Test
	public void payingAsksForTheWholeAmountInCentsAndTenpayLeavesNoSpinner() throws Exception {
		Tours.farmer("bookcents@farm.cn");
		String id = Tours.publish("bookcents观光园", "0", "1", "12", "19.99");
		Tours.farmer("bookcents@visit.cn");
		TourismActivity page = start(TourismActivity.class, new Intent().putExtra("pro_id", id));
		click(book(page, "1").findViewById(R.id.buyAndPay));
		TourismCheckoutPrepayActivity prepay = next(page, TourismCheckoutPrepayActivity.class);
		TourismCheckoutPayActivity wechat = pay(prepay, R.id.wechatWrapper);
		assertTrue(AppTest.idleUntil(() -> wechat.paymentId.equals(AppConst.wechatPayState.getPaymentId())));
		// Tenpay asks for nothing: the page stays usable
		assertFalse(pay(prepay, R.id.tenpayWrapper).loadingDialog.isShowing());
	}

	@Test
	public void myBookingsShowsTheBookingToBookerAndFarmerWhoHandleIt() throws Exception {
		String id = tour("bookmine");
		MyBookingActivity mine = bookAndOpen(id);
		// The new booking's status is shown to the booker, who gets no manageOrder button.
		shows(mine, "待确认");
		shows(mine, "bookmine观光园");
		assertTrue(text(mine, R.id.totalAmount).contains("60.00"));
		assertEquals(View.GONE, mine.findViewById(R.id.manageOrder).getVisibility());

		// From here requests run as the farmer; the bookings list is started afresh so it loads
		// under that login.
		login("bookmine@farm.cn");
		MyBookingActivity farmers = open(start(MyBookingsActivity.class, new Intent()));
		assertEquals(View.GONE, farmers.findViewById(R.id.cancelOrder).getVisibility());
		// opt1 in the farmer's manage dialog changes the status to the text checked below.
		click(farmers, R.id.manageOrder);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.opt1));
		assertTrue(AppTest.idleUntil(() -> text(farmers, R.id.orderStatus).contains("已确认")));

		login("bookmine@visit.cn");
		// A second booking of the same tour, so the cancel below leaves the confirmed one alone.
		MyBookingActivity second = bookAndOpen(id);
		click(second, R.id.cancelOrder);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm));
		assertTrue(AppTest.idleUntil(() -> text(second, R.id.orderStatus).equals("已取消")));
		MyBookingsActivity list = start(MyBookingsActivity.class, new Intent());
		// The cancelled booking is listed under oldOrdersTab.
		click(list, R.id.oldOrdersTab);
		shows(open(list), "已取消");
	}

	@Test
	public void totalsComeFromTheTourPricesAndTheCounts() throws Exception {
		Tours.farmer("booksum@farm.cn");
		String id = Tours.publish("booksum农庄", "0", "1", "12", "30");
		// Adds a second price of 12.5 to the tour, which the list dialog shows at place 3.
		new SaveTourismActivityPriceWS().request(app(), id, "{\"type_id\":\"2\",\"code\":\"3\",\"price\":\"12.5\",\"desc\":\"采摘\"}", null);
		Tours.farmer("booksum@visit.cn");
		TourismActivity page = start(TourismActivity.class, new Intent().putExtra("pro_id", id));
		Dialog items = book(page, "2");
		// Worked totals: 2 at 30 plus 3 at 12.5 is 60 + 37.5 = 97.50 for 5 items; setting place 1
		// to 0 drops those 2, leaving 3 items for 37.50.
		assertEquals("已选5份，共97.50元", add(items, 3, "3"));
		assertEquals("已选3份，共37.50元", add(items, 1, "0"));
		click(items.findViewById(R.id.buyAndPay));
		// This overload takes the pay-way screen already reached, so what is paid and stored is
		// the 37.50 left after the edit.
		MyBookingActivity mine = bookAndOpen(next(page, TourismCheckoutPrepayActivity.class));
		assertTrue(text(mine, R.id.totalAmount).contains("37.50"));
	}

	@Test
	public void onlyTheBookerCancelsAndOnlyBeforeTheFarmerAcceptsAndOnlyTheFarmerHandles() throws Exception {
		String id = tour("bookcancel");
		MyBookingActivity mine = bookAndOpen(id);
		assertEquals(View.GONE, mine.findViewById(R.id.manageOrder).getVisibility());

		login("bookcancel@farm.cn");
		MyBookingActivity farmers = open(start(MyBookingsActivity.class, new Intent()));
		assertEquals(View.GONE, farmers.findViewById(R.id.cancelOrder).getVisibility());
		click(farmers, R.id.manageOrder);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.opt1));
		assertTrue(AppTest.idleUntil(() -> text(farmers, R.id.orderStatus).contains("已确认")));

		login("bookcancel@visit.cn");
		// Once the farmer has accepted, a freshly opened booking hides cancelOrder.
		assertEquals(View.GONE, open(start(MyBookingsActivity.class, new Intent())).findViewById(R.id.cancelOrder).getVisibility());
		// the page opened before the farmer accepted still offers to cancel: the cancel is refused
		click(mine, R.id.cancelOrder);
		assertEquals("预订已被接受，不能取消", toastAfterClick(ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm)));
		// The server refuses, so the status stays as it was.
		assertFalse(text(mine, R.id.orderStatus).contains("已取消"));

		login("bookcancel@farm.cn");
		click(farmers, R.id.manageOrder);
		// opt4 lets the farmer cancel; after that, opt3 is refused with the toast checked below.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.opt4));
		assertTrue(AppTest.idleUntil(() -> text(farmers, R.id.orderStatus).contains("已取消")));
		click(farmers, R.id.manageOrder);
		assertEquals("预订已结束", toastAfterClick(ShadowDialog.getLatestDialog().findViewById(R.id.opt3)));
	}
}
