/*
 * Part of the stand-in web service (see StubServer): sign-up, login, logout, social sign-in check,
 * finding the password by a code and changing it.
 * The stand-in has no mail or SMS gateway: the find-password code it issues is printed on the server's
 * standard output ("find-password code for <email>: <code>"), and kept in Account.codes for the tests.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import stubserver.StubServer.Answer;
import stubserver.Store.User;

public class AccountRoutes {

	/** What only this area keeps for the server's run. */
	public static class Account {
		/** The find-password code issued to each person (by user name), until it is used. */
		public final Map<String, String> codes = new HashMap<>();
		/** The person each social account (open_id) signed up as. */
		final Map<String, String> openIds = new HashMap<>();
	}

	static final Pattern EMAIL = Pattern.compile("^([a-z0-9A-Z]+[_|-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
	static final Pattern PASS = Pattern.compile("^[a-zA-Z0-9_]{5,15}$");
	static final String PASS_RULE = "密码必须为5-15位的数字、字母或'_'组合";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer s) {
		Store st = s.store;
		Account acct = new Account();
		s.areas.put(Account.class, acct);
		s.route("/ws/signup", req -> {
			String name = req.get("uname");
			Answer bad = Answer.fail("注册失败");
			if (req.get("rname").isEmpty()) {
				bad.set("real_name", "请填写姓名");
			}
			if (!EMAIL.matcher(name.toLowerCase()).find()) {
				bad.set("user_name", "请填写正确的邮箱");
			} else if (st.users.containsKey(name)) {
				bad.set("user_name", "该邮箱已注册");
			}
			if (!PASS.matcher(req.get("pass")).find()) {
				bad.set("pass", PASS_RULE);
			}
			if (bad.size() > 2) { // a field was refused (beside successFlag and err)
				return bad;
			}
			User u = new User();
			u.id = st.newId();
			u.name = name;
			u.realName = req.get("rname");
			u.pass = req.get("pass");
			st.users.put(name, u);
			if (!req.get("open_id").isEmpty()) {
				acct.openIds.put(req.get("open_id"), name);
			}
			return userAnswer(u);
		});
		s.route("/ws/login", req -> login(st, req));
		s.route("/ws/slogin", req -> login(st, req));
		s.route("/ws/logout", req -> new Answer());
		s.route("/ws/check_social_id", req -> {
			User u = st.users.get(acct.openIds.get(req.get("open_id")));
			return u == null ? new Answer().set("user_id", 0) : userAnswer(u).set("user_id", u.id);
		});
		s.route("/ws/f_pass", req -> {
			String name = req.get("user_name");
			if (!st.users.containsKey(name)) {
				return Answer.fail("该邮箱尚未注册").set("500", "该邮箱尚未注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			acct.codes.put(name, code);
			System.out.println("find-password code for " + name + ": " + code);
			return new Answer();
		});
		s.route("/ws/f_pass_code", req -> codeMatches(acct, req) ? new Answer()
				: Answer.fail("验证码不正确").set("500", "验证码不正确"));
		s.route("/ws/f_pass_reset", req -> {
			if (!codeMatches(acct, req)) {
				return Answer.fail("验证码不正确").set("500", "验证码不正确");
			}
			String pass = req.get("password");
			if (!pass.equals(req.get("repassword"))) {
				return Answer.fail("两次密码输入不一致").set("500", "两次密码输入不一致");
			}
			if (!PASS.matcher(pass).find()) {
				return Answer.fail(PASS_RULE).set("500", PASS_RULE);
			}
			st.users.get(req.get("user_name")).pass = pass;
			acct.codes.remove(req.get("user_name"));
			return new Answer();
		});
		s.routeLoggedIn("/ws/reset_pass", req -> {
			if (!PASS.matcher(req.get("password")).find()) {
				return Answer.fail(PASS_RULE).set("500", PASS_RULE);
			}
			req.user.pass = req.get("password");
			return new Answer();
		});
	}

	private static boolean codeMatches(Account acct, StubServer.Req req) {
		String code = acct.codes.get(req.get("user_name"));
		return code != null && code.equals(req.get("code"));
	}

	private static Answer login(Store st, StubServer.Req req) {
		User u = st.loggedIn(req.get("name"), req.get("pass"));
		return u == null ? Answer.fail("用户名或密码错误").set("signin", "用户名或密码错误") : userAnswer(u);
	}

	static Answer userAnswer(User u) {
		return new Answer().set("uid", u.id).set("uname", u.name).set("uphoto", u.photo.isEmpty() ? "" : StubServer.setting("website_root") + u.photo)
				.set("hasuphoto", u.photo.isEmpty() ? 0 : 1).set("uphone", u.phone);
	}

}
