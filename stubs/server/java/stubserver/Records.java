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

	/** A product as ProductListItemAdapter and GroupBuyProductListNavItemAdapter (ProductListNavAdapter) read it. */
	static String product(Store st, Product p, User viewer) {
		User owner = st.userById(p.ownerId);
		String[] f = new String[19];
		f[0] = String.valueOf(p.id);
		f[1] = Store.enc(p.get("title"));
		f[2] = p.get("photo");
		f[3] = p.get("price");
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

	static String products(Store st, List<Product> list, User viewer) {
		return list.stream().map(p -> product(st, p, viewer)).collect(Collectors.joining(OBJECT_SP));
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
