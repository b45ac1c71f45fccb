// Part of the backend stand-in: checkout — shipping methods, buy-now promotions, order submission, invoice titles, coupon check,
// one-tap purchase (easy buy), pay accounts, and the requests that start an online payment (Alipay order string, YeePay gate URL).
package com.jallero.backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seed: shippings {shippingId, shippingName, online 0 cash/1 online, shippingFee, freeShippingLimit, maxOrderSum (optional: an
 * order of that sum or more may not use it)}, payments {paymentId, paymentName, online}, payAccounts {U_YE, U_JF: payTypeID,
 * paymentName, rate (per yuan), limit (most per order)}, promotions {promotionId, type GOODS (productId, price, promotionInfo) or
 * ORDER (minAmount, discount, tips), startDate, endDate}, coupons; per user: invoices {invoiceID, invoiceType, invoiceTitleID,
 * title, content} (the last saved is the default) and easyBuy (userId -> {deliverId, shippingId, invoiceId, useFlg}).
 * Orders are kept in the seeded shape plus amounts, payments, promotions, couponId, status and trace. Money is worked in cents.
 */
class Checkout {

	/** Merchant settings of the outside payment services, which are not rebuilt: only the requests to them are built. */
	private static final String ALIPAY_PARTNER = "2088000000000000";
	private static final String ALIPAY_SELLER = "pay@shop.example";
	private static final String ALIPAY_KEY = "alipay-md5-key-of-the-shop";
	private static final String WEIXIN_APP = "wx0000000000000000";
	private static final String WEIXIN_PARTNER = "1900000000";
	private static final String WEIXIN_KEY = "weixin-md5-key-of-the-shop";
	private static final String YEEPAY_GATE = "https://www.yeepay.com/app-merchant-proxy/node";
	private static final String YEEPAY_MERCHANT = "10000000000";
	private static final String YEEPAY_KEY = "yeepay-hmac-key-of-the-shop";
	private static final String NOTIFY = "https://store.brand.example/api/app/";
	static final String[] DELIVERY = { "deliveryId", "consignee", "provinceId", "provinceName", "cityId", "cityName", "districtId",
			"districtName", "street", "zipCode", "mobile", "tel", "email" };

	/** The shipping methods for a region (province and city needed); data is the list. */
	public void shipping(Call c) {
		List<Map<String, Object>> list = shippings(c.store, c.i("provinceId"), c.i("cityId"));
		if (list.isEmpty()) {
			c.fail(400, "请先选择收货地区");
			return;
		}
		c.data = list;
	}

	/** One product's goods promotion (productPromotions, always sent) and the order promotion its amount reaches. */
	public void order_buyNow_promotion(Call c) {
		if (c.user() == null) {
			return;
		}
		Map<String, Object> g = c.store.goods(c.i("productId"));
		String bad = g == null ? "商品不存在" : c.i("amount") < 1 ? "购买数量不能少于1件" : c.i("amount") > Store.num(g.get("stock")) ? "库存不足" : null;
		if (bad != null) {
			c.fail(400, bad);
			return;
		}
		List<Object> goods = new ArrayList<Object>();
		Map<String, Object> gp = goodsPromotion(c.store, c.i("productId"));
		if (gp != null) {
			goods.add(Call.map("productId", g.get("productId"), "promotionId", gp.get("promotionId"), "promotionInfo", gp.get("promotionInfo"),
					"purchasePrice", yuan(price(c.store, g))));
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		Map<String, Object> op = orderPromotion(c.store, price(c.store, g) * c.i("amount"));
		if (op != null) {
			d.putAll(Call.map("orderPromotionId", op.get("promotionId"), "tips", op.get("tips"), "discount", yuan(cents(op.get("discount")))));
		}
		d.put("productPromotions", goods);
		c.data = d;
	}

	/**
	 * The order of the "param" JSON (trade.Order.toString: orderUser, orderProducts, orderDelivery, orderShipping, orderPayments,
	 * orderInvoice, orderAddition, orderPromotions), priced from the store: goods prices, order promotion, coupon, shipping fee,
	 * then balance and points. A cart checkout (the products are exactly the user's cart lines) empties the cart.
	 */
	@SuppressWarnings("unchecked")
	public void order_order_submit(Call c) {
		Map<String, Object> ou = obj(c.param, "orderUser");
		Map<String, Object> login = c.store.loginOf(Store.id(ou.get("userId")), String.valueOf(ou.get("token")));
		if (login == null) {
			c.fail(400, "用户未登录");
			return;
		}
		Map<String, Object> u = c.store.user(Store.num(login.get("userId")));
		Object uid = u.get("userId");
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		long productSum = 0;
		int exchangePoints = 0;
		for (Object o : list(c.param, "orderProducts")) {
			Map<String, Object> p = (Map<String, Object>) o;
			Map<String, Object> g = c.store.goods(Store.id(p.get("productId")));
			int n = Store.id(p.get("qty"));
			String bad = g == null ? "商品不存在" : n < 1 ? "商品数量不正确" : n > Store.num(g.get("stock")) ? g.get("productName") + "库存不足" : null;
			if (bad != null) {
				c.fail(400, bad);
				return;
			}
			int needPoints = Boolean.TRUE.equals(p.get("isExchangePoint")) ? Store.id(g.get("needPoints")) : 0;
			productSum += price(c.store, g) * n;
			exchangePoints += needPoints * n;
			products.add(Call.map("productId", g.get("productId"), "amount", n, "price", yuan(price(c.store, g)), "needPoints", needPoints));
		}
		if (products.isEmpty()) {
			c.fail(400, "订单中没有商品");
			return;
		}
		Map<String, Object> sent = obj(c.param, "orderDelivery");
		Map<String, Object> book = address(c.store, uid, Store.id(sent.get("deliveryId")));
		Map<String, Object> delivery = delivery(book != null ? book : sent);
		if (blank(delivery.get("consignee")) || blank(delivery.get("street")) || Store.id(delivery.get("provinceId")) == 0 || Store.id(delivery.get("cityId")) == 0) {
			c.fail(400, "请填写收货人信息");
			return;
		}
		Map<String, Object> method = Store.find(shippings(c.store, Store.id(delivery.get("provinceId")), Store.id(delivery.get("cityId"))),
				"shippingId", Store.id(obj(c.param, "orderShipping").get("shippingId")));
		if (method == null) {
			c.fail(400, "请选择配送方式");
			return;
		}
		Map<String, Object> ye = (Map<String, Object>) c.store.map("payAccounts").get("U_YE");
		Map<String, Object> jf = (Map<String, Object>) c.store.map("payAccounts").get("U_JF");
		Map<String, Object> pay = null;
		long balance = 0;
		int points = 0;
		for (Object o : list(c.param, "orderPayments")) {
			Map<String, Object> p = (Map<String, Object>) o;
			if (Store.id(p.get("paymentId")) == Store.id(ye.get("payTypeID"))) {
				balance += cents(p.get("paymentSum"));
			} else if (Store.id(p.get("paymentId")) == Store.id(jf.get("payTypeID"))) {
				points += Store.id(p.get("paymentSum"));
			} else if (pay == null) {
				pay = payment(c.store, Store.id(p.get("paymentId")));
			}
		}
		boolean online = Store.id(method.get("online")) == 1;
		if (pay == null || Boolean.TRUE.equals(pay.get("online")) != online) {
			c.fail(400, pay == null ? "请选择支付方式" : "支付方式与配送方式不符");
			return;
		}
		Map<String, Object> op = orderPromotion(c.store, productSum);
		long discount = op == null ? 0 : Math.min(productSum, cents(op.get("discount")));
		Map<String, Object> coupon = null;
		long couponMoney = 0;
		for (Object o : list(c.param, "orderPromotions")) {
			Map<String, Object> p = (Map<String, Object>) o;
			if ("COUPON".equals(p.get("promotionType"))) {
				coupon = coupon(c.store, String.valueOf(p.get("promotionCode")));
				String bad = coupon == null ? "优惠券不存在" : couponError(c.store, coupon, uid);
				if (bad == null && productSum - discount < cents(coupon.get("minAmount"))) {
					bad = "订单金额未满" + coupon.get("minAmount") + "元，不能使用优惠券" + coupon.get("couponName");
				}
				if (bad != null) {
					c.fail(400, bad);
					return;
				}
				couponMoney = Math.min(cents(coupon.get("amount")), productSum - discount);
			}
		}
		long fee = fee(method, productSum);
		long orderSum = productSum - discount - couponMoney + fee;
		long have = cents(u.getOrDefault("balance", 0));
		int integral = Store.id(u.get("integral"));
		long pointsMoney = Math.round(points * 100.0 / Store.id(jf.get("rate")));
		String bad = null;
		String limit = limitError(method, pay, orderSum);
		if (limit != null) {
			bad = limit;
		} else if (balance < 0 || points < 0) {
			bad = "抵扣金额不正确";
		} else if (balance > have) {
			bad = "账户余额不足";
		} else if (balance > cents(ye.get("limit"))) {
			bad = "余额最多可用" + ye.get("limit") + "元";
		} else if (points + exchangePoints > integral) {
			bad = "积分不足";
		} else if (points > Store.id(jf.get("limit"))) {
			bad = "积分最多可用" + jf.get("limit") + "分";
		} else if (balance + pointsMoney > orderSum) {
			bad = "余额和积分抵扣不能超过订单金额";
		}
		if (bad != null) {
			c.fail(400, bad);
			return;
		}
		long payAmount = orderSum - balance - pointsMoney;

		List<Map<String, Object>> cart = c.store.of("carts", uid);
		boolean fromCart = cart.size() == products.size();
		for (Map<String, Object> p : products) {
			Map<String, Object> g = c.store.goods(Store.id(p.get("productId")));
			g.put("stock", Store.num(g.get("stock")) - Store.id(p.get("amount")));
			boolean inCart = false;
			for (Map<String, Object> l : cart) {
				inCart |= Store.id(l.get("productId")) == Store.id(p.get("productId")) && Store.id(l.get("amount")) == Store.id(p.get("amount"));
			}
			fromCart &= inCart;
		}
		if (fromCart) {
			cart.clear();
			u.put("cartTime", String.valueOf(System.currentTimeMillis() / 1000));
		}
		if (balance > 0) {
			u.put("balance", money(have - balance));
		}
		if (points + exchangePoints > 0) {
			u.put("integral", integral - points - exchangePoints);
		}

		int orderId = Store.next(Store.rows(c.store.map("orders")), "orderId", 1000);
		List<Object> payments = new ArrayList<Object>();
		payments.add(Call.map("paymentId", pay.get("paymentId"), "paymentName", pay.get("paymentName"), "paymentSum", yuan(payAmount), "online", online));
		if (balance > 0) {
			payments.add(Call.map("paymentId", ye.get("payTypeID"), "paymentName", ye.get("paymentName"), "paymentSum", yuan(balance), "online", false));
		}
		if (points > 0) {
			payments.add(Call.map("paymentId", jf.get("payTypeID"), "paymentName", jf.get("paymentName"), "paymentSum", yuan(pointsMoney), "online", false));
		}
		List<Object> promotions = new ArrayList<Object>();
		if (discount > 0) {
			promotions.add(Call.map("promotionId", op.get("promotionId"), "promotionName", op.get("tips"), "promotionType", "ORDER", "discount", yuan(discount)));
		}
		if (coupon != null) {
			promotions.add(Call.map("promotionId", coupon.get("couponId"), "promotionName", coupon.get("couponName"), "promotionType", "COUPON",
					"promotionCode", code(coupon), "discount", yuan(couponMoney)));
		}
		Map<String, Object> inv = obj(c.param, "orderInvoice");
		Map<String, Object> invoice = new LinkedHashMap<String, Object>();
		if (!blank(inv.get("title")) && !blank(inv.get("content"))) {
			invoice.putAll(Call.map("invoiceID", Store.id(inv.get("invoiceID")), "invoiceType", Store.id(inv.get("invoiceType")), "invoiceTitleID",
					Store.id(inv.get("invoiceTitleID")), "title", inv.get("title"), "content", inv.get("content")));
		}
		// The app's net-bank row is its own copy of an online method under the name 网上银行; that name is kept.
		String shippingName = String.valueOf(obj(c.param, "orderShipping").get("shippingName"));
		Map<String, Object> order = Call.map("orderId", orderId, "orderTime", (int) (System.currentTimeMillis() / 1000), "products", products,
				"delivery", delivery,
				"shipping", Call.map("shippingId", method.get("shippingId"), "shippingName", online && "网上银行".equals(shippingName) ? shippingName
						: method.get("shippingName"), "online", Store.id(method.get("online")), "shippingFee", money(fee)),
				"payment", Call.map("paymentId", pay.get("paymentId"), "paymentName", pay.get("paymentName")), "invoice", invoice,
				"payments", payments, "promotions", promotions, "couponId", coupon == null ? 0 : coupon.get("couponId"),
				"productSum", yuan(productSum), "discount", yuan(discount), "couponMoney", yuan(couponMoney), "shippingFee", yuan(fee),
				"orderSum", yuan(orderSum), "balanceUsed", yuan(balance), "pointsUsed", points, "pointsMoney", yuan(pointsMoney),
				"exchangePoints", exchangePoints, "payAmount", yuan(payAmount),
				"remark", text(obj(c.param, "orderAddition").get("orderRemark")),
				"status", Call.map("orderStatus", 1, "payStatus", payAmount == 0 ? 3 : 1, "deliveryStatus", 1),
				"trace", new ArrayList<Object>(List.of(Call.map("time", Trade.now(), "content", "订单已提交，等待处理"))));
		c.store.of("orders", uid).add(order);
		c.data = Call.map("orderId", String.valueOf(orderId), "orderSum", yuan(orderSum), "payAmount", yuan(payAmount), "payStatus",
				payAmount == 0 ? 3 : 1);
		c.message = "订单提交成功";
	}

	/** The user's default invoice: the one saved last. */
	public void invoice_invoice_get(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		List<Map<String, Object>> l = c.store.of("invoices", u.get("userId"));
		if (l.isEmpty()) {
			c.fail(400, "没有保存的发票");
			return;
		}
		c.data = l.get(l.size() - 1);
	}

	/** Saves an invoice title (type 1 普通/2 增值税, title 1 个人/2 单位); the same id or title is replaced; it becomes the default. */
	public void invoice_invoice_save(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		if (blank(c.p("title")) || blank(c.p("content")) || c.i("invoiceType") < 1 || c.i("invoiceType") > 2 || c.i("invoiceTitleID") < 1
				|| c.i("invoiceTitleID") > 2) {
			c.fail(400, "发票信息不完整");
			return;
		}
		List<Map<String, Object>> l = c.store.of("invoices", u.get("userId"));
		int id = Store.next(Store.rows(c.store.map("invoices")), "invoiceID", 0);
		for (Map<String, Object> i : new ArrayList<Map<String, Object>>(l)) {
			if (Store.id(i.get("invoiceID")) == c.i("invoiceID") || c.p("title").equals(i.get("title")) && Store.id(i.get("invoiceTitleID")) == c.i("invoiceTitleID")) {
				id = Store.id(i.get("invoiceID"));
				l.remove(i);
			}
		}
		l.add(Call.map("invoiceID", id, "invoiceType", c.i("invoiceType"), "invoiceTitleID", c.i("invoiceTitleID"), "title", c.p("title"),
				"content", c.p("content")));
		c.data = Call.map("invoiceID", id);
		c.message = "保存成功";
	}

	/** A coupon by code (its couponCode, else its couponId): in date and not used by this user. minAmount is checked on submit. */
	public void coupon_coupon_check(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		Map<String, Object> cp = coupon(c.store, c.p("couponCode"));
		String bad = cp == null ? "优惠券不存在" : couponError(c.store, cp, u.get("userId"));
		if (bad != null) {
			c.fail(400, bad);
			return;
		}
		c.data = Call.map("couponCode", code(cp), "couponMoney", yuan(cents(cp.get("amount"))), "couponName", cp.get("couponName"),
				"minAmount", yuan(cents(cp.get("minAmount"))));
	}

	/** The one-tap purchase profile: all addresses, the chosen address's shipping methods and the chosen invoice, isSelect marking the choices. */
	@SuppressWarnings("unchecked")
	public void easyBuy_easyBuy_get(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		Map<String, Object> e = (Map<String, Object>) c.store.map("easyBuy").get(String.valueOf(u.get("userId")));
		Map<String, Object> chosen = null;
		List<Object> delivery = new ArrayList<Object>();
		for (Map<String, Object> a : c.store.of("addresses", u.get("userId"))) {
			boolean sel = e != null && Store.id(a.get("deliveryId")) == Store.id(e.get("deliverId"));
			chosen = sel ? a : chosen;
			Map<String, Object> d = Call.map("deliverId", Store.id(a.get("deliveryId")), "provinceid", Store.id(a.get("provinceId")), "cityid", Store.id(a.get("cityId")),
					"districtId", Store.id(a.get("districtId")), "phone", text(a.get("tel")), "isSelect", sel);
			for (String k : new String[] { "consignee", "provinceName", "cityName", "districtName", "street", "zipCode", "mobile", "email" }) {
				d.put(k, text(a.get(k)));
			}
			delivery.add(d);
		}
		List<Object> shipping = new ArrayList<Object>();
		for (Map<String, Object> m : chosen == null ? new ArrayList<Map<String, Object>>() : shippings(c.store, Store.id(chosen.get("provinceId")), Store.id(chosen.get("cityId")))) {
			m.put("isSelect", Store.id(m.get("shippingId")) == Store.id(e.get("shippingId")));
			shipping.add(m);
		}
		List<Object> invoice = new ArrayList<Object>();
		for (Map<String, Object> i : c.store.of("invoices", u.get("userId"))) {
			if (e != null && Store.id(i.get("invoiceID")) == Store.id(e.get("invoiceId"))) {
				invoice.add(Call.map("invoiceId", Store.id(i.get("invoiceID")), "invoiceTitle", text(i.get("title")), "invoiceType",
						Store.id(i.get("invoiceType")) == 2 ? "增值税发票" : "普通发票", "invoiceContent", text(i.get("content")), "isSelect", true));
			}
		}
		c.data = Call.map("useFlg", e != null && Boolean.TRUE.equals(e.get("useFlg")), "delivery", delivery, "shipping", shipping, "invoice", invoice);
	}

	/** Saves the profile: one of the user's addresses, a shipping method for its region, one of the user's invoices or 0 for none. */
	public void easyBuy_easyBuy_save(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		Map<String, Object> a = address(c.store, u.get("userId"), c.i("deliverId"));
		boolean shippingOk = false;
		for (Map<String, Object> m : a == null ? new ArrayList<Map<String, Object>>() : shippings(c.store, Store.id(a.get("provinceId")), Store.id(a.get("cityId")))) {
			shippingOk |= Store.id(m.get("shippingId")) == c.i("shippingId");
		}
		boolean invoiceOk = c.i("invoiceId") == 0;
		for (Map<String, Object> i : c.store.of("invoices", u.get("userId"))) {
			invoiceOk |= Store.id(i.get("invoiceID")) == c.i("invoiceId");
		}
		String bad = a == null ? "请选择收货地址" : !shippingOk ? "请选择配送方式" : !invoiceOk ? "发票不存在" : null;
		if (bad != null) {
			c.fail(400, bad);
			return;
		}
		c.store.map("easyBuy").put(String.valueOf(u.get("userId")), Call.map("deliverId", c.i("deliverId"), "shippingId", c.i("shippingId"),
				"invoiceId", c.i("invoiceId"), "useFlg", Boolean.TRUE.equals(c.param.get("useFlg"))));
		c.message = "保存成功";
	}

	/** The accounts an order can be paid from: U_YE balance (yuan) and U_JF points, each {available, limit, rate, payTypeID}. */
	@SuppressWarnings("unchecked")
	public void account_account_payAccount(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		Map<String, Object> ye = (Map<String, Object>) c.store.map("payAccounts").get("U_YE");
		Map<String, Object> jf = (Map<String, Object>) c.store.map("payAccounts").get("U_JF");
		long balance = cents(u.getOrDefault("balance", 0));
		int integral = Store.id(u.get("integral"));
		c.data = Call.map("U_YE", Call.map("available", money(balance), "limit", money(Math.min(balance, cents(ye.get("limit")))), "rate", Store.id(ye.get("rate")),
				"payTypeID", Store.id(ye.get("payTypeID"))),
				"U_JF", Call.map("available", integral, "limit", Math.min(integral, Store.id(jf.get("limit"))), "rate", Store.id(jf.get("rate")), "payTypeID",
						Store.id(jf.get("payTypeID"))));
	}

	/** The signed Alipay order string (payName alipay) or WeChat pay request (weixin) for the unpaid amount of pcustID's order billNo; paying it is theirs. */
	@SuppressWarnings("unchecked")
	public void onlinePay_onlinePay_doPay(Call c) {
		Map<String, Object> o = payable(c, c.i("pcustID"), c.p("billNo"));
		if (o == null) {
			return;
		}
		if ("weixin".equals(c.p("payName"))) {
			weixin(c, o);
			return;
		}
		if (!"alipay".equals(c.p("payName"))) {
			c.fail(400, "不支持的支付方式");
			return;
		}
		List<Map<String, Object>> products = (List<Map<String, Object>>) o.get("products");
		String subject = c.store.goods(Store.id(products.get(0).get("productId"))).get("productName") + (products.size() > 1 ? "等" + products.size() + "件商品" : "");
		String content = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_SELLER + "\"&out_trade_no=\"" + o.get("orderId") + "\"&subject=\""
				+ subject + "\"&body=\"订单" + o.get("orderId") + "\"&total_fee=\"" + money(cents(o.get("payAmount"))) + "\"&notify_url=\"" + NOTIFY
				+ "alipay_notify.php\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		c.data = content + "&sign=\"" + hex("MD5", null, content + ALIPAY_KEY) + "\"&sign_type=\"MD5\"";
	}

	/**
	 * The WeChat pay request fields for the order: a new prepay id, kept with the order, and the MD5 sign (upper case) of the
	 * fields in key order with the shop's key.
	 */
	private static void weixin(Call c, Map<String, Object> o) {
		// The prepay id is made here from Store.newId, where in WeChat Pay it is issued by
		// WeChat's unified order call, so WeChat has never issued the prepay id in the request
		// built from it.
		o.put("prepayId", "wx" + Store.newId());
		Map<String, Object> d = new TreeMap<String, Object>(Call.map("appid", WEIXIN_APP, "partnerid", WEIXIN_PARTNER, "prepayid", o.get("prepayId"),
				"package", "Sign=WXPay", "noncestr", Store.newId(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, Object> e : d.entrySet()) {
			s.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		d.put("sign", hex("MD5", null, s.append("key=").append(WEIXIN_KEY).toString()).toUpperCase());
		c.data = d;
	}

	/** The YeePay gate URL (HMAC-MD5 signed) for the unpaid amount of the signed-in user's order bill_no; data {gateUrl}. */
	public void yeePay(Call c) {
		Map<String, Object> u = c.user();
		Map<String, Object> o = u == null ? null : payable(c, Store.id(u.get("userId")), c.p("bill_no"));
		if (o == null) {
			return;
		}
		String[][] f = { { "p0_Cmd", "Buy" }, { "p1_MerId", YEEPAY_MERCHANT }, { "p2_Order", String.valueOf(o.get("orderId")) },
				{ "p3_Amt", money(cents(o.get("payAmount"))) }, { "p4_Cur", "CNY" }, { "p5_Pid", "订单" + o.get("orderId") }, { "p8_Url", NOTIFY + "yeepay_callback.php" },
				{ "pa_MP", String.valueOf(u.get("userId")) }, { "pr_NeedResponse", "1" } };
		StringBuilder values = new StringBuilder();
		StringBuilder url = new StringBuilder(YEEPAY_GATE);
		for (String[] kv : f) {
			values.append(kv[1]);
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(kv[0]).append('=').append(URLEncoder.encode(kv[1], StandardCharsets.UTF_8));
		}
		c.data = Call.map("gateUrl", url.append("&hmac=").append(hex("HmacMD5", YEEPAY_KEY, values.toString())).toString());
	}

	/** The user's order that can still be paid online, or null after failing the call. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> payable(Call c, int userId, String orderId) {
		for (Map<String, Object> o : c.store.user(userId) == null ? new ArrayList<Map<String, Object>>() : c.store.of("orders", userId)) {
			if (String.valueOf(o.get("orderId")).equals(orderId)) {
				Map<String, Object> s = (Map<String, Object>) o.getOrDefault("status", Call.map());
				Map<String, Object> pay = payment(c.store, Store.id(((Map<String, Object>) o.get("payment")).get("paymentId")));
				String bad = Store.id(s.getOrDefault("orderStatus", 1)) != 1 ? "订单已取消或已完成"
						: pay == null || !Boolean.TRUE.equals(pay.get("online")) ? "货到付款订单无需在线支付"
								: Store.id(s.get("payStatus")) == 3 || cents(o.get("payAmount")) <= 0 ? "订单已支付" : null;
				if (bad != null) {
					c.fail(400, bad);
					return null;
				}
				return o;
			}
		}
		c.fail(400, "订单不存在");
		return null;
	}

	/** Copies of the shipping methods, offered for a region with a province and a city. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> shippings(Store s, int provinceId, int cityId) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Object m : provinceId > 0 && cityId > 0 ? s.list("shippings") : new ArrayList<Object>()) {
			l.add(new LinkedHashMap<String, Object>((Map<String, Object>) m));
		}
		return l;
	}

	/** The shipping fee in cents of a method for goods worth productSum cents: none from its freeShippingLimit on. */
	static long fee(Map<String, Object> method, long productSum) {
		return productSum >= cents(method.get("freeShippingLimit")) ? 0 : cents(method.get("shippingFee"));
	}

	/** Why a method refuses an order of orderSum cents paid by pay (its optional maxOrderSum), else null. */
	static String limitError(Map<String, Object> method, Map<String, Object> pay, long orderSum) {
		return method.containsKey("maxOrderSum") && orderSum >= cents(method.get("maxOrderSum"))
				? "订单金额满" + method.get("maxOrderSum") + "元不能使用" + pay.get("paymentName") : null;
	}

	/** The goods' price in cents: its running goods promotion's price, else its salePrice. */
	static long price(Store s, Map<String, Object> g) {
		Map<String, Object> gp = goodsPromotion(s, Store.id(g.get("productId")));
		return cents(gp != null ? gp.get("price") : g.get("salePrice"));
	}

	static Map<String, Object> goodsPromotion(Store s, int productId) {
		for (Map<String, Object> p : s.list("promotions")) {
			if ("GOODS".equals(p.get("type")) && Store.id(p.get("productId")) == productId && running(p)) {
				return p;
			}
		}
		return null;
	}

	/** The running order promotion with the largest discount whose minAmount the goods sum (cents) reaches, or null. */
	static Map<String, Object> orderPromotion(Store s, long sum) {
		Map<String, Object> best = null;
		for (Map<String, Object> p : s.list("promotions")) {
			if ("ORDER".equals(p.get("type")) && running(p) && sum >= cents(p.get("minAmount")) && (best == null || cents(p.get("discount")) > cents(best.get("discount")))) {
				best = p;
			}
		}
		return best;
	}

	private static Map<String, Object> coupon(Store s, String code) {
		for (Map<String, Object> cp : s.list("coupons")) {
			if (code != null && (code.equals(code(cp)) || code.equals(String.valueOf(cp.get("couponId"))))) {
				return cp;
			}
		}
		return null;
	}

	static String code(Map<String, Object> cp) {
		return String.valueOf(cp.getOrDefault("couponCode", cp.get("couponId")));
	}

	/** Why the user cannot use the coupon now (out of date, or on one of their orders not cancelled), or null. */
	private static String couponError(Store s, Map<String, Object> cp, Object userId) {
		if (!running(cp)) {
			return "优惠券不在有效期内";
		}
		return used(s, cp, userId) ? "优惠券已使用" : null;
	}

	/** Whether the coupon is on one of the user's orders that is not cancelled. */
	@SuppressWarnings("unchecked")
	static boolean used(Store s, Map<String, Object> cp, Object userId) {
		for (Map<String, Object> o : s.of("orders", userId)) {
			Map<String, Object> st = (Map<String, Object>) o.getOrDefault("status", Call.map());
			if (Store.id(o.get("couponId")) == Store.id(cp.get("couponId")) && Store.id(st.getOrDefault("orderStatus", 1)) != 2) {
				return true;
			}
		}
		return false;
	}

	private static boolean running(Map<String, Object> p) {
		String today = Rewards.today();
		return today.compareTo(String.valueOf(p.getOrDefault("startDate", ""))) >= 0 && today.compareTo(String.valueOf(p.getOrDefault("endDate", "9999"))) <= 0;
	}

	static Map<String, Object> payment(Store s, int paymentId) {
		return Store.find(s.list("payments"), "paymentId", paymentId);
	}

	private static Map<String, Object> address(Store s, Object userId, int deliveryId) {
		return Store.find(s.of("addresses", userId), "deliveryId", deliveryId);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> obj(Map<String, Object> m, String key) {
		return m.get(key) instanceof Map ? (Map<String, Object>) m.get(key) : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> m, String key) {
		return m.get(key) instanceof List ? (List<Object>) m.get(key) : new ArrayList<Object>();
	}

	/** Yuan (a number or text like "50.00") in cents. */
	static long cents(Object o) {
		return o == null || o.toString().isEmpty() ? 0 : Math.round(Double.parseDouble(o.toString()) * 100);
	}

	static double yuan(long cents) {
		return cents / 100.0;
	}

	static String money(long cents) {
		return String.format("%d.%02d", cents / 100, cents % 100);
	}

	/** Missing, empty, or the text "null" the app makes of a missing value. */
	private static boolean blank(Object o) {
		return o == null || o.toString().trim().isEmpty() || "null".equals(o.toString());
	}

	static String text(Object o) {
		return blank(o) ? "" : o.toString();
	}

	/** The DELIVERY fields of an address or order delivery: ids as numbers, blank texts as "". */
	static Map<String, Object> delivery(Map<String, Object> from) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (String k : DELIVERY) {
			d.put(k, k.endsWith("Id") ? (Object) Store.id(from.get(k)) : text(from.get(k)));
		}
		return d;
	}

	/** Lower-case hex of a digest (MD5) or, with a key, of an HMAC. */
	private static String hex(String algorithm, String key, String s) {
		try {
			byte[] b;
			if (key == null) {
				b = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
			} else {
				Mac mac = Mac.getInstance(algorithm);
				mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
				b = mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
			}
			StringBuilder h = new StringBuilder();
			for (byte x : b) {
				h.append(String.format("%02x", x));
			}
			return h.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
