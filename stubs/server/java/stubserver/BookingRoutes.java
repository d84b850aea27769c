/*
 * Part of the stand-in web service (see StubServer): tourism bookings.
 * A booking cart per person (the activities picked on a tour page, each with its count) and bookings whose totals
 * come from the tour's activity prices (its "prices" field, see TourismRecords) and the counts booked, never from
 * the prices the app posts. A booking's payment is one of OrderRoutes' payments, so the shared pay paths
 * (chk_alipay_sign, chk_wechatpay_sign, chk_wechatprepay) serve it; no payment provider reaches the stand-in,
 * so the pay checks answer "not paid yet" and a booking paid online stays unpaid until a test calls
 * OrderRoutes.paymentArrived.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.Store.Tour;
import stubserver.Store.User;
import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;

class BookingRoutes {
	// LesConst ORDER_*
	static final int UNACCEPTED = 0, FINISHED = 4, CANCELED = 5;
	static final String PAY_ONLINE = "1";
	static final String[] STATUS_NAMES = { "待确认", "已确认", "准备中", "进行中", "已完成", "已取消" };
	static final String UNPAID = "待付款";
	static final String[] PAY_WAYS = { "到店付款", "在线支付" };
	static final int RECOMMENDS = 6;

	/** One activity booked: the tour's activity price (type id, unit code, price, desc), the count and the day. */
	static class Line {
		long id, tourId;
		String typeId, code, price, desc, date = "", time = "";
		int count;
	}

	static class Booking {
		long id, bookerId, ownerId, tourId, paymentId;
		String no, time, title, note, payWay;
		int status = UNACCEPTED;
		boolean paid;
		final List<Line> lines = new ArrayList<>();
	}

	private final StubServer s;
	private final Store st;
	/** Booking carts by user id: "<tour id>-<activity key>" to the line, in the order added. */
	private final Map<Long, Map<String, Line>> carts = new HashMap<>();
	/** Payments made for bookings: payment id to the person paying. */
	private final Map<Long, Long> payments = new HashMap<>();
	private final Map<Long, Booking> bookings = new LinkedHashMap<>();

	private BookingRoutes(StubServer s) {
		this.s = s;
		this.st = s.store;
	}

	static void register(StubServer s) {
		BookingRoutes b = new BookingRoutes(s);
		b.bookRoutes();
		b.myBookingRoutes();
	}

	private static Answer error(String message) {
		return Answer.fail(message).set("500", message);
	}

	/** The tour page's basket, the pay screens' payment and the checkout that makes the booking. */
	private void bookRoutes() {
		// TourismActivity sends the activity as "<type id>-<unit>" (qu) and its count (q); 0 takes it out again
		s.routeLoggedIn("/ws/add_tourism_to_cart", req -> {
			Tour t = st.tours.get(req.num("item_id"));
			if (t == null || !t.published) {
				return error("该旅游项目不存在或已下架");
			}
			String key = req.get("qu");
			int dash = key.indexOf('-');
			Map<String, String> price = dash < 0 ? null : activityPrice(t, key.substring(0, dash), key.substring(dash + 1));
			long q = num(req.get("q"));
			if (price == null) {
				return error("没有找到该预订项目");
			}
			if (q < 0) {
				return error("数量无效");
			}
			Map<String, Line> cart = cart(req.user);
			if (q == 0) {
				cart.remove(t.id + "-" + key);
			} else {
				cart.put(t.id + "-" + key, line(t, key.substring(0, dash), price, q));
			}
			return new Answer().set("i_c", cart.values().stream().mapToInt(l -> l.count).sum()).set("t_a", money(total(cart.values())));
		});
		s.routeLoggedIn("/ws/tourism/t_chk_show_cart", req -> {
			Map<String, Line> cart = cart(req.user);
			if (cart.isEmpty()) {
				return error("还没有预订项目");
			}
			Answer a = new Answer().set("t_a", money(total(cart.values())));
			payments.put(orders().newPayment(a, req.user, a.get("t_a")), req.user.id);
			return a;
		});
		s.routeLoggedIn("/ws/tourism/t_chk_alipay_syn_notice", req -> payCheck(req, "alipay"));
		s.routeLoggedIn("/ws/tourism/t_chk_wechatpay_syn_notice", req -> payCheck(req, "wechatpay"));
		s.routeLoggedIn("/ws/tourism/t_chk", req -> {
			Tour t = st.tours.get(req.num("tourism_id"));
			long paymentId = req.num("payment_id");
			if (t == null || !t.published) {
				return Answer.fail("该旅游项目不存在或已下架");
			}
			if (!Long.valueOf(req.user.id).equals(payments.get(paymentId))) {
				return Answer.fail("没有找到该支付");
			}
			if (bookings.values().stream().anyMatch(b -> b.paymentId == paymentId)) {
				return Answer.fail("该支付已用于另一个预订");
			}
			Booking b = new Booking();
			for (Map.Entry<String, Map<String, String>> e : objects(req.get("bookings")).entrySet()) {
				String typeId = e.getKey().split("-")[0];
				Map<String, String> price = activityPrice(t, typeId, e.getValue().getOrDefault("code", ""));
				long count = num(e.getValue().getOrDefault("num", ""));
				if (price == null) {
					return Answer.fail("没有找到该预订项目");
				}
				if (count <= 0) {
					return Answer.fail("数量无效");
				}
				Line l = line(t, typeId, price, count);
				l.date = e.getValue().getOrDefault("date", "");
				l.time = e.getValue().getOrDefault("time", "");
				b.lines.add(l);
			}
			if (b.lines.isEmpty()) {
				return Answer.fail("预订无效");
			}
			b.id = st.newId();
			b.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			b.no = b.time.replaceAll("\\D", "").substring(0, 8) + String.format("%06d", b.id);
			b.bookerId = req.user.id;
			b.ownerId = t.ownerId;
			b.tourId = t.id;
			b.title = t.get("title");
			b.paymentId = paymentId;
			b.note = req.get("note");
			b.payWay = req.get("pay_way");
			b.paid = orders().arrived(paymentId, req.user);
			bookings.put(b.id, b);
			cart(req.user).keySet().removeIf(k -> k.startsWith(t.id + "-"));
			List<Tour> others = TourismRecords.published(st);
			others.removeIf(o -> o.id == t.id);
			return new Answer().set("booking_id", b.id)
					.set("recommend_pros", TourismRecords.tours(st, TourismRecords.page(others, 0, RECOMMENDS), req.user));
		});
	}

	/** The person's booking payments answer without "payment", which the pay screens read as unpaid, until one arrived. */
	private Answer payCheck(Req req, String way) {
		if (!Long.valueOf(req.user.id).equals(payments.get(req.num("payment_id")))) {
			return Answer.fail("没有找到该支付");
		}
		return orders().notice(new Answer(), req.num("payment_id"), way);
	}

	private OrderRoutes orders() {
		return (OrderRoutes) s.areas.get(OrderRoutes.class);
	}

	/** My bookings: the person's own bookings and the bookings of the person's tours; cancelling and handling one. */
	private void myBookingRoutes() {
		s.routeLoggedIn("/ws/my_bookings", req -> {
			List<Booking> list = new ArrayList<>();
			for (Booking b : bookings.values()) {
				if ((b.bookerId == req.user.id || b.ownerId == req.user.id) && (b.status >= FINISHED) == (req.num("status") != 0)) {
					list.add(0, b);
				}
			}
			return new Answer().set("rc", list.size()).set("rl", TourismRecords.page(list, req.num("s"), req.num("l")).stream()
					.map(b -> String.join(Records.VALUE_SP, String.valueOf(b.id), b.no, money(total(b.lines)), String.valueOf(b.status),
							Store.enc(statusName(b)), b.time))
					.collect(Collectors.joining(Records.OBJECT_SP)));
		});
		s.routeLoggedIn("/ws/booking_item", req -> {
			Booking b = party(req);
			if (b == null) {
				return Answer.fail("没有找到该预订").set("404", "没有找到该预订");
			}
			String[] f = { String.valueOf(b.id), b.no, String.valueOf(b.status), Store.enc(statusName(b)), b.time, money(total(b.lines)),
					b.payWay, Store.enc(PAY_WAYS[PAY_ONLINE.equals(b.payWay) ? 1 : 0]), Store.enc(b.note), String.valueOf(b.bookerId),
					String.valueOf(b.ownerId) };
			return new Answer().set("order", String.join(Records.VALUE_SP, Records.blanks(f))).set("order_item_count", b.lines.size())
					.set("pro_units", "{" + st.refs.stream().filter(r -> r.kind.equals("tunit"))
							.map(r -> TourismRecords.quote(String.valueOf(r.id)) + ":" + TourismRecords.quote(r.name))
							.collect(Collectors.joining(",")) + "}")
					.set("order_items", TourismRecords.page(b.lines, req.num("s"), req.num("l")).stream().map(l -> item(b, l))
							.collect(Collectors.joining(Records.OBJECT_SP)));
		});
		s.routeLoggedIn("/ws/cancel_booking", req -> {
			Booking b = bookings.get(req.num("order_id"));
			if (b == null || b.bookerId != req.user.id) {
				return error("没有找到该预订");
			}
			if (b.status != UNACCEPTED) {
				return error("预订已被接受，不能取消");
			}
			b.status = CANCELED;
			return new Answer();
		});
		s.routeLoggedIn("/ws/udp_booking", req -> {
			Booking b = party(req);
			int to = (int) num(req.get("status"));
			if (b == null || b.ownerId != req.user.id) {
				return error("没有找到该预订");
			}
			if (b.status >= FINISHED) {
				return error("预订已结束");
			}
			if (to <= UNACCEPTED || to > CANCELED) {
				return error("不能把预订改为该状态");
			}
			b.status = to;
			return new Answer().set("new_status", statusName(b));
		});
	}

	private Map<String, Line> cart(User u) {
		Map<String, Line> cart = carts.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
		cart.values().removeIf(l -> st.tours.get(l.tourId) == null);
		return cart;
	}

	private Line line(Tour t, String typeId, Map<String, String> price, long count) {
		Line l = new Line();
		l.id = st.newId();
		l.tourId = t.id;
		l.typeId = typeId;
		l.code = price.getOrDefault("code", "");
		l.price = price.getOrDefault("price", "");
		l.desc = price.getOrDefault("desc", "");
		l.count = (int) count;
		return l;
	}

	/** The tour's price of the activity type for the unit, given by its code or by its name as the tour page shows it. */
	private Map<String, String> activityPrice(Tour t, String typeId, String unit) {
		for (Map<String, String> p : prices(t).getOrDefault(typeId, new ArrayList<>())) {
			String code = p.getOrDefault("code", "");
			if (code.equals(unit) || st.refName("tunit", code).equals(unit)) {
				return p;
			}
		}
		return null;
	}

	/** The tour's activity prices, type id to its prices, read from the tour's "prices" JSON. */
	private static Map<String, List<Map<String, String>>> prices(Tour t) {
		Map<String, List<Map<String, String>>> types = new LinkedHashMap<>();
		JSONObject json = TourismRecords.json(t.get("prices"));
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String type = keys.next();
			JSONArray list = json.optJSONArray(type);
			for (int i = 0; list != null && i < list.length(); i++) {
				types.computeIfAbsent(type, k -> new ArrayList<>()).add(TourismRecords.members(list.optJSONObject(i)));
			}
		}
		return types;
	}

	/** The members of a JSON object of flat objects (the tour page's bookings), by their keys. */
	private static Map<String, Map<String, String>> objects(String text) {
		Map<String, Map<String, String>> found = new LinkedHashMap<>();
		JSONObject json = TourismRecords.json(text);
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			if (json.optJSONObject(key) != null) {
				found.put(key, TourismRecords.members(json.optJSONObject(key)));
			}
		}
		return found;
	}

	private static BigDecimal total(Collection<Line> lines) {
		BigDecimal t = BigDecimal.ZERO;
		for (Line l : lines) {
			t = t.add(amount(l));
		}
		return t;
	}

	private static BigDecimal amount(Line l) {
		try {
			return new BigDecimal(l.price.trim()).multiply(BigDecimal.valueOf(l.count));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The booking named by order_id if the caller booked it or owns its tour. */
	private Booking party(Req req) {
		Booking b = bookings.get(req.num("order_id"));
		return b != null && (b.bookerId == req.user.id || b.ownerId == req.user.id) ? b : null;
	}

	/** A line as BookingItemAdapter reads it: the activity (type id, unit code, desc, day) as JSON at 5. */
	private static String item(Booking b, Line l) {
		Map<String, String> details = new LinkedHashMap<>();
		details.put("type_id", l.typeId);
		details.put("code", l.code);
		details.put("desc", l.desc);
		details.put("date", l.date);
		details.put("time", l.time);
		return String.join(Records.VALUE_SP, Records.blanks(new String[] { String.valueOf(l.id), String.valueOf(b.tourId),
				Store.enc(b.title), Store.enc(l.price), String.valueOf(l.count), Store.enc(TourismRecords.object(details)),
				money(amount(l)) }));
	}

	/** A booking to be paid online whose payment has not arrived is still waiting for it. */
	private static String statusName(Booking b) {
		return b.status == UNACCEPTED && PAY_ONLINE.equals(b.payWay) && !b.paid ? UNPAID : STATUS_NAMES[b.status];
	}
}
