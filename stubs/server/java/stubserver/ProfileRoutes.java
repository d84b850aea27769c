/*
 * Part of the stand-in web service (see StubServer): profiles and photos.
 * A person's photos are the pictures uploaded as their profile photo (upl_user_photo, upd_user_photo): the newest
 * is the profile photo, all are the person's photo gallery (uphotos).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;
import stubserver.Store.Product;
import stubserver.Store.User;

public class ProfileRoutes {

	/** What a profile holds besides Store.User (name, realName, phone, photo). */
	public static class Profile {
		public String email;
		public String firstName = "";
		public String lastName = "";
		public int gender = -1;
	}

	public static class Photo {
		public long id;
		public long ownerId;
		public String path;
	}

	/** What only this area keeps for the server's run. */
	public static class Held {
		public final Map<Long, Profile> profiles = new HashMap<>();
		public final List<Photo> photos = new ArrayList<>();
	}

	static void register(StubServer s) {
		Store st = s.store;
		Held held = new Held();
		s.areas.put(Held.class, held);
		s.routeLoggedIn("/ws/profile", req -> {
			User u = req.user;
			return new Answer().set("user_info", join(String.valueOf(u.id), Store.enc(shownName(u)), u.photo,
					day(u.created), String.valueOf(profile(held, u).gender)));
		});
		s.routeLoggedIn("/ws/show_profile_info", req -> {
			User u = req.user;
			Profile pf = profile(held, u);
			long products = st.products.values().stream().filter(p -> p.ownerId == u.id).count();
			return new Answer().set("user_info", join(String.valueOf(u.id), Store.enc(pf.email), Store.enc(pf.firstName),
					Store.enc(pf.lastName), String.valueOf(pf.gender), "", u.phone, products > 0 ? String.valueOf(products) : ""));
		});
		s.routeLoggedIn("/ws/upd_profile_info", req -> {
			User u = req.user;
			if (req.get("email").isEmpty()) {
				return error("请填写电子邮件");
			}
			if (req.get("phone").isEmpty() && st.products.values().stream().anyMatch(p -> p.ownerId == u.id)) {
				return error("请填写电话号码");
			}
			Profile pf = profile(held, u);
			pf.email = req.get("email");
			pf.firstName = req.get("first_name");
			pf.lastName = req.get("last_name");
			pf.gender = req.get("gender").matches("-?\\d+") ? Integer.parseInt(req.get("gender")) : -1;
			if (!(pf.lastName + pf.firstName).isEmpty()) {
				u.realName = pf.lastName + pf.firstName;
			}
			u.phone = req.get("phone");
			return new Answer();
		});
		s.routeLoggedIn("/ws/compl_profile_info", req -> {
			if (req.get("phone").isEmpty()) {
				return error("请填写电话号码");
			}
			req.user.phone = req.get("phone");
			return new Answer();
		});
		s.route("/ws/upl_user_photo", req -> upload(st, held, req));
		s.route("/ws/upd_user_photo", req -> upload(st, held, req));
		s.routeLoggedIn("/ws/mp_photo", req -> new Answer().set("user_photo", req.user.photo));
		s.route("/ws/show_user", req -> {
			User u = st.userById(req.num("user_id"));
			if (u == null) {
				return Answer.fail("没有找到该用户").set("404", "没有找到该用户");
			}
			List<Product> products = Records.published(st);
			products.removeIf(p -> p.ownerId != u.id);
			String location = products.isEmpty() ? "" : place(st, products.get(products.size() - 1));
			return new Answer()
					.set("user_info", join(String.valueOf(u.id), Store.enc(shownName(u)), u.photo, day(u.created),
							String.valueOf(profile(held, u).gender), "", Store.enc(location), String.valueOf(products.size()),
							"0", ""))
					.set("top_pros", Records.page(products, req.num("s"), req.num("l")).stream()
							.map(p -> join(String.valueOf(p.id), Store.enc(p.get("title")), p.get("photo"), Store.enc(place(st, p))))
							.collect(Collectors.joining(Records.OBJECT_SP)));
		});
		s.route("/ws/uphotos", req -> {
			User u = req.get("uid").isEmpty() ? req.user : st.userById(req.num("uid"));
			if (u == null) {
				return Answer.fail("没有找到该用户").set("404", "没有找到该用户");
			}
			List<Photo> mine = held.photos.stream().filter(ph -> ph.ownerId == u.id).collect(Collectors.toList());
			return new Answer().set("rc", mine.size()).set("rl", Records.page(mine, req.num("s"), req.num("l")).stream()
					.map(ph -> join(String.valueOf(ph.id), ph.path)).collect(Collectors.joining(Records.OBJECT_SP)));
		});
		s.routeLoggedIn("/ws/del_user_photo", req -> {
			Photo ph = held.photos.stream().filter(p -> p.id == req.num("photo_id") && p.ownerId == req.user.id)
					.findFirst().orElse(null);
			if (ph == null) {
				return Answer.fail("没有找到该照片").set("404", "没有找到该照片");
			}
			held.photos.remove(ph);
			st.files.remove(ph.path);
			if (ph.path.equals(req.user.photo)) {
				req.user.photo = held.photos.stream().filter(p -> p.ownerId == ph.ownerId).map(p -> p.path)
						.reduce((a, b) -> b).orElse("");
			}
			return new Answer();
		});
	}

	/**
	 * Keeps the uploaded picture (file name0, or name from MessageHelper.sendPost) as the person's new profile photo.
	 * MessageHelper reads no JSON here: it takes the text between the first two ':' of the answer (quotes and braces
	 * removed) and keeps what follows its first ',' unless that is "successFlag". So the new path (URL-encoded) is
	 * the second key, and a failure puts successFlag last.
	 */
	private static Answer upload(Store st, Held held, Req req) {
		byte[] data = req.files.containsKey("name0") ? req.files.get("name0") : req.files.get("name");
		if (req.user == null || data == null) {
			Answer a = new Answer().set("err", req.user == null ? "请先登录!" : "请选择照片");
			a.remove("successFlag");
			return a.set("successFlag", "Failure");
		}
		Photo ph = new Photo();
		ph.id = st.newId();
		ph.ownerId = req.user.id;
		boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		ph.path = "upload/users/" + req.user.id + "/" + ph.id + (png ? ".png" : ".jpg");
		st.files.put(ph.path, data);
		held.photos.add(ph);
		req.user.photo = ph.path;
		return new Answer().set(Store.enc(ph.path), ph.id);
	}

	private static Profile profile(Held held, User u) {
		return held.profiles.computeIfAbsent(u.id, id -> {
			Profile pf = new Profile();
			pf.email = u.name;
			return pf;
		});
	}

	private static String shownName(User u) {
		return u.realName == null || u.realName.isEmpty() ? u.name : u.realName;
	}

	private static String place(Store st, Product p) {
		return st.refName("city", p.get("city_id")) + st.refName("county", p.get("county_id"));
	}

	private static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	private static Answer error(String msg) {
		return Answer.fail(msg).set("500", msg);
	}

	private static String join(String... fields) {
		return String.join(Records.VALUE_SP, Records.blanks(fields));
	}
}
