/*
 * Part of the stand-in web service (see StubServer): group buys.
 * The farmer makes a product a group buy (special = 2) with its group price, deliver fee, reason, times
 * ("yyyy/MM/dd-yyyy/MM/dd" joined by ","), constraints (JSON: SCMG the fewest people, SCP the privileges) and note,
 * kept in Product.f under special, special_price, special_deliver_fee, special_reason, special_time,
 * special_constraints and special_note; ProductRoutes' lists, search and page show them from there.
 * A group buy that is checked out becomes one regular order per delivery address (OrderRoutes), all carrying
 * the group's number; its payment is one of OrderRoutes' payments, which arrive only when a test says so
 * (OrderRoutes.paymentArrived): the orders of a group whose payment arrived are paid.
 */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Product;
import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;

public class GroupBuyRoutes {
	/** LesConst.SPECIAL_GROUP_BUY */
	static final String GROUP_BUY = "2";
	static final Pattern MIN_GROUPS = Pattern.compile("\"SCMG\"\\s*:\\s*\"?(\\d+)\"?");
	static final Pattern PRIVILEGES = Pattern.compile("\"SCP\"\\s*:\\s*\"([^\"]*)\"");
	/** A privilege: its kind (0 free delivery, 1 money back, 2 discount, 3 gift) and its value or two values. */
	static final Pattern PRIVILEGE = Pattern.compile("[0-3]:\\d+(\\.\\d+)?(-\\d+(\\.\\d+)?)?");
	static final Pattern TIME = Pattern.compile("(\\d{4}/\\d{2}/\\d{2})-(\\d{4}/\\d{2}/\\d{2})");
	static final int RECOMMENDS = 6;

	/** A group bought: its number, product, buyer, payment and the orders made for it. */
	public static class Group {
		public String no;
		public long proId, buyerId, paymentId;
		public final List<Long> orderIds = new ArrayList<>();
	}

	private final Store st;
	private final OrderRoutes orders;
	/** The groups bought, for the server's run. */
	public final List<Group> groups = new ArrayList<>();
	/** The payments the group-buy pay screen took (OrderRoutes' payments), by id: the payer's id. */
	private final Map<Long, Long> payments = new HashMap<>();
	/** Payments a group buy has used: one pays one group. */
	private final Set<Long> used = new HashSet<>();

	private GroupBuyRoutes(Store st, OrderRoutes orders) {
		this.st = st;
		this.orders = orders;
	}

	static void register(StubServer s) {
		GroupBuyRoutes g = new GroupBuyRoutes(s.store, (OrderRoutes) s.areas.get(OrderRoutes.class));
		s.areas.put(GroupBuyRoutes.class, g);
		g.farmerRoutes(s);
		g.checkoutRoutes(s);
	}

	private void checkoutRoutes(StubServer s) {
		// the amount is the app's own sum of the group (ShowPayInfoWS sends none): the payment's amount stays unknown here
		s.routeLoggedIn("/ws/g_chk_show_pay_info", req -> {
			Answer a = new Answer();
			payments.put(orders.newPayment(a, req.user, ""), req.user.id);
			return a;
		});
		s.routeLoggedIn("/ws/gb_chk", this::checkout);
		// checkout/EditProductGroupBuyAddressActivity: the products to deliver (pro_ids and quantities joined by ",")
		// and the person's saved addresses
		s.routeLoggedIn("/ws/tourism/t_chk_step2", req -> {
			String[] ids = req.get("pro_ids").split(",");
			String[] counts = req.get("quantities").split(",");
			BigDecimal total = BigDecimal.ZERO;
			long count = 0;
			for (int i = 0; i < ids.length; i++) {
				Product p = st.products.get(Records.parseId(ids[i]));
				long q = i < counts.length ? Records.parseId(counts[i]) : 0;
				if (p == null || !p.published || q <= 0) {
					return Answer.fail("没有找到要购买的产品");
				}
				total = total.add(new BigDecimal(price(p)).multiply(BigDecimal.valueOf(q)));
				count += q;
			}
			return orders.deliveryChoices(new Answer().set("i_c", count).set("t_a", total.setScale(2, RoundingMode.HALF_UP)), req.user);
		});
	}

	/**
	 * GroupBuyCheckoutActivity after the payment: the group's addresses (records of province, city, county, consignee,
	 * phone, deliver way, pay way, deliver time, address, saved address id, note and count) become one order each.
	 */
	private Answer checkout(Req req) {
		long paymentId = req.num("payment_id");
		if (!Long.valueOf(req.user.id).equals(payments.get(paymentId))) {
			return Answer.fail("没有找到该支付");
		}
		if (used.contains(paymentId)) {
			return Answer.fail("该支付已用于另一个拼团");
		}
		Product p = st.products.get(req.num("pro_id"));
		if (p == null || !p.published || !GROUP_BUY.equals(p.get("special"))) {
			return Answer.fail("该产品不是拼团产品");
		}
		if (Records.parsePrice(req.get("price")) != Records.parsePrice(p.get("special_price"))) {
			return Answer.fail("拼团价格已变更，请重新拼团");
		}
		if (!open(p.get("special_time"))) {
			return Answer.fail("不在拼团时间内");
		}
		String[] records = req.get("addresses").isEmpty() ? new String[0] : req.get("addresses").split(Records.OBJECT_SP);
		int min = minGroups(p.get("special_constraints"));
		if (records.length < Math.max(min, 1)) {
			return Answer.fail("拼团人数不足，至少需要" + Math.max(min, 1) + "人");
		}
		List<Req> members = new ArrayList<>();
		for (String record : records) {
			Req m = member(req, record.split(Pattern.quote(Records.VALUE_SP), -1));
			String missing = m == null ? "收货地址有误" : orders.missing(m);
			if (missing != null) {
				return Answer.fail(missing);
			}
			members.add(m);
		}
		Group g = new Group();
		g.no = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "G" + st.newId();
		g.proId = p.id;
		g.buyerId = req.user.id;
		g.paymentId = paymentId;
		long sold = Records.parseId(p.get("sold"));
		for (Req m : members) {
			int count = (int) m.num("count");
			g.orderIds.add(orders.newOrder(m, p, p.get("special_price"), count, g.no));
			sold += count;
		}
		p.f.put("sold", String.valueOf(sold));
		used.add(paymentId);
		groups.add(g);
		List<Product> others = Records.published(st);
		others.removeIf(o -> o.id == p.id || !GROUP_BUY.equals(o.get("special")));
		others.sort(Comparator.comparingLong((Product o) -> o.id).reversed());
		return new Answer().set("recommend_pros", Records.products(st, Records.page(others, 0, RECOMMENDS), req.user));
	}

	/** One address of the group as the order's fields that chk_step3 reads (OrderRoutes), or null if it has not all fields. */
	private static Req member(Req req, String[] f) {
		if (f.length < 12 || Records.parseId(f[11]) <= 0) {
			return null;
		}
		Req m = new Req(req.path);
		m.user = req.user;
		m.params.put("payment_id", req.get("payment_id"));
		String[] keys = { "province", "city", "county", "consignee", "phone", "deliver_way", "pay_way", "deliver_time", "address",
				"delivery_address_id", "note", "count" };
		try {
			for (int i = 0; i < keys.length; i++) {
				// consignee, phone, address and note come URL-encoded
				m.params.put(keys[i], i == 3 || i == 4 || i == 8 || i == 10 ? URLDecoder.decode(f[i], StandardCharsets.UTF_8) : f[i]);
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return m;
	}

	/** Whether today falls in one of the group buy's times (any day when none is set). */
	static boolean open(String times) {
		if (times.isBlank()) {
			return true;
		}
		Date today = new Date();
		for (String t : times.split(",")) {
			Date[] w = window(t);
			if (w != null && !today.before(w[0]) && today.before(new Date(w[1].getTime() + 24L * 3600 * 1000))) {
				return true;
			}
		}
		return false;
	}

	/** The price a product sells at: its group price when it is a group buy. */
	static String price(Product p) {
		String price = GROUP_BUY.equals(p.get("special")) ? p.get("special_price") : p.get("price");
		return Records.parsePrice(price) < 0 ? "0" : price.trim();
	}

	private void farmerRoutes(StubServer s) {
		s.routeLoggedIn("/ws/products/manage_info_group_buy", req -> {
			Product p = owned(req, "item_id");
			return p == null ? notFound() : new Answer().set("item", String.join(Records.VALUE_SP, Records.blanks(new String[] {
					String.valueOf(p.id), Store.enc(p.get("special_constraints")), p.get("special_reason"), p.get("special_price"),
					p.get("special_deliver_fee"), p.get("special_time"), Store.enc(p.get("special_note")) })));
		});
		s.routeLoggedIn("/ws/products/save_product_group_buy", req -> {
			Product p = owned(req, "pro_id");
			if (p == null) {
				return notFound();
			}
			String wrong = wrongSettings(req);
			if (wrong != null) {
				return fail(wrong);
			}
			p.f.put("special", GROUP_BUY);
			p.f.put("special_price", req.get("price"));
			p.f.put("special_deliver_fee", req.get("deliver_fee"));
			p.f.put("special_reason", req.get("reason"));
			p.f.put("special_time", req.get("time"));
			p.f.put("special_constraints", req.get("special_constraints"));
			p.f.put("special_note", req.get("note"));
			return new Answer().set("pro_id", p.id);
		});
	}

	/** What the farmer's group-buy settings get wrong, as EditProductGroupBuyActivity checks them before sending. */
	private static String wrongSettings(Req req) {
		if (minGroups(req.get("special_constraints")) <= 0) {
			return "请正确填写最少拼团人数";
		}
		if (Records.parsePrice(req.get("price")) <= 0) {
			return "请正确填写拼团价格";
		}
		if (!req.get("deliver_fee").matches("\\d+")) {
			return "请正确填写运费";
		}
		if (req.get("reason").isEmpty()) {
			return "请选择拼团原因";
		}
		Matcher privileges = PRIVILEGES.matcher(req.get("special_constraints"));
		for (String pr : privileges.find() && !privileges.group(1).isEmpty() ? privileges.group(1).split(",") : new String[0]) {
			if (!PRIVILEGE.matcher(pr).matches()) {
				return "优惠信息有误";
			}
		}
		for (String t : req.get("time").isEmpty() ? new String[0] : req.get("time").split(",")) {
			Date[] w = window(t);
			if (w == null) {
				return "拼团时间有误";
			}
			if (w[1].before(w[0])) {
				return "拼团结束日期不能早于开始日期";
			}
		}
		return req.get("note").length() > 500 ? "拼团描述最多可输入500 字符" : null;
	}

	/** The fewest people of a group (SCMG of the constraints), 0 when not set. */
	static int minGroups(String constraints) {
		Matcher m = MIN_GROUPS.matcher(constraints);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	/** A time window "yyyy/MM/dd-yyyy/MM/dd" as its first and last day, or null. */
	static Date[] window(String t) {
		Matcher m = TIME.matcher(t.trim());
		if (!m.matches()) {
			return null;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
			f.setLenient(false);
			return new Date[] { f.parse(m.group(1)), f.parse(m.group(2)) };
		} catch (ParseException e) {
			return null;
		}
	}

	private Product owned(Req req, String param) {
		Product p = st.products.get(req.num(param));
		return p == null || p.ownerId != req.user.id ? null : p;
	}

	private static Answer notFound() {
		return fail("没有找到该产品").set("404", "没有找到该产品");
	}

	private static Answer fail(String message) {
		return Answer.fail(message).set("500", message);
	}
}
