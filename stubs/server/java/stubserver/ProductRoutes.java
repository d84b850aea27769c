/*
 * Part of the stand-in web service (see StubServer): the product lists and pages that everybody sees (the home screen first).
 */
package stubserver;

import stubserver.StubServer.Answer;
import stubserver.Store.Product;
import stubserver.Store.User;

class ProductRoutes {
	static final int HOME_COUNT = 6;

	static void register(StubServer s) {
		Store st = s.store;
		s.route("/ws/ralravel/v2products", req -> new Answer()
				.set("browsed_items", Records.products(st, Records.browsed(st, req.get("browsed_items")), req.user))
				.set("top_wholesale_items", Records.products(st, Records.top(st, "wholesale", HOME_COUNT), req.user))
				.set("top_popular_items", Records.products(st, Records.top(st, "popular", HOME_COUNT), req.user))
				.set("top_freebie_items", Records.products(st, Records.top(st, "freebie", HOME_COUNT), req.user))
				.set("lv", st.setting("lv")).set("wb_api", st.setting("wb_api")).set("wx_api", st.setting("wx_api")));
	}
}
