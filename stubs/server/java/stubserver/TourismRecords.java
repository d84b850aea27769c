/*
 * Part of the stand-in web service (see StubServer): writes tours the way the app's tourism readers index them,
 * records joined by "," and fields by "<@>", text URL-encoded; activity prices as the JSON the app reads,
 * {"<activity type id>":[{"code":..,"price":..,"desc":..},...]}.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.Store.Ref;
import stubserver.Store.Tour;
import stubserver.Store.User;

class TourismRecords {
	static final String[] GROUPS = { "自助游", "独立游", "团体游" };
	static final String[] TYPES = { "其他", "观光", "采摘", "垂钓", "打猎", "登山", "亲子游乐", "聚会/野炊", "婚庆/度假", "休闲/娱乐", "农业体验", "知识科普" };

	/** A tour as TourismListNavItemAdapter, TourismListItemAdapter and DetailedTourismListAdapter read it. */
	static String tour(Store st, Tour t, User viewer) {
		User owner = st.userById(t.ownerId);
		String[] f = new String[17];
		f[0] = String.valueOf(t.id);
		f[1] = Store.enc(t.get("title"));
		f[2] = photo(t);
		f[4] = Store.enc(typeText(t));
		f[5] = Store.enc(groupText(t));
		f[6] = t.get("group_id");
		f[7] = String.valueOf(t.reviews.size());
		f[8] = String.valueOf(wishCount(st, t));
		f[9] = Store.enc(st.refName("city", t.get("city_id")));
		f[10] = Store.enc(st.refName("county", t.get("county_id")));
		f[11] = String.valueOf(t.ownerId);
		f[12] = Store.enc(owner == null ? "" : owner.realName);
		f[13] = owner == null ? "" : owner.photo;
		f[14] = String.valueOf(viewer != null && viewer.tourWishes.contains(t.id));
		f[15] = t.get("city_id");
		f[16] = encPrices(t);
		return String.join(Records.VALUE_SP, Records.blanks(f));
	}

	static String tours(Store st, List<Tour> list, User viewer) {
		return list.stream().map(t -> tour(st, t, viewer)).collect(Collectors.joining(Records.OBJECT_SP));
	}

	/** A related tour as TourismActivity's similar list reads it (group id at 5, prices at 15). */
	static String similar(Tour t) {
		String[] f = new String[16];
		f[0] = String.valueOf(t.id);
		f[1] = Store.enc(t.get("title"));
		f[2] = photo(t);
		f[5] = t.get("group_id");
		f[15] = encPrices(t);
		return String.join(Records.VALUE_SP, Records.blanks(f));
	}

	/** A tour as the farmer's list (ManagingTourismListItemAdapter) reads it. */
	static String managed(Tour t) {
		String[] f = { String.valueOf(t.id), Store.enc(t.get("title")), photo(t), Store.enc(typeText(t)),
				Store.enc(t.published ? "已发布" : "未发布") };
		return String.join(Records.VALUE_SP, Records.blanks(f));
	}

	/** The draft as CompleteTourismActivity reads it. */
	static String manage(Store st, Tour t) {
		String[] f = new String[21];
		f[0] = String.valueOf(t.id);
		f[1] = Store.enc(t.get("title"));
		f[2] = Store.enc(t.get("summary"));
		f[7] = t.get("group_id");
		f[8] = t.get("type_id");
		f[9] = provinceId(st, t);
		f[10] = t.get("city_id");
		f[11] = t.get("county_id");
		f[12] = Store.enc(t.get("address1"));
		f[13] = Store.enc(t.get("address2"));
		f[14] = Store.enc(t.get("zip"));
		f[19] = t.published ? "1" : "0";
		f[20] = encPrices(t);
		return String.join(Records.VALUE_SP, Records.blanks(f));
	}

	/** The tour page's pro_info as TourismActivity reads it. */
	static String item(Store st, Tour t, List<String> links) {
		User owner = st.userById(t.ownerId);
		String[] f = new String[24];
		f[0] = String.valueOf(t.id);
		f[1] = Store.enc(t.get("title"));
		f[2] = photo(t);
		f[5] = t.get("group_id");
		f[6] = t.get("type_id");
		f[8] = String.valueOf(t.reviews.size());
		f[9] = t.get("city_id");
		f[10] = Store.enc(st.refName("city", t.get("city_id")));
		f[11] = Store.enc((t.get("address1") + " " + t.get("address2")).trim());
		f[12] = String.valueOf(t.ownerId);
		f[13] = Store.enc(owner == null ? "" : owner.realName);
		f[14] = owner == null ? "" : owner.photo;
		f[15] = Store.enc(st.refName("county", t.get("county_id")));
		f[16] = Store.enc(t.get("AP"));
		f[17] = links.isEmpty() ? "" : Store.enc(links.stream().map(Store::enc).collect(Collectors.joining(Records.OBJECT_SP)));
		f[18] = Store.enc(t.get("AC"));
		f[19] = Store.enc(st.refName("province", provinceId(st, t)));
		f[20] = encPrices(t);
		f[23] = Store.enc(t.get("summary"));
		return String.join(Records.VALUE_SP, Records.blanks(f));
	}

	static String photo(Tour t) {
		String photos = t.get("photos");
		return photos.isEmpty() ? "" : photos.split(",")[0];
	}

	static String provinceId(Store st, Tour t) {
		try {
			Ref city = st.ref("city", Long.parseLong(t.get("city_id")));
			return city == null ? "" : String.valueOf(city.parent);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	static String groupText(Tour t) {
		int g = (int) Math.max(0, Records.parsePrice(t.get("group_id")));
		return g < GROUPS.length ? GROUPS[g] : GROUPS[0];
	}

	static String typeText(Tour t) {
		List<String> names = new ArrayList<>();
		for (String id : typeIds(t)) {
			int i = (int) Records.parsePrice(id);
			if (i >= 0 && i < TYPES.length) {
				names.add(TYPES[i]);
			}
		}
		return String.join("/", names);
	}

	static List<String> typeIds(Tour t) {
		List<String> ids = new ArrayList<>();
		for (String id : t.get("type_id").split(",")) {
			if (!id.isBlank()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	static int wishCount(Store st, Tour t) {
		int n = 0;
		for (User u : st.users.values()) {
			if (u.tourWishes.contains(t.id)) {
				n++;
			}
		}
		return n;
	}

	/** The activity prices URL-encoded, or empty when the tour has none. */
	static String encPrices(Tour t) {
		return t.get("prices").isEmpty() ? "" : Store.enc(t.get("prices"));
	}

	/** Published tours, newest first. */
	static List<Tour> published(Store st) {
		List<Tour> list = new ArrayList<>();
		for (Tour t : st.tours.values()) {
			if (t.published) {
				list.add(t);
			}
		}
		list.sort(Comparator.comparingLong((Tour t) -> t.id).reversed());
		return list;
	}

	static <T> List<T> page(List<T> list, long start, long length) {
		int from = (int) Math.min(Math.max(0, start), list.size());
		int to = (int) Math.min(list.size(), from + (length <= 0 ? 10 : length));
		return list.subList(from, to);
	}

	/** The prices as JSON, only the activity types that have prices. */
	static String pricesJson(Map<String, List<Map<String, String>>> prices) {
		List<String> types = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, String>>> e : prices.entrySet()) {
			if (!e.getValue().isEmpty()) {
				types.add(quote(e.getKey()) + ":" + priceArray(e.getValue()));
			}
		}
		return types.isEmpty() ? "" : "{" + String.join(",", types) + "}";
	}

	static String priceArray(List<Map<String, String>> list) {
		return "[" + list.stream().map(TourismRecords::object).collect(Collectors.joining(",")) + "]";
	}

	static String object(Map<String, String> m) {
		return "{" + m.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue())).collect(Collectors.joining(",")) + "}";
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** The string members of the JSON objects the app posts (a price, or a price under its type id). */
	static Map<String, String> members(String text) {
		return members(json(text));
	}

	static Map<String, String> members(JSONObject json) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Iterator<String> keys = json == null ? new JSONObject().keys() : json.keys(); keys.hasNext();) {
			String key = keys.next();
			Object v = json.opt(key);
			if (v instanceof String) {
				m.put(key, (String) v);
			} else if (v instanceof JSONObject) {
				m.putAll(members((JSONObject) v));
			}
		}
		return m;
	}

	/** The JSON object in the text; an empty one where the text holds none. */
	static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
