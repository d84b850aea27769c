/*
 * Part of the stand-in web service (see StubServer): cart, checkout, orders.
 */
package stubserver;

class OrderRoutes {

	static void register(StubServer s) {
	}
}
