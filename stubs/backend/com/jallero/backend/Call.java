// Part of the backend stand-in: one gateway request (its parameters and parsed "param" JSON) and the reply it builds.
package com.jallero.backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Call {

	final Store store;
	final Map<String, String> form;
	final Map<String, Object> param;
	/** The PHPSESSID cookie the request carries, or null. */
	String session;
	int code = 200;
	/** The HTTP status of the reply: 200 unless a scope answers its refusal as an HTTP error. */
	int status = 200;
	String message = "ok";
	Object data;

	@SuppressWarnings("unchecked")
	Call(Store store, Map<String, String> form) {
		this.store = store;
		this.form = form;
		String p = form.get("param");
		param = p == null || p.isEmpty() ? new LinkedHashMap<String, Object>() : (Map<String, Object>) Json.parse(p);
	}

	String p(String key) {
		Object v = param.get(key);
		return v == null ? null : v.toString();
	}

	int i(String key) {
		Object v = param.get(key);
		return v == null || v.toString().isEmpty() ? 0 : Store.num(v);
	}

	/** The parameter without surrounding blanks, "" when absent. */
	String trimmed(String key) {
		return p(key) == null ? "" : p(key).trim();
	}

	/** The user whose live login the request names by userId and token; else fails with 400 and gives null. */
	Map<String, Object> user() {
		Map<String, Object> l = store.loginOf(i("userId"), p("token"));
		if (l == null) {
			fail(400, "用户未登录");
			return null;
		}
		return store.user(Store.num(l.get("userId")));
	}

	void fail(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/** Fails with 400, answered as an HTTP 400 too: for screens that see a refusal only through onFailure. */
	void refuse(String message) {
		status = 400;
		fail(400, message);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The text under key, "" when absent (a JSON null would break the app's casts and parcels). */
	static String text(Map<String, Object> m, String key) {
		return m.get(key) == null ? "" : m.get(key).toString();
	}

	/** Page index (from 1) of size items, empty past the end. */
	static <T> List<T> page(List<T> all, int index, int size) {
		return all.subList(Math.min(all.size(), (index - 1) * size), Math.min(all.size(), index * size));
	}

	/** How many pages of size the records fill. */
	static int pages(int records, int size) {
		return (records + size - 1) / size;
	}
}
