/*
 * Part of the stand-in web service (see StubServer): group buys.
 */
package stubserver;

class GroupBuyRoutes {

	static void register(StubServer s) {
	}
}
