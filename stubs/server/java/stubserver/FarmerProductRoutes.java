/*
 * Part of the stand-in web service (see StubServer): the farmer's products: creating, editing, publishing.
 */
package stubserver;

import stubserver.StubServer.Answer;
import stubserver.Store.Product;
import stubserver.Store.User;

class FarmerProductRoutes {

	static void register(StubServer s) {
		Store st = s.store;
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
