/*
 * Part of the stand-in web service (see StubServer): messages between people.
 */
package stubserver;

import stubserver.StubServer.Answer;
import stubserver.Store.Product;
import stubserver.Store.User;

class MsgRoutes {

	static void register(StubServer s) {
		Store st = s.store;
		s.routeLoggedIn("/ws/new_msg_count", req -> new Answer()
				.set("mc", st.msgs.stream().filter(m -> m.toId == req.user.id && !m.read).count()));
	}
}
