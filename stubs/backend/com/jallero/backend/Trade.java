// Part of the backend stand-in: the signed-in user's cart, favourites, default address and last order (the background sync scopes).
package com.jallero.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Trade {

	public void getCartView(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		List<Object> products = new ArrayList<Object>();
		for (Map<String, Object> l : c.store.of("carts", u.get("userId"))) {
			Map<String, Object> g = c.store.goods(Store.num(l.get("productId")));
			boolean point = Store.num(l.get("productType")) == 4;
			Map<String, Object> p = item(g);
			Map<String, Object> gp = Checkout.goodsPromotion(c.store, Store.num(g.get("productId")));
			p.putAll(Call.map("purchasePrice", Checkout.yuan(Checkout.price(c.store, g)), "amount", l.get("amount"), "skuCode", g.get("sku"), "specLabel", "",
					"createTime", l.get("createTime"), "promotionId", gp == null ? 0 : gp.get("promotionId"),
					"promotionTips", gp == null ? "" : gp.get("promotionInfo"), "isPoint", point,
					"needPoints", point ? g.getOrDefault("needPoints", 0) : 0));
			products.add(p);
		}
		c.data = Call.map("products", products, "summary", summary(c, u));
	}

	/** oper add (adds amount), change (sets it), remove or clear; answers the cart summary. */
	public void operCart(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		List<Map<String, Object>> cart = c.store.of("carts", u.get("userId"));
		String oper = c.p("oper");
		Map<String, Object> line = null;
		for (Map<String, Object> l : cart) {
			if (Store.num(l.get("productId")) == c.i("productId")) {
				line = l;
			}
		}
		if ("clear".equals(oper)) {
			cart.clear();
		} else if ("remove".equals(oper)) {
			cart.remove(line);
		} else if ("add".equals(oper) || "change".equals(oper)) {
			Map<String, Object> g = c.store.goods(c.i("productId"));
			if (g == null) {
				c.fail(400, "商品不存在");
				return;
			}
			int amount = c.i("amount") + ("add".equals(oper) && line != null ? Store.num(line.get("amount")) : 0);
			if (amount > Store.num(g.get("stock"))) {
				c.fail(400, "库存不足");
				return;
			}
			if (line == null) {
				line = Call.map("productId", g.get("productId"), "productType", c.i("productType") == 0 ? 1 : c.i("productType"), "createTime", now());
				cart.add(line);
			}
			line.put("amount", amount);
		} else {
			c.fail(400, "不支持的购物车操作 " + oper);
			return;
		}
		u.put("cartTime", String.valueOf(System.currentTimeMillis() / 1000));
		c.data = summary(c, u);
	}

	public void getUserFavorite(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		List<Object> favorites = new ArrayList<Object>();
		for (Map<String, Object> f : c.store.of("favorites", u.get("userId"))) {
			Map<String, Object> p = item(c.store.goods(Store.num(f.get("productId"))));
			p.put("createTime", f.get("createTime"));
			favorites.add(p);
		}
		c.data = Call.map("userId", u.get("userId"), "favorites", favorites);
	}

	public void getDefaultAddress(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		for (Map<String, Object> a : c.store.of("addresses", u.get("userId"))) {
			if (Boolean.TRUE.equals(a.get("isDefault"))) {
				c.data = a;
				return;
			}
		}
		c.fail(400, "没有默认收货地址");
	}

	/**
	 * The latest order's delivery, shipping, payment and invoice when it is newer than orderTime, else 304.
	 * The delivery goes out as the checkout reads it: region ids as text, "deliverId", "phone".
	 */
	@SuppressWarnings("unchecked")
	public void getLastOrderInfo(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		Map<String, Object> last = null;
		for (Map<String, Object> o : c.store.of("orders", u.get("userId"))) {
			if (Store.num(o.get("orderTime")) > (last == null ? c.i("orderTime") : Store.num(last.get("orderTime")))) {
				last = o;
			}
		}
		if (last == null) {
			c.fail(304, "没有新的订单");
			return;
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>((Map<String, Object>) last.get("delivery"));
		for (String k : new String[] { "provinceId", "cityId", "districtId" }) {
			d.put(k, String.valueOf(d.get(k)));
		}
		d.put("deliverId", d.remove("deliveryId"));
		d.put("phone", d.remove("mobile"));
		c.data = Call.map("orderTime", last.get("orderTime"), "delivery", d, "shipping", last.get("shipping"),
				"payment", last.get("payment"), "invoice", last.get("invoice"));
	}

	private static Map<String, Object> item(Map<String, Object> g) {
		return Call.map("productId", g.get("productId"), "productName", g.get("productName"), "productImg", g.get("displayImg"),
				"marketPrice", g.get("marketPrice"), "salePrice", g.get("salePrice"));
	}

	private static Map<String, Object> summary(Call c, Map<String, Object> u) {
		int qty = 0;
		long price = 0;
		for (Map<String, Object> l : c.store.of("carts", u.get("userId"))) {
			int n = Store.num(l.get("amount"));
			qty += n;
			price += n * Checkout.price(c.store, c.store.goods(Store.num(l.get("productId"))));
		}
		Map<String, Object> op = Checkout.orderPromotion(c.store, price);
		return Call.map("timestamp", u.getOrDefault("cartTime", "0"), "qty", qty, "price", Checkout.yuan(price),
				"orderPromotionId", op == null ? 0 : op.get("promotionId"), "tips", op == null ? "" : op.get("tips"),
				"discount", op == null ? 0 : op.get("discount"));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
