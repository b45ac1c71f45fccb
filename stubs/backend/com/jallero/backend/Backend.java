// Part of the backend stand-in: the shop server on 127.0.0.1:80 (http) and :443 (https) serving the gateway scopes, images and apks.
package com.jallero.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each area class answers the scope named by a public method taking a Call, '_' standing for '.'
 * (Account.unionLogin_unionLogin_logout answers "unionLogin.unionLogin.logout").
 */
public class Backend implements HttpHandler {

	private static final String MARKER = "jallero.backend";
	private static final String HTTP_STATUS = "jallero.httpStatus";
	private static final char[] PASS = "changeit".toCharArray();
	private static Backend running;
	private final Store store;
	private final Map<String, Object[]> scopes = new HashMap<String, Object[]>();

	private Backend(Store store) {
		this.store = store;
		for (Object area : new Object[] { new Account(), new Home(), new Trade(), new Help(), new Catalog(), new Posts(), new Checkout(), new Goods(), new Orders(), new Rewards(), new Members(), new Share(), new WeiDian() }) {
			for (Method m : area.getClass().getDeclaredMethods()) {
				if (Modifier.isPublic(m.getModifiers()) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Call.class) {
					scopes.put(m.getName().replace('_', '.'), new Object[] { area, m });
				}
			}
		}
	}

	/**
	 * Starts the server once per JVM. The shared state sits in the system properties under MARKER,
	 * so a Backend in another class loader finds it and works on the running server's state.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized Backend start() {
		if (running == null) {
			Object state = System.getProperties().get(MARKER);
			if (state != null) {
				running = new Backend(new Store((Map<String, Object>) state));
			} else {
				running = new Backend(new Store(Store.seed()));
				running.listen();
				System.getProperties().put(MARKER, running.store.state);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		start();
	}

	public Store store() {
		return store;
	}

	private void listen() {
		try (InputStream in = Backend.class.getResourceAsStream("/tls/server.p12")) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASS);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASS);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ctx));
			http.createContext("/", this);
			https.createContext("/", this);
			http.start();
			https.start();
			Push.start(store);
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in cannot start", e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json";
		byte[] body = null;
		int status = 200;
		synchronized (store.state) {
			if (path.startsWith("/images/") && path.endsWith(".png")) {
				type = "image/png";
				// Any path under /images/ that ends in .png gets the same bundled image, whatever
				// file it names, where a real image server answers each path with its own file.
				try (InputStream in = Backend.class.getResourceAsStream("placeholder.png")) {
					body = in.readAllBytes();
				}
			} else if (path.equals("/apk/shop_" + store.map("version").get("versionName") + ".apk")) {
				type = "application/vnd.android.package-archive";
				// The body is only the text "shop " plus the version name, sent under the Android
				// package content type, so it is not an installable APK as a real download would
				// be.
				body = ("shop " + store.map("version").get("versionName")).getBytes(StandardCharsets.UTF_8);
			} else if (path.contains("gateway")) {
				Map<String, Object> reply = gateway(ex);
				Object http = reply.remove(HTTP_STATUS);
				status = http == null ? status : (Integer) http;
				body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
			}
		}
		if (body == null) {
			status = 404;
			type = "text/plain";
			body = ("no such page " + path).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Map<String, Object> gateway(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), form);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] in = ex.getRequestBody().readAllBytes();
		if (ct != null && ct.startsWith("multipart/form-data")) {
			multipart(new String(in, StandardCharsets.ISO_8859_1), ct.substring(ct.indexOf("boundary=") + 9), form);
		} else {
			decode(new String(in, StandardCharsets.UTF_8), form);
		}
		String scope = form.get("scope");
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (scope == null || scope.isEmpty()) {
			String id = cookie(ex, "PHPSESSID");
			if (id == null || !store.map("sessions").containsKey(id)) {
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + store.newSession() + "; path=/");
			}
			reply.put("code", 200);
			return reply;
		}
		Object[] h = scopes.get(scope);
		if (h == null) {
			reply.put("code", 404);
			reply.put("message", "unknown scope " + scope);
			return reply;
		}
		try {
			Call c = new Call(store, form);
			c.session = cookie(ex, "PHPSESSID");
			((Method) h[1]).invoke(h[0], c);
			if (c.status != 200) {
				reply.put(HTTP_STATUS, c.status);
			}
			reply.put("code", c.code);
			if (c.data != null) {
				reply.put("data", c.data);
			}
			reply.put("message", c.message);
		} catch (InvocationTargetException e) {
			reply.put("code", 500);
			reply.put("message", scope + ": " + e.getCause());
		} catch (Exception e) {
			reply.put("code", 500);
			reply.put("message", scope + ": " + e);
		}
		return reply;
	}

	private static void decode(String s, Map<String, String> form) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			form.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
					e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	/** Keeps the text parts; the body is read as ISO-8859-1 so each part's bytes can be taken back as UTF-8. */
	private static void multipart(String body, String boundary, Map<String, String> form) {
		for (String part : body.split("--" + boundary.replace("\"", ""))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head || part.substring(0, head).contains("filename=")) {
				continue;
			}
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
					new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static String cookie(HttpExchange ex, String name) {
		String all = ex.getRequestHeaders().getFirst("Cookie");
		if (all != null) {
			for (String c : all.split(";")) {
				if (c.trim().startsWith(name + "=")) {
					return c.trim().substring(name.length() + 1);
				}
			}
		}
		return null;
	}
}
