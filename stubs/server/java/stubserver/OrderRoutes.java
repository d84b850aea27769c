/*
 * Part of the stand-in web service (see StubServer): cart, checkout, orders.
 * A cart per person (per session before login), delivery addresses, payments and orders whose totals come from
 * the products' prices and the counts bought. No payment provider reaches the stand-in: a payment arrives only when
 * a test calls paymentArrived (what the provider's notice would do); until then the pay checks answer "not paid yet"
 * and an order paid online stays unpaid. Nothing is really signed.
 */
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stubserver.Store.Product;
import stubserver.Store.User;
import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;

public class OrderRoutes {
	// LesConst ORDER_*, PAY_ONLINE
	static final int UNACCEPTED = 0, FINISHED = 4, CANCELED = 5;
	static final String PAY_ONLINE = "1";
	static final String[] STATUS_NAMES = { "待接单", "已接单", "备货中", "配送中", "已完成", "已取消" };
	static final String UNPAID = "待付款";
	static final String[] PAY_WAYS = { "货到付款", "在线支付" };
	static final String EMPTY_CART = "购物车是空的";

	static class Addr {
		long id;
		String name, phone, prov, city, county, detail;
	}

	static class Item {
		long id, proId;
		String name, price;
		int count;
	}

	static class Order {
		long id, buyerId, sellerId;
		String no, time, payWay, deliverWay, deliverTime, note, deliveryInfo = " ";
		/** The group's number when the order is one of a group buy's (GroupBuyRoutes); MyOrderActivity shows it. */
		String groupBuyNo = " ";
		int status = UNACCEPTED;
		/** Whether the payment the order was made with had arrived. */
		boolean paid;
		Addr addr;
		final List<Item> items = new ArrayList<>();
	}

	static class Payment {
		long id, userId;
		String amount;
		boolean paid;
	}

	private final Store st;
	/** Carts by "u" + user id or "s" + session id: product id to count, in the order added. */
	private final Map<String, Map<Long, Integer>> carts = new HashMap<>();
	/** Delivery addresses by user id, the last used last. */
	private final Map<Long, List<Addr>> addrs = new HashMap<>();
	private final Map<Long, Order> orders = new LinkedHashMap<>();
	private final Map<Long, Payment> payments = new HashMap<>();

	private OrderRoutes(Store st) {
		this.st = st;
	}

	static void register(StubServer s) {
		OrderRoutes o = new OrderRoutes(s.store);
		s.areas.put(OrderRoutes.class, o);
		o.cartRoutes(s);
		o.checkoutRoutes(s);
		o.payRoutes(s);
		o.orderRoutes(s);
	}

	/** A path that needs a login, failing with the keys the checkout and order screens read. */
	private static void loggedIn(StubServer s, String path, StubServer.Route r) {
		s.route(path, req -> req.user == null ? Answer.fail("请先登录!").set("logged_in", "请先登录你的账户.") : r.answer(req));
	}

	private static Answer error(String message) {
		return Answer.fail(message).set("500", message);
	}

	private void cartRoutes(StubServer s) {
		s.route("/ws/add_to_cart", req -> {
			Product p = st.products.get(req.num("item_id"));
			long q = req.num("q");
			if (p == null || !p.published) {
				return Answer.fail("没有找到该产品");
			}
			if (q <= 0) {
				return Answer.fail("请填写购买数量");
			}
			Map<Long, Integer> cart = cart(req);
			cart.merge(p.id, (int) q, Integer::sum);
			return new Answer().set("i_c", count(cart)).set("t_a", money(total(cart))).set("pro_p", p.get("photo"))
					.set("pro_n", p.get("title")).set("pro_t_p", "").set("p", p.get("price"))
					.set("p_o", p.get("price")).set("q", q);
		});
		s.route("/ws/chk_step1", req -> cartAnswer(cart(req), req.user));
		s.route("/ws/remove_order_item", req -> {
			Map<Long, Integer> cart = cart(req);
			return cart.remove(req.num("pro_id")) == null ? Answer.fail("购物车里没有该商品") : new Answer();
		});
		s.route("/ws/clear_cart", req -> {
			cart(req).clear();
			return new Answer();
		});
	}

	private void checkoutRoutes(StubServer s) {
		loggedIn(s, "/ws/chk_step2", req -> {
			Map<Long, Integer> cart = cart(req);
			String[] ids = req.get("pro_ids").split(",");
			String[] counts = req.get("quantities").split(",");
			for (int i = 0; i < ids.length && i < counts.length; i++) {
				long id = num(ids[i]);
				long q = num(counts[i]);
				if (cart.containsKey(id) && q > 0) {
					cart.put(id, (int) q);
				}
			}
			if (count(cart) == 0) {
				return Answer.fail(EMPTY_CART);
			}
			List<Addr> mine = addrs(req.user);
			Answer a = new Answer().set("i_c", count(cart)).set("t_a", money(total(cart)))
					.set("del_addr_list_size", mine.size());
			Addr latest = mine.isEmpty() ? null : mine.get(mine.size() - 1);
			if (latest != null) {
				a.set("del_addr_latest", contact(latest));
			}
			return locations(a, latest);
		});
		loggedIn(s, "/ws/deliv_addrs", req -> new Answer().set("del_addr_list",
				addrs(req.user).stream().map(this::addrRecord).collect(Collectors.joining(Records.OBJECT_SP))));
		loggedIn(s, "/ws/show_deliv_addr", req -> {
			Addr a = addr(req.user, req.num("delivery_address_id"));
			if (a == null) {
				return Answer.fail("没有找到该地址");
			}
			return new Answer().set("del_addr", contact(a)).set("prov_sel", a.prov).set("city_sel", a.city).set("county_sel", a.county)
					.set("prov_info", refs("province", 0));
		});
		loggedIn(s, "/ws/chk_step3", req -> {
			Map<Long, Integer> cart = cart(req);
			if (count(cart) == 0) {
				return Answer.fail(EMPTY_CART);
			}
			String missing = missing(req);
			if (missing != null) {
				return Answer.fail(missing);
			}
			Addr addr = saveAddr(req);
			Map<Long, Order> bySeller = new LinkedHashMap<>();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			for (Map.Entry<Long, Integer> line : cart.entrySet()) {
				Product p = st.products.get(line.getKey());
				Order o = bySeller.computeIfAbsent(p.ownerId, k -> newOrder(req, addr, k, time));
				Item it = new Item();
				it.id = st.newId();
				it.proId = p.id;
				it.name = p.get("title");
				it.price = p.get("price");
				it.count = line.getValue();
				o.items.add(it);
			}
			List<Product> others = Records.published(st);
			others.removeIf(p -> cart.containsKey(p.id));
			cart.clear();
			return new Answer().set("recommend_pros", Records.products(st, others.subList(0, Math.min(6, others.size())), req.user));
		});
	}

	private void payRoutes(StubServer s) {
		loggedIn(s, "/ws/chk_show_cart", req -> {
			Map<Long, Integer> cart = cart(req);
			if (count(cart) == 0) {
				return Answer.fail(EMPTY_CART);
			}
			Answer a = new Answer().set("i_c", count(cart)).set("t_a", money(total(cart)));
			newPayment(a, req.user, money(total(cart)));
			return a;
		});
		loggedIn(s, "/ws/chk_alipay_sign", OrderRoutes::sign);
		loggedIn(s, "/ws/chk_wechatpay_sign", OrderRoutes::sign);
		loggedIn(s, "/ws/chk_wechatprepay", req -> {
			Matcher m = Pattern.compile("<body><!\\[CDATA\\[(\\d+)]]></body>").matcher(req.get("order_info"));
			Payment pay = m.find() ? payments.get(Long.valueOf(m.group(1))) : null;
			if (pay == null || pay.userId != req.user.id) {
				return Answer.fail("没有找到该支付");
			}
			// the order placed with WeChat asks for the payment's whole amount, in cents, where the amount is known here
			Matcher fee = Pattern.compile("<total_fee>(\\d+)</total_fee>").matcher(req.get("order_info"));
			if (!pay.amount.isEmpty() && (!fee.find() || Math.round(Records.parsePrice(pay.amount) * 100) != Long.parseLong(fee.group(1)))) {
				return Answer.fail("支付金额不符");
			}
			return new Answer().set("prepay_id", "stand-in-prepay-" + pay.id);
		});
		loggedIn(s, "/ws/chk_alipay_syn_notice", req -> payCheck(req, "alipay"));
		loggedIn(s, "/ws/chk_wechatpay_syn_notice", req -> payCheck(req, "wechatpay"));
	}

	/** Hands the order text back with a mark that it is not signed: the stand-in holds no merchant key. */
	private static Answer sign(Req req) {
		String info = req.get("order_info");
		if (info.isEmpty()) {
			return Answer.fail("没有订单信息");
		}
		return new Answer().set("order_info", info).set("sign", "unsigned-" + Integer.toHexString(info.hashCode()));
	}

	/**
	 * A new payment of the amount for the person, for another area's checkout (BookingRoutes): sets what the pay screens
	 * read (alipay_info, wechatpay_info, user_ip) and returns its id; the shared pay paths above then know it.
	 */
	long newPayment(Answer a, User u, String amount) {
		Payment pay = new Payment();
		pay.id = st.newId();
		pay.userId = u.id;
		pay.amount = amount;
		payments.put(pay.id, pay);
		String[] ali = st.setting("alipay").split(Pattern.quote(Records.VALUE_SP));
		String[] wx = st.setting("wechatpay").split(Pattern.quote(Records.VALUE_SP));
		a.set("alipay_info", String.join(Records.VALUE_SP, Store.enc(ali[0]), Store.enc(ali[1]), Store.enc(ali[2]), ali[3],
				String.valueOf(pay.id))).set("wechatpay_info", String.join(Records.VALUE_SP, wx[0], wx[1], wx[2], String.valueOf(pay.id)))
				.set("user_ip", "127.0.0.1");
		return pay.id;
	}

	/**
	 * An order of one product for another area's checkout (GroupBuyRoutes): its address, pay and deliver ways, time and
	 * note read from req as chk_step3 reads them (check them with missing first); the address becomes the latest.
	 */
	long newOrder(Req req, Product p, String price, int count, String groupBuyNo) {
		Order o = newOrder(req, saveAddr(req), p.ownerId, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		Item it = new Item();
		it.id = st.newId();
		it.proId = p.id;
		it.name = p.get("title");
		it.price = price;
		it.count = count;
		o.items.add(it);
		o.groupBuyNo = groupBuyNo;
		return o.id;
	}

	/** The person's saved addresses as the delivery screens read them (count, latest, places), for another area's checkout. */
	Answer deliveryChoices(Answer a, User u) {
		List<Addr> mine = addrs(u);
		Addr latest = mine.isEmpty() ? null : mine.get(mine.size() - 1);
		a.set("del_addr_list_size", mine.size());
		if (latest != null) {
			a.set("del_addr_latest", contact(latest));
		}
		return locations(a, latest);
	}

	/** Known payments answer without "payment", which the pay screens read as unpaid, until the payment arrived. */
	private Answer payCheck(Req req, String way) {
		Payment pay = payments.get(req.num("payment_id"));
		if (pay == null || pay.userId != req.user.id) {
			return Answer.fail("没有找到该支付");
		}
		return notice(new Answer().set("t_a", pay.amount), pay.id, way);
	}

	/**
	 * What the payment service's notice to this server does: the payment has arrived. Nothing in the stand-in calls it,
	 * only a test.
	 */
	public void paymentArrived(long paymentId) {
		synchronized (st) {
			Payment pay = payments.get(paymentId);
			if (pay != null) {
				pay.paid = true;
			}
		}
	}

	/**
	 * Once the payment arrived, for the pay checks of any area: "payment" as the pay screens and checkers read it
	 * (id, URL-encoded payee of the way paid, the first field of its setting, and amount).
	 */
	Answer notice(Answer a, long paymentId, String way) {
		Payment pay = payments.get(paymentId);
		if (pay != null && pay.paid) {
			a.set("payment", String.join(Records.VALUE_SP, String.valueOf(pay.id),
					Store.enc(st.setting(way).split(Pattern.quote(Records.VALUE_SP))[0]), pay.amount.isEmpty() ? " " : pay.amount));
		}
		return a;
	}

	/** Whether the person's payment has arrived, for the checkouts made with it. */
	boolean arrived(long paymentId, User u) {
		Payment pay = payments.get(paymentId);
		return pay != null && pay.paid && pay.userId == u.id;
	}

	private void orderRoutes(StubServer s) {
		loggedIn(s, "/ws/my_orders", req -> {
			List<Order> list = new ArrayList<>();
			for (Order o : orders.values()) {
				boolean old = o.status >= FINISHED;
				if ((o.buyerId == req.user.id || o.sellerId == req.user.id) && old == (req.num("status") != 0)) {
					list.add(0, o);
				}
			}
			int from = (int) Math.min(Math.max(req.num("s"), 0), list.size());
			int to = (int) Math.min(from + Math.max(req.num("l"), 1), list.size());
			return new Answer().set("rc", list.size()).set("unfinished_order", count(cart(req)))
					.set("rl", list.subList(from, to).stream().map(o -> String.join(Records.VALUE_SP, String.valueOf(o.id),
							o.no, money(amount(o)), String.valueOf(o.status), Store.enc(statusName(o)), o.time))
							.collect(Collectors.joining(Records.OBJECT_SP)));
		});
		loggedIn(s, "/ws/order_item", req -> {
			Order o = party(req);
			if (o == null) {
				return Answer.fail("没有找到该订单").set("404", "没有找到该订单");
			}
			String[] f = { String.valueOf(o.id), o.no, String.valueOf(o.status), Store.enc(statusName(o)), o.time,
					money(amount(o)), String.valueOf(o.items.size()), o.deliverWay,
					Store.enc("2".equals(o.deliverWay) ? "自提" : "送货上门"), o.deliverTime, o.payWay,
					Store.enc(PAY_WAYS["0".equals(o.payWay) ? 0 : 1]), Store.enc(o.note), String.valueOf(o.buyerId),
					String.valueOf(o.sellerId), o.groupBuyNo, o.deliveryInfo };
			return items(o, req).set("order", String.join(Records.VALUE_SP, Records.blanks(f)))
					.set("del_addr", addrRecord(o.addr));
		});
		loggedIn(s, "/ws/morder_items", req -> {
			Order o = party(req);
			return o == null ? error("没有找到该订单") : items(o, req);
		});
		loggedIn(s, "/ws/remove_my_order_item", req -> {
			for (Order o : orders.values()) {
				for (Item it : o.items) {
					if (it.id == req.num("order_item_id") && o.buyerId == req.user.id) {
						if (o.status != UNACCEPTED) {
							return error("订单已被接受，不能再删除商品");
						}
						if (o.items.size() == 1) {
							return error("订单只剩这一件商品，请取消订单");
						}
						o.items.remove(it);
						return new Answer().set("item_id", it.id).set("total_amount", money(amount(o)));
					}
				}
			}
			return error("没有找到该商品");
		});
		loggedIn(s, "/ws/cancel_order", req -> {
			Order o = orders.get(req.num("order_id"));
			if (o == null || o.buyerId != req.user.id) {
				return error("没有找到该订单");
			}
			if (o.status != UNACCEPTED) {
				return error("订单已被接受，不能取消");
			}
			o.status = CANCELED;
			return new Answer();
		});
		loggedIn(s, "/ws/udp_order", req -> {
			Order o = party(req);
			int to = (int) req.num("status");
			if (o == null) {
				return error("没有找到该订单");
			}
			if (o.status >= FINISHED) {
				return error("订单已结束");
			}
			boolean seller = o.sellerId == req.user.id;
			if (to <= UNACCEPTED || to > CANCELED || (!seller && to != FINISHED && !(to == CANCELED && o.status == UNACCEPTED))) {
				return error("不能把订单改为该状态");
			}
			o.status = to;
			return new Answer().set("new_status", statusName(o));
		});
		loggedIn(s, "/ws/dn_udp_order", req -> {
			Order o = party(req);
			if (o == null || o.sellerId != req.user.id) {
				return error("没有找到该订单");
			}
			if (req.get("delivery_no").isEmpty()) {
				return error("请填写运单号");
			}
			o.deliveryInfo = req.get("delivery_no");
			return new Answer();
		});
	}

	/** The cart of the caller: the person's once logged in (taking over the session's cart), else the session's. */
	private Map<Long, Integer> cart(Req req) {
		String session = req.get("session_id");
		if (req.user == null) {
			return session.isEmpty() ? new LinkedHashMap<>() : carts.computeIfAbsent("s" + session, k -> new LinkedHashMap<>());
		}
		Map<Long, Integer> cart = carts.computeIfAbsent("u" + req.user.id, k -> new LinkedHashMap<>());
		Map<Long, Integer> guest = session.isEmpty() ? null : carts.remove("s" + session);
		if (guest != null) {
			guest.forEach((id, q) -> cart.merge(id, q, Integer::sum));
		}
		cart.keySet().removeIf(id -> st.products.get(id) == null);
		return cart;
	}

	/** How many things the caller has in the cart, for the product page's unfinished-order box. */
	int unfinished(Req req) {
		Map<Long, Integer> cart = carts.get(req.user != null ? "u" + req.user.id : "s" + req.get("session_id"));
		return cart == null ? 0 : count(cart);
	}

	private static int count(Map<Long, Integer> cart) {
		return cart.values().stream().mapToInt(Integer::intValue).sum();
	}

	private BigDecimal total(Map<Long, Integer> cart) {
		BigDecimal t = BigDecimal.ZERO;
		for (Map.Entry<Long, Integer> e : cart.entrySet()) {
			t = t.add(price(st.products.get(e.getKey()).get("price")).multiply(BigDecimal.valueOf(e.getValue())));
		}
		return t;
	}

	private static BigDecimal amount(Order o) {
		BigDecimal t = BigDecimal.ZERO;
		for (Item it : o.items) {
			t = t.add(price(it.price).multiply(BigDecimal.valueOf(it.count)));
		}
		return t;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static BigDecimal price(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String money(BigDecimal b) {
		return b.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	/** The cart as CheckoutStep1Activity and CheckoutItemListAdapter read it. */
	private Answer cartAnswer(Map<Long, Integer> cart, User viewer) {
		List<String> ids = new ArrayList<>(), prices = new ArrayList<>(), units = new ArrayList<>(),
				counts = new ArrayList<>(), items = new ArrayList<>();
		for (Map.Entry<Long, Integer> e : cart.entrySet()) {
			Product p = st.products.get(e.getKey());
			ids.add(String.valueOf(p.id));
			prices.add(p.get("price"));
			units.add(p.get("unit"));
			counts.add(String.valueOf(e.getValue()));
			items.add(String.join(Records.VALUE_SP, Records.blanks(new String[] { String.valueOf(p.id), Store.enc(p.get("title")),
					p.get("photo"), p.get("price"), Store.enc(p.get("unit")), String.valueOf(e.getValue()),
					money(price(p.get("price")).multiply(BigDecimal.valueOf(e.getValue()))),
					String.valueOf(viewer != null && viewer.productWishes.contains(p.id)) })));
		}
		return new Answer().set("i_c", count(cart)).set("t_a", money(total(cart))).set("pro_ids", String.join(",", ids))
				.set("prices", String.join(",", prices)).set("qunits", String.join(",", units))
				.set("quantities", String.join(",", counts)).set("order_items", String.join(Records.OBJECT_SP, items));
	}

	private List<Addr> addrs(User u) {
		return addrs.computeIfAbsent(u.id, k -> new ArrayList<>());
	}

	private Addr addr(User u, long id) {
		for (Addr a : addrs(u)) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** An address as CheckoutStep2Activity fills its fields from it. */
	private static String contact(Addr a) {
		return String.join(Records.VALUE_SP, Records.blanks(new String[] { String.valueOf(a.id), Store.enc(a.name),
				Store.enc(a.phone), Store.enc(a.detail) }));
	}

	/** An address as CheckoutStep2Activity's list and MyOrderActivity read it. */
	private String addrRecord(Addr a) {
		return String.join(Records.VALUE_SP, Records.blanks(new String[] { String.valueOf(a.id), Store.enc(a.name),
				Store.enc(a.phone), Store.enc(st.refName("province", a.prov)), Store.enc(st.refName("city", a.city)),
				Store.enc(st.refName("county", a.county)), Store.enc(a.detail) }));
	}

	/** The location choices of CheckoutStep2Activity, with the address's own picked. */
	private Answer locations(Answer a, Addr picked) {
		a.set("prov_info", refs("province", 0));
		if (picked != null) {
			a.set("prov_sel", picked.prov).set("city_sel", picked.city).set("county_sel", picked.county)
					.set("cities_info", refs("city", Long.parseLong(picked.prov)))
					.set("counties_info", refs("county", Long.parseLong(picked.city)));
		}
		return a;
	}

	private String refs(String kind, long parent) {
		return st.refs.stream().filter(r -> r.kind.equals(kind) && (parent == 0 || r.parent == parent))
				.map(r -> r.id + Records.VALUE_SP + Store.enc(r.name)).collect(Collectors.joining(Records.OBJECT_SP));
	}

	/** What the confirm step refuses, as CheckoutStep2Activity checks it before sending. */
	String missing(Req req) {
		if (req.get("consignee").isEmpty()) {
			return "请填写收货人姓名";
		}
		if (req.get("phone").isEmpty()) {
			return "请填写联系电话";
		}
		if (st.ref("province", req.num("province")) == null) {
			return "请选择省份";
		}
		if (st.ref("city", req.num("city")) == null || st.ref("city", req.num("city")).parent != req.num("province")) {
			return "请选择城市";
		}
		if (st.ref("county", req.num("county")) == null || st.ref("county", req.num("county")).parent != req.num("city")) {
			return "请选择地区";
		}
		if (!"0".equals(req.get("pay_way")) && !PAY_ONLINE.equals(req.get("pay_way"))) {
			return "请选择付款方式";
		}
		return req.get("address").isEmpty() ? "请填写详细地址" : null;
	}

	/** The address used: the saved one picked (brought up to date), else a new one; it becomes the latest. */
	private Addr saveAddr(Req req) {
		Addr a = addr(req.user, req.num("delivery_address_id"));
		if (a == null) {
			a = new Addr();
			a.id = st.newId();
		}
		a.name = req.get("consignee");
		a.phone = req.get("phone");
		a.prov = req.get("province");
		a.city = req.get("city");
		a.county = req.get("county");
		a.detail = req.get("address");
		addrs(req.user).remove(a);
		addrs(req.user).add(a);
		Addr copy = new Addr();
		copy.id = a.id;
		copy.name = a.name;
		copy.phone = a.phone;
		copy.prov = a.prov;
		copy.city = a.city;
		copy.county = a.county;
		copy.detail = a.detail;
		return copy;
	}

	private Order newOrder(Req req, Addr addr, long sellerId, String time) {
		Order o = new Order();
		o.id = st.newId();
		o.no = time.replaceAll("\\D", "").substring(0, 8) + String.format("%06d", o.id);
		o.time = time;
		o.buyerId = req.user.id;
		o.sellerId = sellerId;
		o.addr = addr;
		o.payWay = req.get("pay_way");
		o.deliverWay = req.get("deliver_way");
		o.deliverTime = req.get("deliver_time");
		o.note = req.get("note");
		o.paid = arrived(req.num("payment_id"), req.user);
		orders.put(o.id, o);
		return o;
	}

	/** The order named by order_id if the caller bought or sells it. */
	private Order party(Req req) {
		Order o = orders.get(req.num("order_id"));
		return o != null && (o.buyerId == req.user.id || o.sellerId == req.user.id) ? o : null;
	}

	/** A page (s, l) of an order's items as OrderItemAdapter reads them. */
	private Answer items(Order o, Req req) {
		int from = (int) Math.min(Math.max(req.num("s"), 0), o.items.size());
		int to = (int) Math.min(from + Math.max(req.num("l"), 1), o.items.size());
		return new Answer().set("order_item_count", o.items.size()).set("order_items", o.items.subList(from, to).stream()
				.map(it -> String.join(Records.VALUE_SP, String.valueOf(it.id), String.valueOf(it.proId), Store.enc(it.name),
						it.price, String.valueOf(it.count), money(price(it.price).multiply(BigDecimal.valueOf(it.count)))))
				.collect(Collectors.joining(Records.OBJECT_SP)));
	}

	/** An order to be paid online whose payment has not arrived is still waiting for it. */
	private static String statusName(Order o) {
		return o.status == UNACCEPTED && PAY_ONLINE.equals(o.payWay) && !o.paid ? UNPAID : STATUS_NAMES[o.status];
	}
}
