// Part of the backend stand-in: rewards — the user's coupons, the balance and points ledger, the points mall,
// and shake-to-win (draw a prize, claim it) with its keyword cloud.
package com.jallero.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * State (a missing top-level key reads as empty): userCoupons (userId -> [{couponId, couponCode (optional: the coupon's code),
 * getTime}]), ledger (userId -> [{transId, account U_YE/U_JF, amount (signed: + in, - out), datetime, description}]), pointIntervals
 * [{intervalId, intervalName, minPoints, maxPoints (optional)}], goods.needPoints (> 0: in the points mall), shakePrizes [{prizeId,
 * type SHAKE_PRODUCT (productId) / SHAKE_COUPON (couponId) / SHAKE_PONITS (points), stock, img, description (both optional)}],
 * shakes (applyId -> draw {applyId, userId (0 signed out), prizeId, type, showId, showAmount, time, claimed}).
 * A coupon is used while it is on one of the user's orders that is not cancelled (orderStatus 2), expired after its endDate.
 * The balance and points an order spent (balanceUsed, pointsUsed, exchangePoints) are ledger entries derived from the order, and so
 * is their refund once the order is cancelled.
 */
class Rewards {

	private static final String[] TAG_COLORS = { "#E4393C", "#FF8800", "#3366CC" };

	/** One page (of pageSize) of the user's coupons in status 1 unused, 2 expired or 3 used; records always sent. */
	public void coupon_coupon_list(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			c.data = Call.map("records", 0);
			return;
		}
		Object uid = u.get("userId");
		List<Object[]> mine = new ArrayList<Object[]>();
		List<Map<String, Object>> held = new ArrayList<Map<String, Object>>(of(c.store, "userCoupons", uid));
		Collections.reverse(held);
		for (Map<String, Object> h : held) {
			mine.add(new Object[] { coupon(c.store, Store.id(h.get("couponId"))), h });
		}
		for (Map<String, Object> o : c.store.of("orders", uid)) {
			mine.add(new Object[] { coupon(c.store, Store.id(o.get("couponId"))), null });
		}
		List<Object> rows = new ArrayList<Object>();
		Set<Integer> seen = new HashSet<Integer>();
		for (Object[] m : mine) {
			@SuppressWarnings("unchecked")
			Map<String, Object> cp = (Map<String, Object>) m[0];
			@SuppressWarnings("unchecked")
			Map<String, Object> h = (Map<String, Object>) m[1];
			if (cp != null && seen.add(Store.id(cp.get("couponId"))) && status(c.store, cp, uid) == c.i("status")) {
				rows.add(Call.map("couponMoney", money(cp.get("amount")), "couponName", cp.get("couponName"),
						"couponCode", h != null && h.get("couponCode") != null ? h.get("couponCode") : Checkout.code(cp),
						"startUseTime", cp.get("startDate"), "endUseTime", cp.get("endDate")));
			}
		}
		Map<String, Object> d = page(c, rows);
		d.put("coupons", d.remove("list"));
		c.data = d;
	}

	/**
	 * account U_YE (balance) or U_JF (points), transType ALL/IN/OUT, sortOrder ASC or else newest first, paged; failures as data.message.
	 * An order's payment and, once it is cancelled (Orders.ordercancel gives them back), its refund carry the orderId as transId.
	 */
	@SuppressWarnings("unchecked")
	public void getUserAccountDetail(Call c) {
		Map<String, Object> u = c.user();
		String account = c.p("account");
		if (u != null && !"U_YE".equals(account) && !"U_JF".equals(account)) {
			c.fail(400, "账户类型不正确");
		}
		if (c.code != 200) {
			c.data = Call.map("message", c.message);
			return;
		}
		Object uid = u.get("userId");
		boolean points = "U_JF".equals(account);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : of(c.store, "ledger", uid)) {
			if (account.equals(e.get("account"))) {
				all.add(e);
			}
		}
		for (Map<String, Object> o : c.store.of("orders", uid)) {
			long balance = Checkout.cents(o.get("balanceUsed"));
			int off = Store.id(o.get("pointsUsed"));
			int exchange = Store.id(o.get("exchangePoints"));
			String what = points ? (off > 0 && exchange > 0 ? "积分抵扣及兑换" : exchange > 0 ? "积分兑换商品" : "积分抵扣") : "余额支付";
			if (points ? off + exchange > 0 : balance > 0) {
				Object spent = points ? (Object) (off + exchange) : (Object) Checkout.yuan(balance);
				all.add(Call.map("transId", Store.id(o.get("orderId")), "amount", points ? (Object) (-off - exchange) : (Object) Checkout.yuan(-balance),
						"datetime", Orders.time(Store.id(o.get("orderTime"))),
						"description", "订单" + o.get("orderId") + what));
				Map<String, Object> st = (Map<String, Object>) o.getOrDefault("status", Call.map());
				String cancelled = null;
				for (Map<String, Object> t : (List<Map<String, Object>>) o.getOrDefault("trace", new ArrayList<Object>())) {
					cancelled = "订单已取消".equals(t.get("content")) ? String.valueOf(t.get("time")) : cancelled;
				}
				if (Store.id(st.getOrDefault("orderStatus", 1)) == 2) {
					all.add(Call.map("transId", Store.id(o.get("orderId")), "amount", spent, "datetime", cancelled != null ? cancelled : Trade.now(),
							"description", "订单" + o.get("orderId") + "取消，退回" + (points ? "积分" : "余额")));
				}
			}
		}
		List<Map<String, Object>> picked = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : all) {
			double amount = ((Number) e.get("amount")).doubleValue();
			if ("IN".equals(c.p("transType")) ? amount > 0 : !"OUT".equals(c.p("transType")) || amount < 0) {
				picked.add(e);
			}
		}
		Comparator<Map<String, Object>> order = new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int t = String.valueOf(a.get("datetime")).compareTo(String.valueOf(b.get("datetime")));
				return t != 0 ? t : Integer.compare(Store.id(a.get("transId")), Store.id(b.get("transId")));
			}
		};
		Collections.sort(picked, order);
		if (!"ASC".equals(c.p("sortOrder"))) {
			Collections.reverse(picked);
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> e : picked) {
			rows.add(Call.map("transId", e.get("transId"), "amount", e.get("amount"), "datetime", e.get("datetime"), "description", e.get("description")));
		}
		Map<String, Object> d = page(c, rows);
		d.put("detail", d.remove("list"));
		c.data = d;
	}

	/** Goods with needPoints in categoryId ("0" all) and points interval pointIntervalId (0 any), sorted by sortBy POINTS/PRICE/SALES, paged. */
	public void points_pointsMall_list(Call c) {
		Map<String, Object> interval = Store.find(Goods.list(c, "pointIntervals"), "intervalId", c.i("pointIntervalId"));
		int cat = Store.id(c.p("categoryId"));
		List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
		List<Object> subCats = new ArrayList<Object>();
		Set<Integer> tops = new HashSet<Integer>();
		for (Map<String, Object> g : c.store.list("goods")) {
			int need = Store.id(g.get("needPoints"));
			if (need <= 0) {
				continue;
			}
			int top = c.store.top(Store.id(g.get("catId")));
			if (tops.add(top) && c.store.category(top) != null) {
				subCats.add(Call.map("catId", top, "catName", c.store.category(top).get("catName")));
			}
			if ((cat == 0 || c.store.within(Store.id(g.get("catId")), cat)) && (interval == null || need >= Store.id(interval.get("minPoints"))
					&& (!interval.containsKey("maxPoints") || need <= Store.id(interval.get("maxPoints"))))) {
				goods.add(g);
			}
		}
		final String by = String.valueOf(c.p("sortBy")).toUpperCase();
		final Store s = c.store;
		Comparator<Map<String, Object>> order = new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(key(a), key(b));
			}

			private long key(Map<String, Object> g) {
				return by.startsWith("PRICE") ? Checkout.price(s, g) : by.startsWith("SALE") ? Store.id(g.get("sales")) : Store.id(g.get("needPoints"));
			}
		};
		Collections.sort(goods, "ASC".equals(c.p("sortOrder")) ? order : Collections.reverseOrder(order));
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> g : goods) {
			rows.add(Call.map("productId", g.get("productId"), "productName", g.get("productName"), "productImg", g.get("displayImg"),
					"salePrice", Checkout.yuan(Checkout.price(s, g)), "marketPrice", g.get("marketPrice"), "needPoints", Store.id(g.get("needPoints"))));
		}
		Map<String, Object> d = page(c, rows);
		d.put("products", d.remove("list"));
		d.put("pageCount", Math.max(1, Store.id(d.get("pageCount"))));
		List<Object> intervals = new ArrayList<Object>();
		for (Map<String, Object> iv : Goods.list(c, "pointIntervals")) {
			intervals.add(Call.map("intervalId", Store.id(iv.get("intervalId")), "intervalName", iv.get("intervalName")));
		}
		d.put("pointInterval", intervals);
		d.put("subCats", subCats);
		c.data = d;
	}

	/** Draws one prize still in stock (weighted by stock) for the signed-in user, or for userId 0 when signed out (mode 2); the draw is kept by applyId. */
	public void shake_shake_shake(Call c) {
		Map<String, Object> login = c.store.loginOf(c.i("userId"), c.p("token"));
		int uid = login == null ? 0 : Store.num(login.get("userId"));
		List<Map<String, Object>> open = new ArrayList<Map<String, Object>>();
		long total = 0;
		for (Map<String, Object> p : Goods.list(c, "shakePrizes")) {
			if (Store.id(p.get("stock")) > 0 && prize(c.store, p) != null) {
				open.add(p);
				total += Store.id(p.get("stock"));
			}
		}
		if (open.isEmpty()) {
			c.fail(400, "奖品已经摇完了，下次再来吧");
			return;
		}
		long pick = ThreadLocalRandom.current().nextLong(total);
		Map<String, Object> p = open.get(0);
		for (Map<String, Object> o : open) {
			pick -= Store.id(o.get("stock"));
			if (pick < 0) {
				p = o;
				break;
			}
		}
		Map<String, Object> show = prize(c.store, p);
		String applyId = Store.newId();
		table(c.store, "shakes").put(applyId, Call.map("applyId", applyId, "userId", uid, "prizeId", p.get("prizeId"), "type", p.get("type"),
				"showId", show.get("showId"), "showAmount", show.get("showAmount"), "time", Trade.now(), "claimed", false));
		Map<String, Object> d = Call.map("userId", uid, "applyId", applyId, "type", p.get("type"));
		d.putAll(show);
		c.data = d;
	}

	/**
	 * Claims the user's draw applyId (showType and showId must be the draw's): a coupon goes into the user's coupons, points into
	 * integral and the ledger, goods are only marked. data {result OK/FAIL, message, applyId}; a draw is claimed once.
	 */
	@SuppressWarnings("unchecked")
	public void shake_shake_claim(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		Object uid = u.get("userId");
		Map<String, Object> draw = (Map<String, Object>) table(c.store, "shakes").get(c.p("applyId"));
		Map<String, Object> p = draw == null ? null : Store.find(Goods.list(c, "shakePrizes"), "prizeId", Store.id(draw.get("prizeId")));
		Map<String, Object> cp = p == null ? null : coupon(c.store, Store.id(p.get("couponId")));
		boolean holds = false;
		for (Map<String, Object> h : cp == null ? new ArrayList<Map<String, Object>>() : of(c.store, "userCoupons", uid)) {
			holds |= Store.id(h.get("couponId")) == Store.id(cp.get("couponId"));
		}
		String bad = draw == null || p == null || Store.id(draw.get("userId")) != 0 && Store.id(draw.get("userId")) != Store.id(uid) ? "奖品不存在"
				: !String.valueOf(draw.get("type")).equals(c.p("showType")) || Store.id(draw.get("showId")) != c.i("showId") ? "奖品信息不符"
						: Boolean.TRUE.equals(draw.get("claimed")) ? "您已经领取过该奖品"
								: Store.id(p.get("stock")) < 1 || prize(c.store, p) == null ? "奖品已被领完"
										: holds ? "您已拥有该优惠券" : null;
		if (bad != null) {
			c.data = Call.map("result", "FAIL", "message", bad, "applyId", String.valueOf(c.p("applyId")));
			c.fail(400, bad);
			return;
		}
		if (cp != null) {
			of(c.store, "userCoupons", uid).add(Call.map("couponId", cp.get("couponId"), "couponCode", Checkout.code(cp), "getTime", Trade.now()));
		} else if ("SHAKE_PONITS".equals(p.get("type"))) {
			int points = Store.id(p.get("points"));
			u.put("integral", Store.id(u.get("integral")) + points);
			record(c.store, uid, "U_JF", points, "摇一摇获得" + points + "积分");
		}
		p.put("stock", Store.id(p.get("stock")) - 1);
		draw.put("userId", Store.id(uid));
		draw.put("claimed", true);
		c.message = "领取成功";
		c.data = Call.map("result", "OK", "message", c.message, "applyId", draw.get("applyId"));
	}

	/**
	 * size keywords ({tag, color}) that find goods by name: category and goods names; type TAGS_BY_RANDOM picks at random, else the
	 * best-selling first. The colour tells how well the goods the tag finds sell.
	 */
	public void shake_shake_seek(Call c) {
		Map<String, Integer> sales = new LinkedHashMap<String, Integer>();
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> cat : c.store.list("categories")) {
			names.add(String.valueOf(cat.get("catName")));
		}
		for (Map<String, Object> g : c.store.list("goods")) {
			names.add(String.valueOf(g.get("productName")));
		}
		for (String tag : names) {
			for (Map<String, Object> g : c.store.list("goods")) {
				if (String.valueOf(g.get("productName")).contains(tag)) {
					sales.put(tag, sales.getOrDefault(tag, 0) + Store.id(g.get("sales")));
				}
			}
		}
		final Map<String, Integer> sold = sales;
		List<String> tags = new ArrayList<String>(sales.keySet());
		if ("TAGS_BY_RANDOM".equals(c.p("type"))) {
			Collections.shuffle(tags);
		} else {
			Collections.sort(tags, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return sold.get(b) - sold.get(a);
				}
			});
		}
		List<Object> out = new ArrayList<Object>();
		for (String tag : tags.subList(0, Math.min(tags.size(), c.i("size") > 0 ? c.i("size") : tags.size()))) {
			out.add(Call.map("tag", tag, "color", TAG_COLORS[sold.get(tag) >= 200 ? 0 : sold.get(tag) >= 100 ? 1 : 2]));
		}
		c.data = Call.map("tags", out);
	}

	/** Adds an entry to the user's balance (U_YE, yuan) or points (U_JF) ledger; amount is signed. */
	static void record(Store s, Object userId, String account, Object amount, String description) {
		int id = Store.next(Store.rows(table(s, "ledger")), "transId", 0);
		of(s, "ledger", userId).add(Call.map("transId", id, "account", account, "amount", amount, "datetime", Trade.now(), "description", description));
	}

	/** What a prize shows {showId, showText, showImg, description, showAmount}, or null when it cannot be given now. */
	private static Map<String, Object> prize(Store s, Map<String, Object> p) {
		String img = Call.text(p, "img");
		Object type = p.get("type");
		Map<String, Object> show = null;
		if ("SHAKE_PRODUCT".equals(type)) {
			Map<String, Object> g = s.goods(Store.id(p.get("productId")));
			if (g != null && Store.id(g.get("stock")) > 0) {
				show = Call.map("showId", Store.id(g.get("productId")), "showText", g.get("productName"), "showImg", g.get("displayImg"),
						"description", g.get("productName") + "，摇中价" + Checkout.yuan(Checkout.price(s, g)) + "元", "showAmount", Checkout.yuan(Checkout.price(s, g)));
			}
		} else if ("SHAKE_COUPON".equals(type)) {
			Map<String, Object> cp = coupon(s, Store.id(p.get("couponId")));
			if (cp != null && today().compareTo(String.valueOf(cp.getOrDefault("endDate", "9999"))) <= 0) {
				show = Call.map("showId", Store.id(cp.get("couponId")), "showText", cp.get("couponName"), "showImg", img,
						"description", "订单满" + money(cp.get("minAmount")) + "元可用，有效期至" + cp.get("endDate"),
						"showAmount", Checkout.yuan(Checkout.cents(cp.get("amount"))));
			}
		} else if ("SHAKE_PONITS".equals(type) && Store.id(p.get("points")) > 0) {
			show = Call.map("showId", Store.id(p.get("prizeId")), "showText", Store.id(p.get("points")) + "积分", "showImg", img,
					"description", "领取后存入积分账户", "showAmount", (double) Store.id(p.get("points")));
		}
		if (show != null && p.get("description") != null) {
			show.put("description", p.get("description"));
		}
		return show;
	}

	/** 3 used (on an order not cancelled), 2 expired, 1 unused. */
	private static int status(Store s, Map<String, Object> cp, Object userId) {
		if (Checkout.used(s, cp, userId)) {
			return 3;
		}
		return today().compareTo(String.valueOf(cp.getOrDefault("endDate", "9999"))) > 0 ? 2 : 1;
	}

	/** Page pageIndex (from 1) of pageSize (10 when missing): {pageIndex, pageCount, records, list}. */
	private static Map<String, Object> page(Call c, List<Object> all) {
		int size = c.i("pageSize") > 0 ? c.i("pageSize") : 10;
		int index = Math.max(1, c.i("pageIndex"));
		List<Object> list = new ArrayList<Object>(Call.page(all, index, size));
		return Call.map("pageIndex", index, "pageCount", Call.pages(all.size(), size), "records", all.size(), "list", list);
	}

	private static Map<String, Object> coupon(Store s, int couponId) {
		return Store.find(s.list("coupons"), "couponId", couponId);
	}

	/** The top-level map name, made empty when the state has none. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> table(Store s, String name) {
		if (!(s.state.get(name) instanceof Map)) {
			s.state.put(name, new LinkedHashMap<String, Object>());
		}
		return (Map<String, Object>) s.state.get(name);
	}

	private static List<Map<String, Object>> of(Store s, String name, Object userId) {
		table(s, name);
		return s.of(name, userId);
	}

	/** Yuan as a whole number when it has no cents (20 shows as 20元), else with its cents. */
	private static Object money(Object yuan) {
		long cents = Checkout.cents(yuan);
		return cents % 100 == 0 ? (Object) (cents / 100) : (Object) Checkout.yuan(cents);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
