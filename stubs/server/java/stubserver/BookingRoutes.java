/*
 * Part of the stand-in web service (see StubServer): tourism bookings.
 */
package stubserver;

class BookingRoutes {

	static void register(StubServer s) {
	}
}
