/*
 * Part of the stand-in web service (see StubServer): sign-up and login.
 */
package stubserver;

import stubserver.StubServer.Answer;
import stubserver.Store.Product;
import stubserver.Store.User;

class AccountRoutes {

	static void register(StubServer s) {
		Store st = s.store;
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

	}

	private static Answer login(Store st, StubServer.Req req) {
		User u = st.loggedIn(req.get("name"), req.get("pass"));
		return u == null ? Answer.fail("用户名或密码错误").set("signin", "用户名或密码错误") : userAnswer(u);
	}

	static Answer userAnswer(User u) {
		return new Answer().set("uid", u.id).set("uname", u.name).set("uphoto", u.photo)
				.set("hasuphoto", u.photo.isEmpty() ? 0 : 1).set("uphone", u.phone);
	}

}
