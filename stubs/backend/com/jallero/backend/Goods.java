// Part of the backend stand-in: the product page (colours, sizes, album, promotions, favourite and easy-buy flags),
// collecting a product, the easy-buy one-step order and the authenticity check of a security code.
package com.jallero.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Goods fields read here besides the catalog ones: color and size (the names of this sellable item),
 * album (image URLs, displayImg when absent), style (goods sharing it are the colours and sizes of one
 * style; the productId when absent), needPoints. A colour is named by its first goods in seed order,
 * which is the parentColor of every size of that colour. Also read: reviews {productId}, securityCodes
 * {code, productId, sex, year, series}, and Checkout's seed: promotions, shippings, payments, per user
 * invoices and easyBuy (userId -> {deliverId, shippingId, invoiceId, useFlg}). An easy-buy order is
 * priced and kept like a submitted one (Checkout.order_order_submit) without coupon, balance or points.
 */
class Goods {

	private static final String NO_GOODS = "商品不存在";

	/** The product, its style's colours and sizes, and for a signed-in caller the favourite and easy-buy flags. */
	public void productpage(Call c) {
		Map<String, Object> g = c.store.goods(c.i("productId"));
		if (g == null) {
			c.data = Call.map("message", NO_GOODS);
			c.fail(400, NO_GOODS);
			return;
		}
		Map<String, Object> l = c.store.loginOf(c.i("userId"), c.p("token"));
		Object userId = l == null ? null : l.get("userId");
		List<Object> spec = new ArrayList<Object>();
		Map<String, List<Object>> sizes = new LinkedHashMap<String, List<Object>>();
		int parentColor = 0;
		for (Map<String, Object> s : c.store.list("goods")) {
			if (!style(s).equals(style(g))) {
				continue;
			}
			String color = color(s);
			if (!sizes.containsKey(color)) {
				sizes.put(color, new ArrayList<Object>());
				spec.add(Call.map("color", Call.map("displayName", color, "displayImg", s.get("displayImg"), "productId", s.get("productId")),
						"size", sizes.get(color)));
				parentColor = color.equals(color(g)) ? Store.num(s.get("productId")) : parentColor;
			}
			sizes.get(color).add(Call.map("productId", s.get("productId"), "size", s.getOrDefault("size", "均码"), "stock", s.get("stock"),
					"sku", s.get("sku"), "salePrice", s.get("salePrice"), "marketPrice", s.get("marketPrice"),
					"isFavorite", favorite(c, userId, Store.num(s.get("productId")))));
		}
		List<Object> promotion = new ArrayList<Object>();
		Map<String, Object> gp = c.store.list("promotions") == null ? null : Checkout.goodsPromotion(c.store, Store.num(g.get("productId")));
		if (gp != null) {
			promotion.add(Call.map("promotionId", gp.get("promotionId"), "promotionDesc", gp.get("promotionInfo"), "promotionPrice", gp.get("price")));
		}
		int comments = 0;
		for (Map<String, Object> r : list(c, "reviews")) {
			comments += Store.num(r.get("productId")) == Store.num(g.get("productId")) ? 1 : 0;
		}
		int needPoints = Store.num(g.getOrDefault("needPoints", 0));
		Object album = g.containsKey("album") ? g.get("album") : List.of(g.get("displayImg"));
		// isDiscount: the shop has no member prices, the sale price is everyone's price.
		c.data = Call.map("productId", g.get("productId"), "productName", g.get("productName"), "marketPrice", g.get("marketPrice"),
				"salePrice", g.get("salePrice"), "stock", g.get("stock"), "productDetail", g.get("productDetail"), "parentColor", parentColor,
				"displayAlbum", album, "promotion", promotion, "isFavorite", favorite(c, userId, Store.num(g.get("productId"))),
				"isEasyBuy", userId != null && easyBuy(c, userId) != null, "commentsCount", comments, "isPoint", needPoints > 0,
				"isDiscount", false, "needPoints", needPoints, "spec", spec);
	}

	/** Adds the product to the user's favourites; one already there is reported, not added twice. */
	public void favorite_favorite_add(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		Map<String, Object> g = c.store.goods(c.i("productId"));
		if (g == null) {
			c.fail(400, NO_GOODS);
			return;
		}
		if (favorite(c, u.get("userId"), c.i("productId"))) {
			c.message = "您已收藏了该商品！";
			return;
		}
		c.store.of("favorites", u.get("userId")).add(Call.map("productId", g.get("productId"), "createTime", Trade.now()));
		c.message = "收藏成功";
	}

	/**
	 * Orders amount of productId with the user's easy-buy address, shipping method, invoice ({} for none) and the
	 * first payment of the shipping's kind (online or cash on delivery); takes the amount off the stock.
	 */
	@SuppressWarnings("unchecked")
	public void easyBuy_easyBuy_commitOrder(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		Object uid = u.get("userId");
		Map<String, Object> e = easyBuy(c, uid);
		Map<String, Object> a = e == null ? null : Store.find(c.store.of("addresses", uid), "deliveryId", Store.num(e.get("deliverId")));
		Map<String, Object> method = a == null ? null
				: Store.find(Checkout.shippings(c.store, Store.num(a.get("provinceId")), Store.num(a.get("cityId"))), "shippingId", Store.num(e.get("shippingId")));
		Map<String, Object> pay = null;
		for (Map<String, Object> p : method == null ? new ArrayList<Map<String, Object>>() : list(c, "payments")) {
			pay = pay == null && online(p.get("online")) == online(method.get("online")) ? p : pay;
		}
		Map<String, Object> g = c.store.goods(c.i("productId"));
		int amount = c.i("amount");
		String bad = e == null ? "您还没有开通轻松购" : pay == null ? "轻松购设置不完整" : g == null ? NO_GOODS : amount < 1 ? "购买商品数不能少于1件"
				: amount > Store.num(g.get("stock")) ? "库存不足" : null;
		if (bad != null) {
			c.fail(400, bad);
			return;
		}
		long price = Checkout.price(c.store, g);
		long sum = price * amount;
		Map<String, Object> op = Checkout.orderPromotion(c.store, sum);
		long discount = op == null ? 0 : Math.min(sum, Checkout.cents(op.get("discount")));
		long fee = Checkout.fee(method, sum);
		long orderSum = sum - discount + fee;
		String limit = Checkout.limitError(method, pay, orderSum);
		if (limit != null) {
			c.fail(400, limit);
			return;
		}
		Map<String, Object> invoice = Store.find(c.store.of("invoices", uid), "invoiceID", Store.num(e.get("invoiceId")));
		int id = Store.next(Store.rows(c.store.map("orders")), "orderId", 1000);
		g.put("stock", Store.num(g.get("stock")) - amount);
		List<Object> promotions = new ArrayList<Object>();
		if (discount > 0) {
			promotions.add(Call.map("promotionId", op.get("promotionId"), "promotionName", op.get("tips"), "promotionType", "ORDER", "discount", Checkout.yuan(discount)));
		}
		boolean online = online(method.get("online"));
		c.store.of("orders", uid).add(Call.map("orderId", id, "orderTime", (int) (System.currentTimeMillis() / 1000),
				"products", new ArrayList<Object>(List.of(Call.map("productId", g.get("productId"), "amount", amount, "price", Checkout.yuan(price), "needPoints", 0))),
				"delivery", Checkout.delivery(a),
				"shipping", Call.map("shippingId", method.get("shippingId"), "shippingName", method.get("shippingName"), "online", online ? 1 : 0,
						"shippingFee", Checkout.money(fee)),
				"payment", Call.map("paymentId", pay.get("paymentId"), "paymentName", pay.get("paymentName")),
				"invoice", invoice == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(invoice),
				"payments", new ArrayList<Object>(List.of(Call.map("paymentId", pay.get("paymentId"), "paymentName", pay.get("paymentName"), "paymentSum",
						Checkout.yuan(orderSum), "online", online))),
				"promotions", promotions, "couponId", 0, "productSum", Checkout.yuan(sum), "discount", Checkout.yuan(discount), "couponMoney", 0.0,
				"shippingFee", Checkout.yuan(fee), "orderSum", Checkout.yuan(orderSum), "balanceUsed", 0.0, "pointsUsed", 0, "pointsMoney", 0.0,
				"exchangePoints", 0, "payAmount", Checkout.yuan(orderSum), "remark", "",
				"status", Call.map("orderStatus", 1, "payStatus", orderSum == 0 ? 3 : 1, "deliveryStatus", 1),
				"trace", new ArrayList<Object>(List.of(Call.map("time", Trade.now(), "content", "订单已提交，等待处理")))));
		c.data = Call.map("orderId", String.valueOf(id), "orderSum", Checkout.yuan(orderSum));
		c.message = "下单成功";
	}

	/**
	 * codeUrl is the code or a link ending in it (after the last '/' or '='). Answers its digits (the last
	 * four, the check digits, in red) and the goods it was printed for.
	 */
	public void securityCode(Call c) {
		String code = c.trimmed("codeUrl").replaceAll("^.*[/=]", "");
		Map<String, Object> s = null;
		for (Map<String, Object> x : list(c, "securityCodes")) {
			s = x.get("code").equals(code) ? x : s;
		}
		Map<String, Object> g = s == null ? null : c.store.goods(Store.num(s.get("productId")));
		if (g == null) {
			c.refuse("防伪码不存在");
			return;
		}
		List<Object> digits = new ArrayList<Object>();
		for (int i = 0; i < code.length(); i++) {
			digits.add(Call.map("code", String.valueOf(code.charAt(i)), "color", i < code.length() - 4 ? "#333333" : "#E60012"));
		}
		Map<String, Object> cat = c.store.category(Store.num(g.get("catId")));
		Map<String, Object> top = c.store.category(c.store.top(Store.num(g.get("catId"))));
		c.data = Call.map("securityArray", digits, "product", Call.map("productID", String.valueOf(g.get("productId")), "productSize", g.getOrDefault("size", "均码"),
				"productColor", color(g), "prodcutName", g.get("productName"), "listgoods", g.get("sku"), "productSeries", s.get("series"),
				"productSex", s.get("sex"), "productSale", s.get("year"), "bigcategory", top.get("catName"), "smallcategory", cat.get("catName")));
	}

	/** The user's easy-buy settings when they are switched on, else null. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> easyBuy(Call c, Object userId) {
		Map<String, Object> set = c.store.map("easyBuy") == null ? null : (Map<String, Object>) c.store.map("easyBuy").get(String.valueOf(userId));
		return set != null && Boolean.TRUE.equals(set.get("useFlg")) ? set : null;
	}

	/** A payment's or shipping method's online flag: true or 1. */
	private static boolean online(Object o) {
		return Boolean.TRUE.equals(o) || o instanceof Number && ((Number) o).intValue() == 1;
	}

	private static boolean favorite(Call c, Object userId, int productId) {
		return userId != null && Store.find(c.store.of("favorites", userId), "productId", productId) != null;
	}

	static String style(Map<String, Object> g) {
		return String.valueOf(g.getOrDefault("style", g.get("productId")));
	}

	static String color(Map<String, Object> g) {
		return String.valueOf(g.getOrDefault("color", "默认"));
	}

	static List<Map<String, Object>> list(Call c, String name) {
		return c.store.list(name) == null ? new ArrayList<Map<String, Object>>() : c.store.list(name);
	}

}
