/*
 * Part of the stand-in web service (see StubServer): the paths the app calls, each answered from the Store.
 */
package stubserver;

import stubserver.StubServer.Answer;
import stubserver.Store.Product;
import stubserver.Store.User;

class Routes {
	static final int HOME_COUNT = 6;

	static void register(StubServer s) {
		Store st = s.store;

		// account
		s.route("/ws/signup", req -> {
			String name = req.get("uname");
			if (name.isEmpty() || req.get("pass").isEmpty()) {
				return Answer.fail("请填写用户名和密码").set("user_name", name.isEmpty() ? "请填写邮箱" : "")
						.set("pass", req.get("pass").isEmpty() ? "请填写密码" : "");
			}
			if (st.users.containsKey(name)) {
				return Answer.fail("该邮箱已注册").set("user_name", "该邮箱已注册");
			}
			User u = new User();
			u.id = st.newId();
			u.name = name;
			u.realName = req.get("rname");
			u.pass = req.get("pass");
			st.users.put(name, u);
			return userAnswer(u);
		});
		s.route("/ws/login", req -> login(st, req));
		s.route("/ws/slogin", req -> login(st, req));

		// home
		s.route("/ws/ralravel/v2products", req -> new Answer()
				.set("browsed_items", Records.products(st, Records.browsed(st, req.get("browsed_items")), req.user))
				.set("top_wholesale_items", Records.products(st, Records.top(st, "wholesale", HOME_COUNT), req.user))
				.set("top_popular_items", Records.products(st, Records.top(st, "popular", HOME_COUNT), req.user))
				.set("top_freebie_items", Records.products(st, Records.top(st, "freebie", HOME_COUNT), req.user))
				.set("lv", st.setting("lv")).set("wb_api", st.setting("wb_api")).set("wx_api", st.setting("wx_api")));

		// messages
		s.routeLoggedIn("/ws/new_msg_count", req -> new Answer()
				.set("mc", st.msgs.stream().filter(m -> m.toId == req.user.id && !m.read).count()));

		// the farmer's products
		s.routeLoggedIn("/ws/products/create", req -> {
			Product p = new Product();
			p.id = st.newId();
			p.ownerId = req.user.id;
			for (String k : new String[] { "group_id", "type_id", "city_id", "county_id", "address1", "address2", "zip" }) {
				p.f.put(k, req.get(k));
			}
			st.products.put(p.id, p);
			return new Answer().set("item_id", p.id);
		});
		s.routeLoggedIn("/ws/products/save_product_title", req -> saveProduct(st, req, "title"));
		s.routeLoggedIn("/ws/products/save_product_price", req -> saveProduct(st, req, "price", "unit"));
		s.routeLoggedIn("/ws/products/publish_product", req -> {
			Product p = st.products.get(req.num("item_id"));
			if (p == null || p.ownerId != req.user.id) {
				return Answer.fail("没有找到该产品");
			}
			if (p.get("title").isEmpty() || p.get("price").isEmpty()) {
				return Answer.fail("请先填写产品的标题和价格");
			}
			p.published = true;
			return new Answer();
		});
	}

	private static Answer login(Store st, StubServer.Req req) {
		User u = st.loggedIn(req.get("name"), req.get("pass"));
		return u == null ? Answer.fail("用户名或密码错误").set("signin", "用户名或密码错误") : userAnswer(u);
	}

	private static Answer userAnswer(User u) {
		return new Answer().set("uid", u.id).set("uname", u.name).set("uphoto", u.photo)
				.set("hasuphoto", u.photo.isEmpty() ? 0 : 1).set("uphone", u.phone);
	}

	private static Answer saveProduct(Store st, StubServer.Req req, String... keys) {
		Product p = st.products.get(req.num("pro_id"));
		if (p == null || p.ownerId != req.user.id) {
			return Answer.fail("没有找到该产品");
		}
		for (String k : keys) {
			p.f.put(k, req.get(k));
		}
		return new Answer().set("pro_id", p.id);
	}
}
