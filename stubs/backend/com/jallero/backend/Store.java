// Part of the backend stand-in: the in-memory shop state seeded from seed.json, held in plain JDK maps and lists.
package com.jallero.backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The state is only JDK collections, so Backends in other class loaders can work on the same one.
 * Collections: categories, goods, stores, coupons, news, users (seed.json); maps: weidian, home,
 * version (seed.json), sessions (PHPSESSID -> session), logins (stateKey -> login), devices
 * (deviceId -> saved token), codes (phone -> SMS code), crashes (fileName -> report); per user (userId ->
 * list, see of): addresses, favorites {productId, createTime}, orders (seed.json), carts {productId,
 * productType, amount, createTime}. Lists: help {catId, parentId, title, content}, members (seed.json).
 */
public class Store {

	final Map<String, Object> state;

	Store(Map<String, Object> state) {
		this.state = state;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> seed() {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			Map<String, Object> s = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (String k : new String[] { "sessions", "logins", "devices", "codes", "crashes", "carts" }) {
				s.put(k, new LinkedHashMap<String, Object>());
			}
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) state.get(name);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> map(String name) {
		return (Map<String, Object>) state.get(name);
	}

	public Map<String, Object> user(String userName) {
		for (Map<String, Object> u : list("users")) {
			if (u.get("userName").equals(userName)) {
				return u;
			}
		}
		return null;
	}

	public Map<String, Object> user(int userId) {
		return find(list("users"), "userId", userId);
	}

	public Map<String, Object> goods(int productId) {
		return find(list("goods"), "productId", productId);
	}

	public Map<String, Object> category(int catId) {
		return find(list("categories"), "catId", catId);
	}

	/** Whether category cat is ancestor or lies below it (every category lies below 0). */
	public boolean within(int cat, int ancestor) {
		while (cat != ancestor && category(cat) != null) {
			cat = id(category(cat).get("parentId"));
		}
		return cat == ancestor;
	}

	/** The top-level category above cat, or cat itself. */
	public int top(int cat) {
		while (category(cat) != null && id(category(cat).get("parentId")) != 0) {
			cat = id(category(cat).get("parentId"));
		}
		return cat;
	}

	/** Whether no category lies right below catId. */
	public boolean leaf(int catId) {
		for (Map<String, Object> cat : list("categories")) {
			if (num(cat.get("parentId")) == catId) {
				return false;
			}
		}
		return true;
	}

	/** The user's list in the per-user map name, made empty on first use. */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> of(String name, Object userId) {
		Map<String, Object> m = map(name);
		String k = String.valueOf(userId);
		if (!m.containsKey(k)) {
			m.put(k, new ArrayList<Object>());
		}
		return (List<Map<String, Object>>) m.get(k);
	}

	public Map<String, Object> addUser(String userName, String password) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("userId", next(list("users"), "userId", 0));
		u.put("userName", userName);
		u.put("password", password);
		u.put("nickname", userName);
		u.put("integral", 0);
		u.put("mobile", "");
		list("users").add(u);
		return u;
	}

	/** Signs the user in: a new login {userId, userName, token, stateKey, expire (epoch seconds)}. */
	public Map<String, Object> login(Map<String, Object> user) {
		Map<String, Object> l = new LinkedHashMap<String, Object>();
		l.put("userId", num(user.get("userId")));
		l.put("userName", user.get("userName"));
		l.put("token", newId());
		l.put("stateKey", newId());
		l.put("expire", (int) (System.currentTimeMillis() / 1000 + 6 * 3600));
		map("logins").put((String) l.get("stateKey"), l);
		return l;
	}

	/** The unexpired login of that user with that token, or null. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> loginOf(int userId, String token) {
		for (Object o : map("logins").values()) {
			Map<String, Object> l = (Map<String, Object>) o;
			if (num(l.get("userId")) == userId && l.get("token").equals(token) && num(l.get("expire")) > System.currentTimeMillis() / 1000) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Queues a push message for the push server (Push): appends {seq (the highest seq + 1), title,
	 * content, target, mid (the seq as text), userId, timeStamp (now, ms), isAlarm false} to
	 * "pushMessages", making that list on first use. Connected clients get it within ~200 ms.
	 */
	public Map<String, Object> send(String title, String content, String target, int userId) {
		synchronized (state) {
			if (list("pushMessages") == null) {
				state.put("pushMessages", new ArrayList<Object>());
			}
			long seq = next(list("pushMessages"), "seq", 0);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("seq", seq);
			m.put("title", title);
			m.put("content", content);
			m.put("target", target);
			m.put("mid", String.valueOf(seq));
			m.put("userId", userId);
			m.put("timeStamp", System.currentTimeMillis());
			m.put("isAlarm", false);
			list("pushMessages").add(m);
			return m;
		}
	}

	public String newSession() {
		String id = newId().substring(0, 26);
		map("sessions").put(id, new LinkedHashMap<String, Object>());
		return id;
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static int num(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString());
	}

	/** The first row whose key holds that id, or null. */
	static Map<String, Object> find(List<Map<String, Object>> rows, String key, int id) {
		for (Map<String, Object> m : rows) {
			if (m.get(key) != null && id(m.get(key)) == id) {
				return m;
			}
		}
		return null;
	}

	/** One more than the highest key among the rows, and more than floor. */
	static int next(Iterable<?> rows, String key, int floor) {
		int id = floor;
		for (Object r : rows) {
			id = Math.max(id, id(((Map<?, ?>) r).get(key)));
		}
		return id + 1;
	}

	/** The rows of every user's list in a per-user map. */
	static List<Object> rows(Map<String, Object> perUser) {
		List<Object> all = new ArrayList<Object>();
		for (Object l : perUser.values()) {
			all.addAll((List<?>) l);
		}
		return all;
	}

	/** An id or count: 0 when missing or not a number. */
	static int id(Object o) {
		try {
			return o == null || o.toString().isEmpty() ? 0 : o instanceof Number ? ((Number) o).intValue() : (int) Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
