/*
 * Part of the stand-in web service (see StubServer): the product lists and pages that everybody sees (the home screen
 * first), search, wishes, sharing, flagging, favourite photos and the mid-autumn gift boxes.
 * The stand-in sends no mail: a product mailed through /ws/mail_product is kept in Held.mails.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;
import stubserver.Store.Product;
import stubserver.Store.User;

public class ProductRoutes {
	static final int HOME_COUNT = 6;
	static final int SIMILAR_COUNT = 4;
	/** The lists ProductsListActivity shows (list_id): the home screen's lists, whole. */
	static final Map<String, String> LISTS = new LinkedHashMap<>();
	static {
		LISTS.put("wholesale", "低价甩卖");
		LISTS.put("popular", "热门产品");
		LISTS.put("freebie", "免费赠送");
	}
	/** The mid-autumn gift boxes are the published products whose title says so. */
	static final String GIFT_BOX = "礼盒";

	/** What only this area keeps for the server's run. */
	public static class Held {
		/** Shares (AddSharedProductWS): user id and product id. */
		public final List<long[]> shares = new ArrayList<>();
		/** Products mailed (ShareProductByEmailWS): product id, sender, to, cc, title, text. */
		public final List<String[]> mails = new ArrayList<>();
		/** Flags (FlagWS): item type, item id, reason. */
		public final List<String[]> flags = new ArrayList<>();
		/** Favourite photos (FavPhotoWS) by user id. */
		public final Map<Long, Set<String>> favPhotos = new HashMap<>();
	}

	static void register(StubServer s) {
		Store st = s.store;
		Held held = new Held();
		s.areas.put(Held.class, held);
		s.route("/ws/ralravel/v2products", req -> new Answer()
				.set("browsed_items", Records.products(st, Records.browsed(st, req.get("browsed_items")), req.user))
				.set("top_wholesale_items", Records.products(st, Records.top(st, "wholesale", HOME_COUNT), req.user))
				.set("top_popular_items", Records.products(st, Records.top(st, "popular", HOME_COUNT), req.user))
				.set("top_freebie_items", Records.products(st, Records.top(st, "freebie", HOME_COUNT), req.user))
				.set("lv", st.setting("lv")).set("wb_api", st.setting("wb_api")).set("wx_api", st.setting("wx_api")));
		s.route("/ws/products/list", req -> {
			String title = LISTS.get(req.get("list_id"));
			if (title == null) {
				return new Answer();
			}
			return new Answer().set("list_header", req.get("list_id") + Records.VALUE_SP + Store.enc(title))
					.set("list_info", Records.products(st, Records.top(st, req.get("list_id"), Integer.MAX_VALUE), req.user));
		});
		s.route("/ws/products/search", req -> {
			List<Product> found = search(st, req);
			return new Answer().set("rc", found.size()).set("facet_cities", cityFacets(st, found))
					.set("rl", Records.products(st, Records.page(found, req.num("s"), req.num("l")), req.user,
							GroupBuyRoutes.GROUP_BUY.equals(req.get("special"))));
		});
		s.route("/ws/products/item", req -> {
			Product p = st.products.get(req.num("pro_id"));
			if (p == null || !p.published && (req.user == null || req.user.id != p.ownerId)) {
				return fail("该产品不存在或已下架").set("404", "该产品不存在或已下架");
			}
			p.views++;
			List<Product> similar = Records.published(st);
			similar.removeIf(o -> o.id == p.id || !o.get("type_id").equals(p.get("type_id")));
			similar.sort(Comparator.comparingLong((Product o) -> o.id).reversed());
			StringBuilder sims = new StringBuilder();
			for (Product o : Records.page(similar, 0, SIMILAR_COUNT)) {
				sims.append(sims.length() == 0 ? "" : Records.OBJECT_SP).append(Records.productPage(st, o));
			}
			return new Answer().set("pro_info", Records.productPage(st, p))
					.set("pro_faved", req.user != null && req.user.productWishes.contains(p.id) ? 1 : 0)
					.set("pro_photos", p.get("photos")).set("desc_photos", p.get("desc_photos"))
					.set("pro_photo_thumb", p.get("photo")).set("similar_pros", sims)
					.set("unfinished_order", ((OrderRoutes) s.areas.get(OrderRoutes.class)).unfinished(req));
		});
		s.routeLoggedIn("/ws/products/wish", req -> {
			Product p = st.products.get(req.num("pro_id"));
			if (p == null || !p.published) {
				return fail("该产品不存在或已下架");
			}
			Set<Long> wishes = req.user.productWishes;
			boolean faved = !wishes.remove(p.id) && wishes.add(p.id);
			return new Answer().set("pro_id", p.id).set("faved", faved ? 1 : 0);
		});
		s.routeLoggedIn("/ws/products/my_wishes", req -> {
			List<Product> list = new ArrayList<>();
			for (Long id : req.user.productWishes) {
				Product p = st.products.get(id);
				if (p != null && p.published) {
					list.add(0, p);
				}
			}
			return new Answer().set("rc", list.size())
					.set("rl", Records.products(st, Records.page(list, req.num("s"), req.num("l")), req.user));
		});
		s.routeLoggedIn("/ws/asp", req -> {
			Product p = st.products.get(req.num("sid"));
			if (p == null) {
				return fail("该产品不存在");
			}
			held.shares.add(new long[] { req.user.id, p.id });
			return new Answer();
		});
		s.routeLoggedIn("/ws/mail_product", req -> {
			if (!st.products.containsKey(req.num("product_id"))) {
				return fail("该产品不存在");
			}
			if (req.get("title").isEmpty() || !emails(req.get("email_tos"), false) || !emails(req.get("ccs"), true)) {
				return fail("请填写正确的收件人和标题");
			}
			held.mails.add(new String[] { req.get("product_id"), req.user.name, req.get("email_tos"), req.get("ccs"),
					req.get("title"), req.get("detail") });
			return new Answer();
		});
		s.route("/ws/flag", req -> {
			String t = req.get("t");
			boolean found = "BIZ_PRODUCT".equals(t) ? st.products.containsKey(req.num("item_id"))
					: "BIZ_TOURISM".equals(t) && st.tours.containsKey(req.num("item_id"));
			if (!found) {
				return fail("举报的内容不存在").set("submit", "举报的内容不存在");
			}
			if (req.get("d").isEmpty()) {
				return fail("请输入举报理由").set("submit", "请输入举报理由");
			}
			held.flags.add(new String[] { t, req.get("item_id"), req.get("d") });
			return new Answer();
		});
		s.routeLoggedIn("/ws/fphoto", req -> {
			if (req.get("photo_url").isEmpty()) {
				return fail("没有找到该图片");
			}
			held.favPhotos.computeIfAbsent(req.user.id, k -> new LinkedHashSet<>()).add(req.get("photo_url"));
			return new Answer();
		});
		s.route("/ws/mid_autumn_day", req -> {
			List<Product> boxes = Records.published(st);
			boxes.removeIf(p -> !p.get("title").contains(GIFT_BOX));
			boxes.sort(Comparator.comparingLong((Product p) -> p.id).reversed());
			return new Answer().set("rl", Store.enc(giftBoxes(st, Records.page(boxes, req.num("s"), req.num("l")), req.user)));
		});
	}

	/** The published products that match the search's keyword, type, city, price range ("min-max") and kind (special), sorted. */
	static List<Product> search(Store st, Req req) {
		String key = req.get("keyword").toLowerCase();
		String[] price = req.get("price").split("-", -1);
		double min = price.length > 0 && !price[0].isBlank() ? Records.parsePrice(price[0]) : 0;
		double max = price.length > 1 && !price[1].isBlank() ? Records.parsePrice(price[1]) : Double.MAX_VALUE;
		List<Product> list = Records.published(st);
		list.removeIf(p -> !(p.get("title") + " " + p.get("summary")).toLowerCase().contains(key)
				|| !matches(req, "type_id", p) || !matches(req, "city_id", p) || !matches(req, "special", p)
				|| Records.parsePrice(p.get("price")) < min || Records.parsePrice(p.get("price")) > max);
		list.sort(Comparator.comparingLong((Product p) -> p.id).reversed());
		String sort = req.get("sort");
		if ("price_asc".equals(sort)) {
			list.sort(Comparator.comparingDouble((Product p) -> Records.parsePrice(p.get("price"))));
		} else if ("price_desc".equals(sort)) {
			list.sort(Comparator.comparingDouble((Product p) -> Records.parsePrice(p.get("price"))).reversed());
		} else if ("viewcount_desc".equals(sort)) {
			list.sort(Comparator.comparingInt((Product p) -> p.views).reversed());
		} else if ("rating_desc".equals(sort)) {
			list.sort(Comparator.comparingInt((Product p) -> p.reviews.size()).reversed());
		} else if ("hotcount_desc".equals(sort)) {
			list.sort(Comparator.comparingInt((Product p) -> Records.wishCount(st, p)).reversed());
		}
		return list;
	}

	/** The cities of the products found, the most frequent first (GroupBuySearchActivity's facet_cities): id, name, count. */
	static String cityFacets(Store st, List<Product> found) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Product p : found) {
			if (!st.refName("city", p.get("city_id")).isEmpty()) {
				counts.merge(p.get("city_id"), 1, Integer::sum);
			}
		}
		return counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
				.map(e -> e.getKey() + Records.VALUE_SP + Store.enc(st.refName("city", e.getKey())) + Records.VALUE_SP + e.getValue())
				.collect(Collectors.joining(Records.OBJECT_SP));
	}

	private static boolean matches(Req req, String key, Product p) {
		return req.get(key).isEmpty() || req.get(key).equals(p.get(key));
	}

	/** Addresses joined by "," or ";", each an email; none at all only where optional. */
	private static boolean emails(String list, boolean optional) {
		if (list.isBlank()) {
			return optional;
		}
		for (String e : list.split("[,;]")) {
			if (!AccountRoutes.EMAIL.matcher(e.trim()).find()) {
				return false;
			}
		}
		return true;
	}

	/** The gift boxes as JsonProductListItemAdapter reads them: items_count and item_0.. objects. */
	private static String giftBoxes(Store st, List<Product> boxes, User viewer) {
		StringBuilder sb = new StringBuilder("{\"items_count\":\"").append(boxes.size()).append('"');
		for (int i = 0; i < boxes.size(); i++) {
			Product p = boxes.get(i);
			User owner = st.userById(p.ownerId);
			Map<String, String> item = new LinkedHashMap<>();
			item.put("id", String.valueOf(p.id));
			item.put("name", p.get("title"));
			item.put("photo", p.get("photo"));
			item.put("price", p.get("price"));
			item.put("unit", p.get("unit"));
			item.put("type", st.refName("type", p.get("type_id")));
			item.put("reviews_count", String.valueOf(p.reviews.size()));
			item.put("city_name", st.refName("city", p.get("city_id")));
			item.put("adder_id", String.valueOf(p.ownerId));
			item.put("adder_photo", owner == null ? "" : owner.photo);
			item.put("faved", String.valueOf(viewer != null && viewer.productWishes.contains(p.id)));
			sb.append(",\"item_").append(i).append("\":").append(StubServer.json(item));
		}
		return sb.append('}').toString();
	}

	private static Answer fail(String message) {
		return Answer.fail(message).set("500", message);
	}
}
