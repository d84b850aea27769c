/*
 * Part of the stand-in web service (see StubServer): writes lists the way the app's readers index them,
 * records joined by "," and fields by "<@>", text URL-encoded.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store.Product;
import stubserver.Store.User;

class Records {
	static final String OBJECT_SP = ",";
	static final String VALUE_SP = "<@>";
	/** Where the farmer's side keeps a product's about text (SaveProductDetailWS, code AP) and its links (each URL-encoded, joined by ","). */
	static final String ABOUT = "detail_AP";
	static final String LINKS = "links";

	/** A product as ProductListItemAdapter and GroupBuyProductListNavItemAdapter (ProductListNavAdapter) read it. */
	static String product(Store st, Product p, User viewer, boolean groupBuy) {
		User owner = st.userById(p.ownerId);
		String[] f = new String[19];
		f[0] = String.valueOf(p.id);
		f[1] = Store.enc(p.get("title"));
		f[2] = p.get("photo");
		f[3] = groupBuy ? GroupBuyRoutes.price(p) : p.get("price");
		f[4] = Store.enc(p.get("unit"));
		f[5] = Store.enc(st.refName("type", p.get("type_id")));
		f[6] = p.get("type_id");
		f[7] = String.valueOf(wishCount(st, p));
		f[8] = String.valueOf(p.reviews.size());
		f[9] = p.get("city_id");
		f[10] = Store.enc(st.refName("city", p.get("city_id")));
		f[11] = Store.enc(st.refName("county", p.get("county_id")));
		f[12] = String.valueOf(p.ownerId);
		f[13] = Store.enc(owner == null ? "" : owner.realName);
		f[14] = owner == null ? "" : owner.photo;
		f[15] = String.valueOf(viewer != null && viewer.productWishes.contains(p.id));
		f[16] = p.get("sale_type");
		f[17] = p.get("special").isEmpty() ? "0" : p.get("special");
		f[18] = p.get("special_price").isEmpty() ? " " : p.get("special_price");
		return String.join(VALUE_SP, blanks(f));
	}

	/**
	 * A product as the product page reads it (pro_info of ProductActivity and GroupBuyProductActivity) and its
	 * similar products: id, title, photo, price, unit, type id, sale type, sold, reviews, city id, city, address,
	 * owner id, owner name, owner photo, county, about, articles, province id, province, special, special reason,
	 * note, price, time, constraints, deliver fee, views, wishes, summary.
	 */
	static String productPage(Store st, Product p) {
		User owner = st.userById(p.ownerId);
		Store.Ref city = st.ref("city", parseId(p.get("city_id")));
		String[] f = new String[30];
		f[0] = String.valueOf(p.id);
		f[1] = Store.enc(p.get("title"));
		f[2] = p.get("photo");
		f[3] = p.get("price");
		f[4] = Store.enc(p.get("unit"));
		f[5] = p.get("type_id");
		f[6] = p.get("sale_type").isEmpty() ? "0" : p.get("sale_type");
		f[7] = p.get("sold").isEmpty() ? "0" : p.get("sold");
		f[8] = String.valueOf(p.reviews.size());
		f[9] = p.get("city_id");
		f[10] = Store.enc(city == null ? "" : city.name);
		f[11] = Store.enc(p.get("address1"));
		f[12] = String.valueOf(p.ownerId);
		f[13] = Store.enc(owner == null ? "" : owner.realName);
		f[14] = owner == null ? "" : owner.photo;
		f[15] = Store.enc(st.refName("county", p.get("county_id")));
		f[16] = Store.enc(p.get(ABOUT));
		f[17] = Store.enc(p.get(LINKS));
		f[18] = city == null ? "" : String.valueOf(city.parent);
		f[19] = Store.enc(city == null ? "" : st.refName("province", String.valueOf(city.parent)));
		f[20] = p.get("special").isEmpty() ? "0" : p.get("special");
		f[21] = Store.enc(p.get("special_reason"));
		f[22] = Store.enc(p.get("special_note"));
		f[23] = p.get("special_price");
		f[24] = Store.enc(p.get("special_time"));
		f[25] = Store.enc(p.get("special_constraints"));
		f[26] = p.get("special_deliver_fee");
		f[27] = String.valueOf(p.views);
		f[28] = String.valueOf(wishCount(st, p));
		f[29] = Store.enc(p.get("summary"));
		return String.join(VALUE_SP, blanks(f));
	}

	/** One page of a list: from s, at most l (a page of 10 when l is not given); empty past the last page. */
	static <T> List<T> page(List<T> list, long s, long l) {
		int from = (int) Math.min(Math.max(s, 0), list.size());
		int to = (int) Math.min(from + (l > 0 ? l : 10), list.size());
		return list.subList(from, to);
	}

	static long parseId(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String products(Store st, List<Product> list, User viewer) {
		return products(st, list, viewer, false);
	}

	/** The products; on the group-buy calls (groupBuy) each at the price it sells at, its group price. */
	static String products(Store st, List<Product> list, User viewer, boolean groupBuy) {
		return list.stream().map(p -> product(st, p, viewer, groupBuy)).collect(Collectors.joining(OBJECT_SP));
	}

	static int wishCount(Store st, Product p) {
		int n = 0;
		for (User u : st.users.values()) {
			if (u.productWishes.contains(p.id)) {
				n++;
			}
		}
		return n;
	}

	static List<Product> published(Store st) {
		List<Product> list = new ArrayList<>();
		for (Product p : st.products.values()) {
			if (p.published) {
				list.add(p);
			}
		}
		return list;
	}

	/** The home lists: wholesale (sale type 2), popular (most viewed), freebie (price 0); newest first otherwise. */
	static List<Product> top(Store st, String kind, int count) {
		List<Product> list = published(st);
		list.sort(Comparator.comparingLong((Product p) -> p.id).reversed());
		if ("popular".equals(kind)) {
			list.sort(Comparator.comparingInt((Product p) -> p.views).reversed());
		} else if ("wholesale".equals(kind)) {
			list.removeIf(p -> !"2".equals(p.get("sale_type")));
		} else if ("freebie".equals(kind)) {
			list.removeIf(p -> parsePrice(p.get("price")) != 0);
		}
		return list.subList(0, Math.min(count, list.size()));
	}

	/** The products named in the app's browsed list (ids joined by ","), those still published. */
	static List<Product> browsed(Store st, String ids) {
		List<Product> list = new ArrayList<>();
		for (String id : ids.split(",")) {
			try {
				Product p = st.products.get(Long.parseLong(id.trim()));
				if (p != null && p.published) {
					list.add(p);
				}
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return list;
	}

	static double parsePrice(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Fields may not be empty: the app's String.split drops empty trailing fields. */
	static String[] blanks(String[] f) {
		for (int i = 0; i < f.length; i++) {
			if (f[i] == null || f[i].isEmpty()) {
				f[i] = " ";
			}
		}
		return f;
	}
}
