/*
 * Part of the stand-in web service (see StubServer): profiles and photos.
 */
package stubserver;

class ProfileRoutes {

	static void register(StubServer s) {
	}
}
