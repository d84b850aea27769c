/*
 * Part of the stand-in web service (see StubServer): all that the stand-in holds, in memory for its run,
 * and the reference data read from stubserver/reference.txt.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	public static class User {
		public long id;
		public String name;
		public String realName;
		public String pass;
		public String phone = "";
		public String photo = "";
		public final Set<Long> productWishes = new LinkedHashSet<>();
		public final Set<Long> tourWishes = new LinkedHashSet<>();
		/** When the person signed up. */
		public final long created = System.currentTimeMillis();
	}

	/** A product; f holds its fields under the names of the app's parameters that set them (title, price, unit...). */
	public static class Product {
		public long id;
		public long ownerId;
		public final Map<String, String> f = new HashMap<>();
		public boolean published;
		public int views;
		public final List<String> reviews = new ArrayList<>();

		public String get(String key) {
			String v = f.get(key);
			return v == null ? "" : v;
		}
	}

	/** A tour (tourism item), of the same shape as a product. */
	public static class Tour extends Product {
	}

	public static class Msg {
		public long id;
		public long fromId;
		public long toId;
		public String text;
		public String type;
		public boolean read;
		public final long time = System.currentTimeMillis();
	}

	/** One line of reference data: a province, city, county, product type or price unit. */
	public static class Ref {
		public final String kind;
		public final long id;
		public final long parent;
		public final String name;

		Ref(String kind, long id, long parent, String name) {
			this.kind = kind;
			this.id = id;
			this.parent = parent;
			this.name = name;
		}
	}

	private long nextId = 1;
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<Long, Product> products = new LinkedHashMap<>();
	public final Map<Long, Tour> tours = new LinkedHashMap<>();
	public final List<Msg> msgs = new ArrayList<>();
	public final Map<String, byte[]> files = new HashMap<>();
	public final List<Ref> refs = new ArrayList<>();

	public Store() {
		try (InputStream in = Store.class.getResourceAsStream("reference.txt");
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] p = line.split("\\|");
				refs.add(new Ref(p[0], Long.parseLong(p[1]), Long.parseLong(p[2]), p[3]));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized long newId() {
		return nextId++;
	}

	public User loggedIn(String name, String pass) {
		User u = users.get(name);
		return u != null && u.pass.equals(pass) ? u : null;
	}

	public User userById(long id) {
		for (User u : users.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public Ref ref(String kind, long id) {
		for (Ref r : refs) {
			if (r.kind.equals(kind) && r.id == id) {
				return r;
			}
		}
		return null;
	}

	/** A setting of reference.txt ("setting" lines, key=value). */
	public String setting(String key) {
		for (Ref r : refs) {
			if (r.kind.equals("setting") && r.name.startsWith(key + "=")) {
				return r.name.substring(key.length() + 1);
			}
		}
		return "";
	}

	public String refName(String kind, String id) {
		try {
			Ref r = ref(kind, Long.parseLong(id.trim()));
			return r == null ? "" : r.name;
		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}
}
