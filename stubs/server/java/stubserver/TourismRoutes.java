/*
 * Part of the stand-in web service (see StubServer): tours: the farmer's side and the public side.
 */
package stubserver;

class TourismRoutes {

	static void register(StubServer s) {
	}
}
