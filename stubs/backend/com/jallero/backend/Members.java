// Part of the backend stand-in: the member card ("宁聚卡") once signed in by Account.memberLogin — its home (points, rank privilege),
// notices, points-exchange gifts, rank rules, the holder's information and registration — and the store list.
package com.jallero.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * State (a missing top-level key reads as empty): members [{memberCardNo, ..., memberIntegration, memberRank, isRegister}],
 * memberRanks [{rankID (the app's id: 0 普通会员, 1 铜牌会员, 2 银牌会员, 3 金牌会员), rankName, minIntegration, privilege}],
 * news [{title, content, date}], goods.needPoints (> 0: a gift for that many points), stores [{storeName, storeImg, storeTitle,
 * storeContent (the street address), area (optional), mobile, longitude, latitude, storeShowTime, targetURL, targetType (optional)}].
 * A card is named by memberCardNo alone; an unknown card, or a refused edit, answers HTTP 400 (the app's failure path).
 */
class Members {

	/** The fields the holder's form edits; points, rank, phone and card number stay the server's. */
	private static final String[] FORM = { "memberName", "memberIdCardNo", "email", "QQ", "address", "job", "income", "hobby" };
	private static final String[] INFO = { "memberCardNo", "memberName", "memberIdCardNo", "income", "email", "QQ", "phone", "job", "hobby",
			"address", "memberIntegration", "memberRank" };

	/** The card's points and the privilege of its rank (by the card's rank name, else by the rankID sent). */
	public void memberHome(Call c) {
		Map<String, Object> m = card(c);
		if (m != null) {
			Map<String, Object> r = rank(c, String.valueOf(m.get("memberRank")), c.i("rankID"));
			c.data = Call.map("memberIntegration", String.valueOf(m.get("memberIntegration")), "memberCoupon", r == null ? "" : r.get("privilege"));
		}
	}

	/** The notices, newest first. */
	public void newInform(Call c) {
		if (card(c) == null) {
			return;
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(Goods.list(c, "news"));
		all.sort(Comparator.comparing((Map<String, Object> n) -> String.valueOf(n.get("date"))).reversed());
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> n : all) {
			l.add(Call.map("title", n.get("title"), "date", n.get("date"), "description", n.get("content")));
		}
		c.data = l;
	}

	/** Goods with needPoints, fewest points first; sizeID is the item's productId, colorID its colour's (first of style and colour). */
	public void creditsExchangeProductList(Call c) {
		if (card(c) == null) {
			return;
		}
		List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : Goods.list(c, "goods")) {
			if (Store.num(g.getOrDefault("needPoints", 0)) > 0) {
				gifts.add(g);
			}
		}
		gifts.sort(Comparator.comparingInt((Map<String, Object> g) -> Store.num(g.get("needPoints"))));
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> g : gifts) {
			int colorId = Store.num(g.get("productId"));
			for (Map<String, Object> s : Goods.list(c, "goods")) {
				if (Goods.style(s).equals(Goods.style(g)) && Goods.color(s).equals(Goods.color(g))) {
					colorId = Store.num(s.get("productId"));
					break;
				}
			}
			l.add(Call.map("productId", String.valueOf(g.get("productId")), "productName", g.get("productName"), "productPicture", g.get("displayImg"),
					"sizeID", Store.num(g.get("productId")), "productSize", g.getOrDefault("size", "均码"), "colorID", colorId, "productColor", Goods.color(g),
					"inventory", String.valueOf(g.get("stock")), "integration", String.valueOf(g.get("needPoints"))));
		}
		c.data = l;
	}

	/** The rank rules: one card per rank, lowest first (the app sends no card number here). */
	public void memberCard(Call c) {
		List<Map<String, Object>> ranks = new ArrayList<Map<String, Object>>(Goods.list(c, "memberRanks"));
		ranks.sort(Comparator.comparingInt((Map<String, Object> r) -> Store.num(r.get("minIntegration"))));
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> r : ranks) {
			int min = Store.num(r.get("minIntegration"));
			l.add(Call.map("cardTitle", r.get("rankName"), "cardMessage", (min > 0 ? "累计积分满" + min + "分，" : "") + r.get("privilege")));
		}
		c.data = Call.map("cardList", l);
	}

	public void getPersonInformation(Call c) {
		Map<String, Object> m = card(c);
		if (m != null) {
			Map<String, Object> d = Call.map();
			for (String k : INFO) {
				d.put(k, Call.text(m, k));
			}
			c.data = d;
		}
	}

	/** Edits a registered card's holder information. */
	public void postInformation(Call c) {
		save(c, true, "修改成功");
	}

	/** Registers an unregistered card with the holder information sent. */
	public void memberRegister(Call c) {
		save(c, false, "注册成功");
	}

	private void save(Call c, boolean registered, String done) {
		Map<String, Object> m = card(c);
		if (m == null) {
			return;
		}
		if (Boolean.TRUE.equals(m.get("isRegister")) != registered) {
			c.refuse(registered ? "会员卡未注册" : "会员卡已注册");
			return;
		}
		for (String k : new String[] { "memberName", "memberIdCardNo", "address", "job" }) {
			if (c.trimmed(k).isEmpty()) {
				c.refuse("会员信息不完整");
				return;
			}
		}
		for (String k : FORM) {
			m.put(k, Call.text(c.param, k));
		}
		m.put("isRegister", true);
		c.message = done;
	}

	/** Stores pageSize a page from index; with isAllowGet 1 and the caller's position, nearest first with distance in km. */
	public void storeList(Call c) {
		double lng = dbl(c.p("longitude"));
		double lat = dbl(c.p("latitude"));
		boolean located = c.i("isAllowGet") == 1 && (lng != 0 || lat != 0);
		List<Object[]> all = new ArrayList<Object[]>();
		for (Map<String, Object> s : Goods.list(c, "stores")) {
			double sLng = dbl(String.valueOf(s.get("longitude")));
			double sLat = dbl(String.valueOf(s.get("latitude")));
			all.add(new Object[] { s, located && (sLng != 0 || sLat != 0) ? km(lat, lng, sLat, sLng) : Double.MAX_VALUE });
		}
		if (located) {
			all.sort(Comparator.comparingDouble((Object[] o) -> (Double) o[1]));
		}
		int size = Math.max(1, c.i("pageSize"));
		int index = Math.max(1, c.i("index"));
		List<Object> page = new ArrayList<Object>();
		for (Object[] found : Call.page(all, index, size)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> s = (Map<String, Object>) found[0];
			double d = (Double) found[1];
			String content = String.valueOf(s.getOrDefault("storeContent", ""));
			content = (s.get("area") == null ? "" : "地区：" + s.get("area") + "\n") + (content.startsWith("地址：") ? content : "地址：" + content);
			page.add(Call.map("storeName", s.get("storeName"), "storeImg", s.get("storeImg"),
					"storeTitle", s.get("storeTitle"), "storeContent", content, "storeShowTime", s.get("storeShowTime"),
					"mobile", s.get("mobile"), "longitude", s.get("longitude"), "latitude", s.get("latitude"),
					"distance", d == Double.MAX_VALUE ? "" : String.format(Locale.ROOT, "%.2f", d),
					"targetURL", s.getOrDefault("targetURL", ""), "targetType", s.getOrDefault("targetType", 0)));
		}
		c.data = Call.map("pageIndex", index, "pageCount", Call.pages(all.size(), size), "count", all.size(), "storeList", page);
	}

	/** The card named by memberCardNo; else refuses and gives null. */
	private static Map<String, Object> card(Call c) {
		for (Map<String, Object> m : Goods.list(c, "members")) {
			if (String.valueOf(m.get("memberCardNo")).equals(c.p("memberCardNo"))) {
				return m;
			}
		}
		c.refuse("会员卡不存在");
		return null;
	}

	private static Map<String, Object> rank(Call c, String name, int rankId) {
		Map<String, Object> byId = null;
		for (Map<String, Object> r : Goods.list(c, "memberRanks")) {
			if (name.equals(r.get("rankName"))) {
				return r;
			}
			byId = Store.num(r.get("rankID")) == rankId ? r : byId;
		}
		return byId;
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static double dbl(String s) {
		try {
			return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
