/*
 * Part of the stand-in web service (see StubServer): the farmer's products: creating, editing, publishing, removing;
 * their photos; the farmer's list of them; and the places (provinces, cities, counties) every address picker reads.
 * A product's fields sit in Product.f under the names of the app's parameters that set them: group_id, type_id,
 * city_id, county_id, address1, address2, zip, title, summary, price, unit (the unit's name), sale_type,
 * prepay_percent, detail_AP and detail_AC (detail by detail_code), photos (paths joined by ","), photo (the first),
 * links (URL-encoded links joined by ","), properties (records code<@>name<@>value, name and value URL-encoded, joined by ",").
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;
import stubserver.Store.Product;
import stubserver.Store.Ref;
import stubserver.Store.User;

/**
 * Every route below gets the store from the server, and each change or read of one product goes
 * through owned, so a person only ever reaches their own products.
 */
class FarmerProductRoutes {
	/** The app's code for a price unit the farmer writes in (LesConst.UNIT_CODE_OTHERS). */
	static final String UNIT_OTHERS = "UO";
	/**
	 * The fields of a product's location, copied from the request both when the product is created
	 * and by save_product_location, so the two routes always set the same set of keys.
	 */
	static final String[] LOCATION = { "city_id", "county_id", "address1", "address2", "zip" };

	static void register(StubServer s) {
		Store st = s.store;
		// A parent of -1 makes places skip the parent filter, so every province is listed.
		s.route("/ws/g_provinces", req -> new Answer().set("provinces", places(st, "province", -1)));
		s.route("/ws/g_cities", req -> new Answer().set("cities", places(st, "city", req.num("prov_id"))));
		s.route("/ws/g_counties", req -> new Answer().set("counties", places(st, "county", req.num("city_id"))));
		s.routeLoggedIn("/ws/products/create", req -> {
			// Only the city is checked against the reference data; county_id and the address
			// fields are stored as sent.
			if (st.ref("city", req.num("city_id")) == null) {
				return fail("城市无效");
			}
			Product p = new Product();
			p.id = st.newId();
			p.ownerId = req.user.id;
			p.f.put("group_id", req.get("group_id"));
			p.f.put("type_id", req.get("type_id"));
			for (String k : LOCATION) {
				p.f.put(k, req.get(k));
			}
			st.products.put(p.id, p);
			return new Answer().set("item_id", p.id);
		});
		// The same city check as create runs before saveProduct copies all the LOCATION keys, so a
		// bad city changes none of them.
		s.routeLoggedIn("/ws/products/save_product_location", req -> st.ref("city", req.num("city_id")) == null
				? fail("城市无效") : saveProduct(st, req, LOCATION));
		s.routeLoggedIn("/ws/products/save_product_title", req -> saveProduct(st, req, "title"));
		s.routeLoggedIn("/ws/products/save_product_summary", req -> saveProduct(st, req, "summary"));
		s.routeLoggedIn("/ws/products/save_product_price", req -> {
			Product p = owned(st, req, "pro_id");
			if (p == null) {
				return notFound();
			}
			p.f.put("price", req.get("price"));
			// The unit is kept by name: a code found among the "unit" references becomes its name,
			// and anything else (text the farmer wrote in) is kept as it is.
			p.f.put("unit", refName(st, "unit", req.get("unit")));
			return new Answer().set("pro_id", p.id);
		});
		// The reference units come first, then the "other" choice with UNIT_OTHERS as its code.
		s.route("/ws/products/lst_price_units", req -> new Answer().set("units",
				choices(st, "unit") + Records.OBJECT_SP + Store.enc("其他") + Records.VALUE_SP + UNIT_OTHERS));
		s.routeLoggedIn("/ws/products/save_sale_type", req -> {
			Product p = owned(st, req, "item_id");
			if (p == null) {
				return notFound();
			}
			p.f.put("sale_type", req.get("sale_type"));
			p.f.put("prepay_percent", req.get("prepay_percent"));
			return new Answer().set("item_id", p.id);
		});
		s.routeLoggedIn("/ws/products/_save_product_detail", req -> {
			Product p = owned(st, req, "pro_id");
			if (p == null) {
				return notFound();
			}
			// The key is built from whatever detail_code is sent, but manage_details only reads
			// detail_AP and detail_AC, so other codes are stored and never shown.
			p.f.put("detail_" + req.get("detail_code"), req.get("detail"));
			return new Answer().set("pro_id", p.id);
		});
		s.routeLoggedIn("/ws/products/manage_details", req -> {
			Product p = owned(st, req, "item_id");
			return p == null ? notFound() : new Answer().set("details", String.join(Records.VALUE_SP,
					Records.blanks(new String[] { String.valueOf(p.id), Store.enc(p.get("detail_AP")), Store.enc(p.get("detail_AC")) })));
		});
		s.route("/ws/products/_lst_properties", req -> new Answer().set("properties", choices(st, "property")));
		s.routeLoggedIn("/ws/products/manage_properties", req -> {
			Product p = owned(st, req, "item_id");
			return p == null ? notFound() : new Answer().set("properties", p.get("properties"));
		});
		s.routeLoggedIn("/ws/products/save_product_property", req -> {
			Product p = owned(st, req, "pro_id");
			String code = req.get("property_code");
			if (p == null) {
				return notFound();
			}
			// The product is looked up before the fields are checked, so an unknown product
			// answers not found even when the fields are empty.
			if (code.isEmpty() || req.get("property").isEmpty()) {
				return fail("请填写属性和内容");
			}
			String name = refName(st, "property", code);
			Map<String, String> props = properties(p);
			// Each record is stored as the code mapped to the encoded name and value; putting a
			// code that is already there replaces its record in place, because a LinkedHashMap
			// keeps a key's first position.
			props.put(code, Store.enc(name) + Records.VALUE_SP + Store.enc(req.get("property")));
			setProperties(p, props);
			return new Answer().set("id", code).set("key", name).set("value", req.get("property"));
		});
		s.routeLoggedIn("/ws/products/del_product_property", req -> {
			Product p = owned(st, req, "pro_id");
			Map<String, String> props = p == null ? null : properties(p);
			// remove gives null when the code is not among the properties, so deleting an unknown
			// code answers not found, the same as a missing product.
			if (props == null || props.remove(req.get("property_code")) == null) {
				return notFound();
			}
			setProperties(p, props);
			return new Answer().set("id", req.get("property_code"));
		});
		s.routeLoggedIn("/ws/products/manage_links", req -> {
			Product p = owned(st, req, "item_id");
			return p == null ? notFound() : new Answer().set("outer_links", p.get("links"));
		});
		s.routeLoggedIn("/ws/products/save_product_link", req -> {
			Product p = owned(st, req, "pro_id");
			if (p == null) {
				return notFound();
			}
			// startsWith("http") lets both http and https links through and refuses any other
			// text.
			if (!req.get("link_url").startsWith("http")) {
				return fail("链接无效");
			}
			List<String> links = links(p);
			// Links are compared in their encoded form, so saving the same URL twice keeps one
			// copy and still answers success.
			if (!links.contains(Store.enc(req.get("link_url")))) {
				links.add(Store.enc(req.get("link_url")));
			}
			p.f.put("links", String.join(Records.OBJECT_SP, links));
			return new Answer().set("pro_id", p.id);
		});
		s.routeLoggedIn("/ws/products/del_product_link", req -> {
			Product p = owned(st, req, "pro_id");
			List<String> links = p == null ? new ArrayList<>() : links(p);
			// A missing product gives an empty list, so remove is false and the route returns
			// before p is used.
			if (!links.remove(Store.enc(req.get("outer_link")))) {
				return notFound();
			}
			p.f.put("links", String.join(Records.OBJECT_SP, links));
			return new Answer().set("outer_link", req.get("outer_link"));
		});
		s.routeLoggedIn("/ws/products/manage_photos", req -> {
			Product p = owned(st, req, "item_id");
			return p == null ? notFound() : new Answer().set("pro_photos", p.get("photos"));
		});
		s.routeLoggedIn("/ws/products/upl_photos", req -> upload(st, req));
		s.routeLoggedIn("/ws/products/manage_product", req -> {
			Product p = owned(st, req, "item_id");
			return p == null ? notFound() : new Answer().set("item", managed(st, p)).set("pro_photos", p.get("photos"));
		});
		s.routeLoggedIn("/ws/products/publish_product", req -> {
			Product p = owned(st, req, "item_id");
			if (p == null) {
				return notFound();
			}
			// Both title and price must be non-empty before publishing; no other field is checked.
			if (p.get("title").isEmpty() || p.get("price").isEmpty()) {
				return fail("请先填写产品的标题和价格");
			}
			p.published = true;
			return new Answer();
		});
		s.routeLoggedIn("/ws/products/_del_product", req -> {
			Product p = owned(st, req, "item_id");
			if (p == null) {
				return notFound();
			}
			// The product is also taken out of every person's productWishes, so no wish list keeps
			// an id that no longer exists.
			st.products.remove(p.id);
			for (User u : st.users.values()) {
				u.productWishes.remove(p.id);
			}
			return new Answer().set("item_id", p.id);
		});
		s.routeLoggedIn("/ws/my_products", req -> {
			List<Product> mine = new ArrayList<>();
			for (Product p : st.products.values()) {
				if (p.ownerId == req.user.id) {
					// Adding at index 0 lists the caller's products in the reverse of the store's
					// order.
					mine.add(0, p);
				}
			}
			// s is clamped to 0..size and l is raised to at least 1; for example, with 5 products,
			// s=4 and l=10 give from=4 and to=min(14,5)=5, so one record.
			int from = (int) Math.min(Math.max(req.num("s"), 0), mine.size());
			int to = (int) Math.min(from + Math.max(req.num("l"), 1), mine.size());
			return new Answer().set("rc", mine.size()).set("rl", mine.subList(from, to).stream()
					.map(p -> String.join(Records.VALUE_SP, Records.blanks(new String[] { String.valueOf(p.id),
							Store.enc(p.get("title")), p.get("photo"), Store.enc(st.refName("type", p.get("type_id"))),
							Store.enc(p.published ? "已发布" : "未发布") })))
					.collect(Collectors.joining(Records.OBJECT_SP)));
		});
	}

	/** The photos of upl_photos (files name0..nameN) kept under new paths; MessageHelper takes the text after
	 * "Success," up to the next ':' as the result, so the new paths (URL-encoded, joined by ",") are the second key. */
	private static Answer upload(Store st, Req req) {
		Product p = owned(st, req, "pro_id");
		if (p == null) {
			return notFound();
		}
		List<String> photos = new ArrayList<>();
		// Earlier photos are kept and the new ones go after them, so the list only grows.
		if (!p.get("photos").isEmpty()) {
			photos.addAll(List.of(p.get("photos").split(Records.OBJECT_SP)));
		}
		List<String> added = new ArrayList<>();
		// Each file gets its own path under the product's folder, made unique by a new store id,
		// with the extension chosen by isPng.
		for (byte[] data : req.files.values()) {
			String path = "upload/products/" + p.id + "/" + st.newId() + (isPng(data) ? ".png" : ".jpg");
			st.files.put(path, data);
			photos.add(path);
			added.add(Store.enc(path));
		}
		// The check comes after the loop, but the product's fields are only written after it, so
		// an upload with no files changes nothing.
		if (added.isEmpty()) {
			return fail("请选择图片");
		}
		p.f.put("photos", String.join(Records.OBJECT_SP, photos));
		// photo is always the first path in the whole list, so an existing first photo stays the
		// main one after more are added.
		p.f.put("photo", photos.get(0));
		return new Answer().set(String.join(Records.OBJECT_SP, added), "");
	}

	/** A product as CompleteProductActivity reads it. */
	private static String managed(Store st, Product p) {
		Ref city = st.ref("city", parse(p.get("city_id")));
		// Indexes 16 to 19 are never set here and are still null when the array goes to
		// Records.blanks.
		String[] f = new String[21];
		f[0] = String.valueOf(p.id);
		f[1] = Store.enc(p.get("title"));
		f[2] = Store.enc(p.get("summary"));
		f[3] = p.get("price");
		f[4] = Store.enc(p.get("unit"));
		// The code is found again from the stored name; a unit the farmer wrote in matches no
		// reference and gives UNIT_OTHERS.
		f[5] = p.get("unit").isEmpty() ? "" : Store.enc(unitCode(st, p.get("unit")));
		f[6] = p.get("group_id");
		f[7] = p.get("type_id");
		f[8] = p.get("sale_type");
		f[9] = p.get("prepay_percent");
		// The province is not stored; it is the parent of the product's city, and a city that is
		// not found gives an empty field.
		f[10] = city == null ? "" : String.valueOf(city.parent);
		f[11] = p.get("city_id");
		f[12] = p.get("county_id");
		f[13] = Store.enc(p.get("address1"));
		f[14] = Store.enc(p.get("address2"));
		f[15] = Store.enc(p.get("zip"));
		f[20] = p.published ? "1" : "0";
		return String.join(Records.VALUE_SP, Records.blanks(f));
	}

	/** The places of a kind under a parent (any parent when parent is -1), as id<@>name records. */
	private static String places(Store st, String kind, long parent) {
		// The records are id then name, the reverse of the name then code order that choices
		// writes.
		return refs(st, kind).stream().filter(r -> parent < 0 || r.parent == parent)
				.map(r -> r.id + Records.VALUE_SP + Store.enc(r.name)).collect(Collectors.joining(Records.OBJECT_SP));
	}

	/** The reference data of a kind as name<@>code records, as the app's pickers read them. */
	private static String choices(Store st, String kind) {
		return refs(st, kind).stream().map(r -> Store.enc(r.name) + Records.VALUE_SP + r.id).collect(Collectors.joining(Records.OBJECT_SP));
	}

	private static List<Ref> refs(Store st, String kind) {
		return st.refs.stream().filter(r -> r.kind.equals(kind)).collect(Collectors.toList());
	}

	/** The name of a reference code, or the text itself when the farmer wrote one in. */
	private static String refName(Store st, String kind, String code) {
		String name = st.refName(kind, code);
		// An empty name means the code matched no reference, so the text the farmer sent is used
		// as the name.
		return name.isEmpty() ? code : name;
	}

	private static String unitCode(Store st, String name) {
		for (Ref r : refs(st, "unit")) {
			if (r.name.equals(name)) {
				return String.valueOf(r.id);
			}
		}
		return UNIT_OTHERS;
	}

	/** The product's properties by code, in the order they were added. */
	private static Map<String, String> properties(Product p) {
		Map<String, String> props = new LinkedHashMap<>();
		for (String rec : p.get("properties").split(Records.OBJECT_SP)) {
			// sp > 0 skips a record with no separator or an empty code; with no properties the
			// split gives one empty record, which is skipped, so the map is empty.
			int sp = rec.indexOf(Records.VALUE_SP);
			if (sp > 0) {
				props.put(rec.substring(0, sp), rec.substring(sp + Records.VALUE_SP.length()));
			}
		}
		return props;
	}

	private static void setProperties(Product p, Map<String, String> props) {
		p.f.put("properties", props.entrySet().stream().map(e -> e.getKey() + Records.VALUE_SP + e.getValue())
				.collect(Collectors.joining(Records.OBJECT_SP)));
	}

	private static List<String> links(Product p) {
		List<String> links = new ArrayList<>();
		if (!p.get("links").isEmpty()) {
			links.addAll(List.of(p.get("links").split(Records.OBJECT_SP)));
		}
		return links;
	}

	private static boolean isPng(byte[] data) {
		// Bytes 1 to 3 spelling PNG is the start of the PNG signature; any other data, including
		// data of three bytes or fewer, is stored as .jpg.
		return data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
	}

	private static long parse(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			// A field that is not a number gives 0, which managed passes to st.ref as the city id.
			return 0;
		}
	}

	/** The caller's product that the parameter names, or null. */
	private static Product owned(Store st, Req req, String param) {
		Product p = st.products.get(req.num(param));
		// Another person's product gives null like a missing one, so the routes answer not found
		// rather than showing that it exists.
		return p == null || p.ownerId != req.user.id ? null : p;
	}

	/**
	 * Each key is read from the request under the same name it is stored under in Product.f; the
	 * product is always named by pro_id.
	 */
	private static Answer saveProduct(Store st, Req req, String... keys) {
		Product p = owned(st, req, "pro_id");
		if (p == null) {
			return notFound();
		}
		for (String k : keys) {
			p.f.put(k, req.get(k));
		}
		return new Answer().set("pro_id", p.id);
	}

	private static Answer notFound() {
		// The message is set both through Answer.fail and under a "404" key; fail adds the same
		// under "500".
		return fail("没有找到该产品").set("404", "没有找到该产品");
	}

	private static Answer fail(String message) {
		return Answer.fail(message).set("500", message);
	}
}
