/*
 * Part of the stand-in web service (see StubServer): tours: the farmer's side and the public side.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;
import stubserver.Store.Ref;
import stubserver.Store.Tour;

class TourismRoutes {
	static final int HOME_COUNT = 6;

	private final Store st;
	/** What a tour holds besides its fields: activity prices by type id, properties by code, article links. */
	private final Map<Long, Map<String, List<Map<String, String>>>> prices = new HashMap<>();
	private final Map<Long, Map<String, String>> properties = new HashMap<>();
	private final Map<Long, List<String>> links = new HashMap<>();

	private TourismRoutes(Store st) {
		this.st = st;
	}

	static void register(StubServer s) {
		TourismRoutes r = new TourismRoutes(s.store);
		r.farmer(s);
		r.open(s);
	}

	/** The farmer's side: my tours, creating, importing, editing, publishing and removing a tour. */
	private void farmer(StubServer s) {
		s.routeLoggedIn("/ws/tourism/lst_my_tourism", req -> {
			List<Tour> mine = st.tours.values().stream().filter(t -> t.ownerId == req.user.id)
					.sorted(Comparator.comparingLong((Tour t) -> t.id).reversed()).collect(Collectors.toList());
			return new Answer().set("rc", mine.size()).set("rl", TourismRecords.page(mine, req.num("s"), req.num("l"))
					.stream().map(TourismRecords::managed).collect(Collectors.joining(Records.OBJECT_SP)));
		});
		s.routeLoggedIn("/ws/tourism/create", req -> {
			if (st.ref("city", req.num("city_id")) == null) {
				return Answer.fail("城市无效").set("500", "城市无效");
			}
			Tour t = newTour(req, "group_id", "type_id", "city_id");
			return new Answer().set("item_id", t.id);
		});
		s.routeLoggedIn("/ws/tourism/import", req -> {
			if (req.get("article_link").isEmpty() || st.ref("city", req.num("city_id")) == null) {
				return Answer.fail("请填写文章链接和城市").set("500", "请填写文章链接和城市");
			}
			Tour t = newTour(req, "group_id", "type_id", "city_id", "title", "article_link");
			links.get(t.id).add(req.get("article_link"));
			return new Answer().set("item_id", t.id);
		});
		s.routeLoggedIn("/ws/tourism/manage_tourism", req -> mine(req, "item_id", t -> new Answer()
				.set("item", TourismRecords.manage(st, t)).set("pro_photos", t.get("photos"))));
		s.routeLoggedIn("/ws/tourism/save_tourism_type", req -> mine(req, "item_id", t -> save(t, req, "type_id")));
		s.routeLoggedIn("/ws/tourism/save_tourism_title", req -> mine(req, "pro_id", t -> save(t, req, "title")));
		s.routeLoggedIn("/ws/tourism/save_tourism_summary", req -> mine(req, "pro_id", t -> save(t, req, "summary")));
		s.routeLoggedIn("/ws/tourism/save_tourism_detail", req -> mine(req, "pro_id", t -> {
			t.f.put(req.get("detail_code"), req.get("detail"));
			return new Answer();
		}));
		s.routeLoggedIn("/ws/tourism/manage_details", req -> mine(req, "item_id", t -> new Answer()
				.set("details", String.join(Records.VALUE_SP, Records.blanks(new String[] { String.valueOf(t.id),
						Store.enc(t.get("AP")), Store.enc(t.get("AC")) })))));
		s.routeLoggedIn("/ws/tourism/save_tourism_location", req -> mine(req, "pro_id", t -> {
			if (st.ref("city", req.num("city_id")) == null) {
				return Answer.fail("城市无效").set("500", "城市无效");
			}
			return save(t, req, "city_id", "county_id", "address1", "address2", "zip");
		}));
		s.routeLoggedIn("/ws/tourism/manage_activity_prices", req -> mine(req, "item_id", t -> new Answer()
				.set("type_id", t.get("type_id")).set("prices", TourismRecords.encPrices(t))));
		s.routeLoggedIn("/ws/tourism/_manage_activity_price", req -> mine(req, "item_id", t -> new Answer()
				.set("price", "{" + TourismRecords.quote(req.get("type_id")) + ":"
						+ TourismRecords.priceArray(pricesOf(t, req.get("type_id"))) + "}")
				.set("pro_units", units())));
		s.routeLoggedIn("/ws/tourism/save_activity_prices", req -> mine(req, "pro_id", t -> {
			Map<String, String> p = TourismRecords.members(req.get("prices"));
			if (st.ref("tunit", (long) Records.parsePrice(p.getOrDefault("code", "-1"))) == null
					|| Records.parsePrice(p.getOrDefault("price", "")) <= 0) {
				return Answer.fail("价格无效").set("500", "价格无效");
			}
			List<Map<String, String>> list = pricesOf(t, p.get("type_id"));
			Map<String, String> price = new LinkedHashMap<>();
			for (String k : new String[] { "code", "price", "desc" }) {
				price.put(k, p.getOrDefault(k, ""));
			}
			int replaced = indexOf(list, TourismRecords.members(req.get("price_rep")));
			if (replaced >= 0) {
				list.set(replaced, price);
			} else {
				list.add(price);
			}
			return pricesChanged(t);
		}));
		s.routeLoggedIn("/ws/tourism/adel_tourism_activity_price", req -> mine(req, "pro_id", t -> {
			Map<String, String> p = TourismRecords.members(req.get("price"));
			for (List<Map<String, String>> list : prices.get(t.id).values()) {
				int i = indexOf(list, p);
				if (i >= 0) {
					list.remove(i);
					return pricesChanged(t).set("price", req.get("price"));
				}
			}
			return Answer.fail("没有找到该价格").set("500", "没有找到该价格");
		}));
		s.routeLoggedIn("/ws/tourism/_lst_properties", req -> new Answer().set("properties", st.refs.stream()
				.filter(r -> r.kind.equals("tprop")).map(r -> Store.enc(r.name) + Records.VALUE_SP + r.id)
				.collect(Collectors.joining(Records.OBJECT_SP))));
		s.routeLoggedIn("/ws/tourism/manage_properties", req -> mine(req, "item_id", t -> new Answer()
				.set("properties", properties.get(t.id).entrySet().stream().map(e -> String.join(Records.VALUE_SP,
						Records.blanks(new String[] { e.getKey(), Store.enc(propertyName(e.getKey())), Store.enc(e.getValue()) })))
						.collect(Collectors.joining(Records.OBJECT_SP)))));
		s.routeLoggedIn("/ws/tourism/save_tourism_property", req -> mine(req, "pro_id", t -> {
			String code = req.get("property_code");
			if (code.isEmpty() || req.get("property").isEmpty()) {
				return Answer.fail("请填写属性").set("500", "请填写属性");
			}
			properties.get(t.id).put(code, req.get("property"));
			return new Answer().set("id", code).set("key", propertyName(code)).set("value", req.get("property"));
		}));
		s.routeLoggedIn("/ws/tourism/del_tourism_property", req -> mine(req, "pro_id", t -> {
			properties.get(t.id).remove(req.get("property_code"));
			return new Answer().set("id", req.get("property_code"));
		}));
		s.routeLoggedIn("/ws/tourism/manage_links", req -> mine(req, "item_id", t -> new Answer()
				.set("outer_links", links.get(t.id).stream().map(Store::enc).collect(Collectors.joining(Records.OBJECT_SP)))));
		s.routeLoggedIn("/ws/tourism/save_tourism_link", req -> mine(req, "pro_id", t -> {
			String link = req.get("link_url");
			if (link.isEmpty()) {
				return Answer.fail("请填写文章链接").set("500", "请填写文章链接");
			}
			if (!links.get(t.id).contains(link)) {
				links.get(t.id).add(link);
			}
			return new Answer();
		}));
		s.routeLoggedIn("/ws/tourism/del_tourism_link", req -> mine(req, "pro_id", t -> {
			links.get(t.id).remove(req.get("outer_link"));
			return new Answer().set("outer_link", req.get("outer_link"));
		}));
		s.routeLoggedIn("/ws/tourism/manage_photos", req -> mine(req, "item_id", t -> new Answer().set("pro_photos", t.get("photos"))));
		s.routeLoggedIn("/ws/tourism/upl_photos", req -> mine(req, "pro_id", t -> {
			if (req.files.isEmpty()) {
				return Answer.fail("请选择照片").set("500", "请选择照片");
			}
			List<String> photos = new ArrayList<>();
			if (!t.get("photos").isEmpty()) {
				photos.add(t.get("photos"));
			}
			List<String> added = new ArrayList<>();
			for (byte[] photo : req.files.values()) {
				String path = "tourism/" + t.id + "/" + st.newId() + ".jpg";
				st.files.put(path, photo);
				photos.add(path);
				added.add(Store.enc(path));
			}
			t.f.put("photos", String.join(",", photos));
			// MessageHelper takes the answer's second key as the result: the new paths
			return new Answer().set(String.join(Records.OBJECT_SP, added), "");
		}));
		s.routeLoggedIn("/ws/tourism/publish_tourism", req -> mine(req, "item_id", t -> {
			if (t.get("title").isEmpty() || t.get("summary").isEmpty() || t.get("prices").isEmpty() || t.get("photos").isEmpty()
					|| t.get("address1").isEmpty() || t.get("zip").isEmpty()) {
				return Answer.fail("请先完成所有步骤").set("500", "请先完成所有步骤");
			}
			t.published = true;
			return new Answer();
		}));
		s.routeLoggedIn("/ws/tourism/_del_tourism", req -> mine(req, "item_id", t -> {
			st.tours.remove(t.id);
			return new Answer();
		}));
	}

	/** The public side: the tourism home, lists, search, the tour page and wishes. */
	private void open(StubServer s) {
		s.route("/ws/ralravel/tourism", req -> {
			List<Tour> all = TourismRecords.published(st);
			List<Tour> popular = new ArrayList<>(all);
			popular.sort(Comparator.comparingInt((Tour t) -> t.views).reversed());
			List<Tour> browsed = new ArrayList<>();
			for (String id : req.get("browsed_items").split(",")) {
				all.stream().filter(t -> String.valueOf(t.id).equals(id.trim())).forEach(browsed::add);
			}
			Answer a = new Answer().set("browsed_items", TourismRecords.tours(st, browsed, req.user))
					.set("top_popular_items", TourismRecords.tours(st, TourismRecords.page(popular, 0, HOME_COUNT), req.user))
					.set("top_group_buy_items", TourismRecords.tours(st, TourismRecords.page(all.stream()
							.filter(t -> "2".equals(t.get("group_id"))).collect(Collectors.toList()), 0, HOME_COUNT), req.user))
					.set("lists_list", st.refs.stream().filter(r -> r.kind.equals("tlist")).map(r -> {
						List<Tour> in = inList(r);
						return String.join(Records.VALUE_SP, Records.blanks(new String[] { String.valueOf(r.id), Store.enc(r.name),
								in.isEmpty() ? "" : TourismRecords.photo(in.get(0)), String.valueOf(in.size()) }));
					}).collect(Collectors.joining(Records.OBJECT_SP)))
					.set("popular_cities", cities(all).stream().map(c -> String.join(Records.VALUE_SP, Records.blanks(new String[] {
							c.get(0).get("city_id"), Store.enc(st.refName("city", c.get(0).get("city_id"))), TourismRecords.photo(c.get(0)) })))
							.collect(Collectors.joining(Records.OBJECT_SP)))
					.set("lv", st.setting("lv")).set("wb_api", st.setting("wb_api")).set("wx_api", st.setting("wx_api"));
			for (String type : req.get("stories_t").split(",")) {
				if (type.startsWith("s")) {
					long kind = (long) Records.parsePrice(type.substring(1));
					a.set(type, st.refs.stream().filter(r -> r.kind.equals("story") && r.parent == kind)
							.map(r -> r.id + Records.VALUE_SP + Store.enc(r.name) + Records.VALUE_SP + " ")
							.collect(Collectors.joining(Records.OBJECT_SP)));
				}
			}
			return a;
		});
		s.route("/ws/tourism/llist", req -> {
			Ref list = st.ref("tlist", req.num("list_id"));
			if (list == null) {
				return Answer.fail("没有找到该列表").set("404", "没有找到该列表");
			}
			return new Answer().set("list_header", list.id + Records.VALUE_SP + Store.enc(list.name))
					.set("list_info", TourismRecords.tours(st, inList(list), req.user));
		});
		s.route("/ws/tourism/search", req -> {
			String key = req.get("keyword");
			List<Tour> found = TourismRecords.published(st).stream()
					.filter(t -> key.isEmpty() || t.get("title").contains(key) || t.get("summary").contains(key))
					.filter(t -> req.get("group_id").isEmpty() || req.get("group_id").equals(t.get("group_id")))
					.filter(t -> req.get("type_id").isEmpty() || TourismRecords.typeIds(t).contains(req.get("type_id")))
					.collect(Collectors.toList());
			String facets = cities(found).stream().map(c -> c.get(0).get("city_id") + Records.VALUE_SP
					+ Store.enc(st.refName("city", c.get(0).get("city_id")))).collect(Collectors.joining(Records.OBJECT_SP));
			found.removeIf(t -> !req.get("city_id").isEmpty() && !req.get("city_id").equals(t.get("city_id")));
			return new Answer().set("facet_cities", facets).set("rc", found.size())
					.set("rl", TourismRecords.tours(st, TourismRecords.page(found, req.num("s"), req.num("l")), req.user));
		});
		s.route("/ws/tourism/item", req -> {
			Tour t = st.tours.get(req.num("pro_id"));
			boolean owner = t != null && req.user != null && req.user.id == t.ownerId;
			if (t == null || !(t.published || owner)) {
				return Answer.fail("该旅游项目不存在或已下架").set("404", "该旅游项目不存在或已下架");
			}
			if (!owner) {
				t.views++;
			}
			List<Tour> similar = TourismRecords.published(st).stream().filter(o -> o.id != t.id && (o.get("city_id").equals(t.get("city_id"))
					|| TourismRecords.typeIds(o).stream().anyMatch(TourismRecords.typeIds(t)::contains))).limit(4).collect(Collectors.toList());
			return new Answer().set("pro_info", TourismRecords.item(st, t, links.get(t.id))).set("pro_units", units())
					.set("pro_faved", req.user != null && req.user.tourWishes.contains(t.id) ? 1 : 0)
					.set("pro_photos", t.get("photos")).set("pro_photo_thumb", TourismRecords.photo(t))
					.set("similar_pros", similar.stream().map(TourismRecords::similar).collect(Collectors.joining(Records.OBJECT_SP)));
		});
		s.routeLoggedIn("/ws/tourism/wish", req -> {
			Tour t = st.tours.get(req.num("pro_id"));
			if (t == null || !t.published) {
				return Answer.fail("该旅游项目不存在或已下架").set("500", "该旅游项目不存在或已下架");
			}
			boolean faved = req.user.tourWishes.remove(t.id) ? false : req.user.tourWishes.add(t.id);
			return new Answer().set("pro_id", t.id).set("faved", faved ? 1 : 0);
		});
		s.routeLoggedIn("/ws/tourism/my_wishes", req -> {
			List<Tour> wished = new ArrayList<>();
			for (long id : req.user.tourWishes) {
				Tour t = st.tours.get(id);
				if (t != null && t.published) {
					wished.add(0, t);
				}
			}
			return new Answer().set("rc", wished.size())
					.set("rl", TourismRecords.tours(st, TourismRecords.page(wished, req.num("s"), req.num("l")), req.user));
		});
	}

	private Tour newTour(Req req, String... keys) {
		Tour t = new Tour();
		t.id = st.newId();
		t.ownerId = req.user.id;
		for (String k : keys) {
			t.f.put(k, req.get(k));
		}
		st.tours.put(t.id, t);
		prices.put(t.id, new LinkedHashMap<>());
		properties.put(t.id, new LinkedHashMap<>());
		links.put(t.id, new ArrayList<>());
		return t;
	}

	/** Runs the action on the logged-in farmer's own tour named by the id parameter; fails as not found otherwise. */
	private Answer mine(Req req, String idParam, Function<Tour, Answer> action) {
		Tour t = st.tours.get(req.num(idParam));
		if (t == null || t.ownerId != req.user.id) {
			return Answer.fail("没有找到该旅游项目").set("404", "没有找到该旅游项目");
		}
		return action.apply(t);
	}

	private static Answer save(Tour t, Req req, String... keys) {
		for (String k : keys) {
			t.f.put(k, req.get(k));
		}
		return new Answer().set("pro_id", t.id);
	}

	private List<Map<String, String>> pricesOf(Tour t, String typeId) {
		return prices.get(t.id).computeIfAbsent(typeId == null ? "" : typeId, k -> new ArrayList<>());
	}

	/** Keeps the tour's "prices" field (the JSON the app reads) in step with its price lists. */
	private Answer pricesChanged(Tour t) {
		t.f.put("prices", TourismRecords.pricesJson(prices.get(t.id)));
		return new Answer().set("pro_id", t.id);
	}

	private static int indexOf(List<Map<String, String>> list, Map<String, String> p) {
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> q = list.get(i);
			if (q.get("code").equals(p.get("code")) && q.get("price").equals(p.get("price")) && q.get("desc").equals(p.get("desc"))) {
				return i;
			}
		}
		return -1;
	}

	private String units() {
		return "{" + st.refs.stream().filter(r -> r.kind.equals("tunit"))
				.map(r -> TourismRecords.quote(String.valueOf(r.id)) + ":" + TourismRecords.quote(r.name)).collect(Collectors.joining(",")) + "}";
	}

	private String propertyName(String code) {
		String name = st.refName("tprop", code);
		return name.isEmpty() ? code : name;
	}

	/** The published tours of a list: those of the activity type the list gathers. */
	private List<Tour> inList(Ref list) {
		return TourismRecords.published(st).stream().filter(t -> TourismRecords.typeIds(t).contains(String.valueOf(list.parent)))
				.collect(Collectors.toList());
	}

	/** The published tours grouped by city, the city with most tours first. */
	private static List<List<Tour>> cities(List<Tour> tours) {
		Map<String, List<Tour>> byCity = new LinkedHashMap<>();
		for (Tour t : tours) {
			byCity.computeIfAbsent(t.get("city_id"), k -> new ArrayList<>()).add(t);
		}
		List<List<Tour>> list = new ArrayList<>(byCity.values());
		list.sort(Comparator.comparingInt((List<Tour> c) -> c.size()).reversed());
		return list;
	}
}
