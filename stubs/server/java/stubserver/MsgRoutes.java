/*
 * Part of the stand-in web service (see StubServer): messages between people, and the feedback sent to the service.
 * Message types are the app's (LesConst): SYS_TO_USER 3, USER_TO_USER 4, USER_TO_BIZ 5, BIZ_TO_USER 6.
 * A list asked with msg_type 3 holds the system's messages to the person, 4 the messages of people to the person
 * (USER_TO_USER and BIZ_TO_USER), 5 and 6 the messages of that type (the farmer's inbox).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;
import stubserver.Store.Msg;
import stubserver.Store.User;

class MsgRoutes {
	static final String SYS_TO_USER = "3";
	static final String USER_TO_USER = "4";
	static final String BIZ_TO_USER = "6";

	/** Feedback sent through FeedbackWS, kept for the server's run. */
	static class Feedback {
		final List<String[]> sent = new ArrayList<>();
	}

	static void register(StubServer s) {
		Store st = s.store;
		Feedback feedback = new Feedback();
		s.routeLoggedIn("/ws/new_msg_count", req -> new Answer()
				.set("mc", st.msgs.stream().filter(m -> m.toId == req.user.id && !m.read).count()));
		s.routeLoggedIn("/ws/answer_msg", req -> answer(st, req));
		s.routeLoggedIn("/ws/skip_msg", req -> {
			Msg m = received(st, req);
			if (m == null) {
				return fail("该消息不存在");
			}
			m.read = true;
			return new Answer().set("msg_id", m.id);
		});
		s.routeLoggedIn("/ws/my_msgs", req -> {
			String type = req.get("msg_type");
			List<Msg> list = new ArrayList<>();
			for (int i = st.msgs.size() - 1; i >= 0; i--) {
				Msg m = st.msgs.get(i);
				if (m.toId == req.user.id && listedUnder(m, type)) {
					list.add(m);
				}
			}
			int from = (int) Math.min(Math.max(req.num("s"), 0), list.size());
			int to = (int) Math.min(from + Math.max(req.num("l"), 1), list.size());
			return new Answer().set("logged_in", req.user.name).set("rc", list.size())
					.set("rl", list.subList(from, to).stream().map(m -> record(st, m)).collect(Collectors.joining(Records.OBJECT_SP)));
		});
		s.route("/ws/feedback", req -> {
			if (req.get("em").isEmpty() || req.get("d").isEmpty()) {
				return fail("请填写邮箱和反馈内容");
			}
			feedback.sent.add(new String[] { req.get("em"), req.get("d"), req.get("s") });
			return new Answer();
		});
	}

	/** A new message (no msg_id) or the answer to one received: the answered one is read from then on. */
	private static Answer answer(Store st, Req req) {
		User to = st.userById(req.num("to_id"));
		if (to == null) {
			return fail("收信人不存在");
		}
		if (req.get("msg").isEmpty()) {
			return fail("请填写消息内容");
		}
		Msg answered = null;
		if (!req.get("msg_id").isEmpty()) {
			answered = received(st, req);
			if (answered == null) {
				return fail("该消息不存在");
			}
			answered.read = true;
		}
		Msg m = new Msg();
		m.id = st.newId();
		m.fromId = req.user.id;
		m.toId = to.id;
		m.text = req.get("msg");
		m.type = req.get("msg_type");
		st.msgs.add(m);
		return new Answer().set("msg_id", answered == null ? m.id : answered.id);
	}

	/** The message msg_id names, if it was sent to the caller. */
	private static Msg received(Store st, Req req) {
		for (Msg m : st.msgs) {
			if (m.id == req.num("msg_id") && m.toId == req.user.id) {
				return m;
			}
		}
		return null;
	}

	private static boolean listedUnder(Msg m, String type) {
		if (SYS_TO_USER.equals(type)) {
			return m.fromId == 0;
		}
		if (USER_TO_USER.equals(type)) {
			return m.fromId != 0 && (USER_TO_USER.equals(m.type) || BIZ_TO_USER.equals(m.type));
		}
		return m.fromId != 0 && type.equals(m.type);
	}

	/**
	 * A message as MsgListAdapter reads it: id, sender id, sender name, sender photo, text, kind, status, time.
	 * The kind is the adapter's: SYS_TO_USER for the system's messages (no answer), USER_TO_USER for a person's.
	 */
	private static String record(Store st, Msg m) {
		User from = st.userById(m.fromId);
		String name = from == null ? "" : from.realName.isEmpty() ? from.name : from.realName;
		String[] f = new String[8];
		f[0] = String.valueOf(m.id);
		f[1] = String.valueOf(m.fromId);
		f[2] = Store.enc(name);
		f[3] = from == null ? "" : from.photo;
		f[4] = Store.enc(m.text);
		f[5] = m.fromId == 0 ? SYS_TO_USER : USER_TO_USER;
		f[6] = m.read ? "1" : "0";
		f[7] = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(m.time));
		return String.join(Records.VALUE_SP, Records.blanks(f));
	}

	private static Answer fail(String message) {
		return Answer.fail(message).set("500", message);
	}
}
