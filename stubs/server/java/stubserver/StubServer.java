/*
 * Stand-in for Ralravel's web service, which can't be had here.
 * A small in-memory server on the JDK's com.sun.net.httpserver: it takes the app's form and multipart
 * POSTs at the paths the app calls, and answers one JSON object whose values are all strings, computed
 * from what was posted before (Store) and from the reference data in stubserver/reference.txt.
 * Uploaded photos are served back over GET under website_root.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class StubServer {

	/** One call of the app: its form fields, its uploaded files and the person its saved login names. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public Store.User user;

		Req(String path) {
			this.path = path;
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		public long num(String name) {
			try {
				return Long.parseLong(get(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** An answer: the keys the app reads; successFlag is Success unless fail() was called. */
	public static class Answer extends LinkedHashMap<String, String> {
		public Answer() {
			put("successFlag", "Success");
		}

		public Answer set(String key, Object value) {
			put(key, value == null ? "" : String.valueOf(value));
			return this;
		}

		public static Answer fail(String message) {
			Answer a = new Answer();
			a.put("successFlag", "Failure");
			a.put("err", message);
			return a;
		}
	}

	public interface Route {
		Answer answer(Req req);
	}

	private static StubServer running;

	public final Store store = new Store();
	/** State that one area keeps for the server's run, by its class (e.g. AccountRoutes.Account): tests read it here. */
	public final Map<Class<?>, Object> areas = new HashMap<>();
	private final Map<String, Route> routes = new HashMap<>();
	private HttpServer http;

	/** Starts the stand-in once on the port that app.config's ws_root names; later calls return the running one. */
	public static synchronized StubServer start() throws IOException {
		return start(configuredPort());
	}

	/** Starts the stand-in once on that port (a test in another Robolectric sandbox of the same run needs its own); later calls return the running one. */
	public static synchronized StubServer start(int port) throws IOException {
		if (running == null) {
			StubServer s = new StubServer();
			s.listen(port);
			running = s;
		}
		return running;
	}

	public static int configuredPort() throws IOException {
		return URI.create(setting("ws_root")).getPort();
	}

	/** A setting of the app's app.config, where the app finds this server. */
	public static String setting(String key) {
		Properties p = new Properties();
		try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("app.config")) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return p.getProperty(key);
	}

	public StubServer() {
		Routes.register(this);
	}

	public void route(String path, Route r) {
		routes.put(path, r);
	}

	/** A route that needs a saved login: answers the app's "not logged in" failure without one. */
	public void routeLoggedIn(String path, Route r) {
		routes.put(path, req -> req.user == null ? Answer.fail("请先登录!").set("logged_in", "请先登录!") : r.answer(req));
	}

	private void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] photo = store.files.get(path.substring(1));
				send(ex, photo == null ? 404 : 200, photo == null ? new byte[0] : photo, "image/jpeg");
				return;
			}
			Req req = new Req(path);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.parse(body, type, req);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), req.params);
			}
			Route route = routes.get(path);
			Answer a;
			synchronized (store) {
				req.user = store.loggedIn(req.get("cookie_un"), req.get("cookie_up"));
				a = route == null ? null : route.answer(req);
			}
			if (a == null) {
				send(ex, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
			} else {
				send(ex, 200, json(a).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void parseForm(String body, Map<String, String> into) {
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static String json(Map<String, String> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			quote(sb, e.getKey());
			sb.append(':');
			quote(sb, e.getValue());
		}
		return sb.append('}').toString();
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Runs the stand-in on its own until stopped. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in web service on 127.0.0.1:" + configuredPort());
		Thread.currentThread().join();
	}
}
