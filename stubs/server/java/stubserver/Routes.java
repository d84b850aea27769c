/*
 * Part of the stand-in web service (see StubServer): hands each area's paths to the server.
 */
package stubserver;

class Routes {

	static void register(StubServer s) {
		AccountRoutes.register(s);
		ProductRoutes.register(s);
		FarmerProductRoutes.register(s);
		TourismRoutes.register(s);
		MsgRoutes.register(s);
		ProfileRoutes.register(s);
		OrderRoutes.register(s);
		BookingRoutes.register(s);
		GroupBuyRoutes.register(s);
	}
}
