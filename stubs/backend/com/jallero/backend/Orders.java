// Part of the backend stand-in: the signed-in user's orders after submission — the order list, one order's detail, cancelling,
// changing the payment method, and evaluating the goods of a completed order.
package com.jallero.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Orders are the per-user "orders" lists Checkout fills. Status codes as the app shows them: orderStatus 1 处理中, 2 已取消,
 * 3 已完成; payStatus 1 未付款, 2 部分付款 (the app offers paying as for 1), 3 已付款; deliveryStatus 1 未发货, 2 已发货,
 * 3 已收货 (the app tells only 1 from the rest). An order in the older seeded shape gets the missing parts on first use:
 * status 1/1/1, amounts from the goods' salePrice and its shipping fee, one payment of its payment method, a submit trace.
 */
class Orders {

	private static final String[] STATUS = { "", "处理中", "已取消", "已完成" };
	private static final String[] FILTER = { "all", "process", "cancel", "finish" };

	/** One page of the user's orders in a state (all, process, cancel, finish), newest first unless sortOrder is asc. */
	public void userorderlist(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		int filter = FILTER.length;
		for (int i = 0; i < FILTER.length; i++) {
			filter = FILTER[i].equals(c.p("orderStatus") == null ? "all" : c.p("orderStatus")) ? i : filter;
		}
		if (filter == FILTER.length) {
			c.fail(400, "不支持的订单状态 " + c.p("orderStatus"));
			return;
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : c.store.of("orders", u.get("userId"))) {
			int state = Store.id(status(c.store, o).get("orderStatus"));
			if (filter == 0 || state == filter) {
				found.add(o);
			}
		}
		final int dir = "asc".equalsIgnoreCase(c.p("sortOrder")) ? 1 : -1;
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int t = Integer.compare(Store.id(a.get("orderTime")), Store.id(b.get("orderTime")));
				return dir * (t != 0 ? t : Integer.compare(Store.id(a.get("orderId")), Store.id(b.get("orderId"))));
			}
		});
		int size = c.i("pageSize") > 0 ? c.i("pageSize") : 10;
		int index = Math.max(1, c.i("pageIndex"));
		List<Object> orders = new ArrayList<Object>();
		for (Map<String, Object> o : Call.page(found, index, size)) {
			orders.add(Call.map("orderID", String.valueOf(o.get("orderId")), "sum", Checkout.money(Checkout.cents(o.get("orderSum"))),
					"createTime", time(Store.id(o.get("orderTime"))), "consignee", Checkout.text(((Map<?, ?>) o.get("delivery")).get("consignee")),
					"status", STATUS[Store.id(status(c.store, o).get("orderStatus"))]));
		}
		c.data = Call.map("orders", orders, "pageIndex", index, "pageCount", Call.pages(found.size(), size), "records", found.size());
	}

	/** One order as trade.Order names its parts (orderTotalMoney is the order sum; orderInvoice only when it has one). */
	@SuppressWarnings("unchecked")
	public void order_order_detail(Call c) {
		Map<String, Object> u = c.user();
		Map<String, Object> o = u == null ? null : order(c, u);
		if (o == null) {
			return;
		}
		int orderStatus = Store.id(((Map<String, Object>) o.get("status")).get("orderStatus"));
		List<Object> products = new ArrayList<Object>();
		for (Map<String, Object> p : (List<Map<String, Object>>) o.get("products")) {
			Map<String, Object> g = c.store.goods(Store.id(p.get("productId")));
			products.add(Call.map("productId", p.get("productId"), "productName", g == null ? "" : g.get("productName"),
					"productImg", g == null ? "" : g.get("displayImg"), "salePrice", g == null ? 0 : g.get("salePrice"),
					"purchasePrice", p.get("price"), "qty", p.get("amount"), "skuCode", g == null ? "" : g.get("sku"), "specLabel", "",
					"commentable", orderStatus == 3 && !written(c.store, "reviews", u, o, Store.id(p.get("productId"))),
					"sunSingle", orderStatus == 3 && !written(c.store, "sunSingles", u, o, Store.id(p.get("productId")))));
		}
		Map<String, Object> delivery = Checkout.delivery((Map<String, Object>) o.get("delivery"));
		Map<String, Object> ship = (Map<String, Object>) o.get("shipping");
		List<Object> payments = new ArrayList<Object>();
		for (Map<String, Object> p : (List<Map<String, Object>>) o.get("payments")) {
			payments.add(Call.map("paymentId", p.get("paymentId"), "paymentName", p.get("paymentName"), "paymentSum", p.get("paymentSum"),
					"online", Boolean.TRUE.equals(p.get("online"))));
		}
		Map<String, Object> d = Call.map("orderId", String.valueOf(o.get("orderId")), "orderTotalMoney", o.get("orderSum"),
				"orderDelivery", delivery,
				"orderShipping", Call.map("shippingId", ship.get("shippingId"), "shippingName", ship.get("shippingName"), "shippingFee",
						o.get("shippingFee")),
				"orderStatus", o.get("status"), "orderProducts", products, "orderPayments", payments, "orderTrace", o.get("trace"));
		if (o.get("invoice") instanceof Map && !((Map<?, ?>) o.get("invoice")).isEmpty()) {
			d.put("orderInvoice", o.get("invoice"));
		}
		c.data = d;
	}

	/**
	 * Cancels an order that is processing, not shipped and not fully paid (the cases the app offers the button for): gives back
	 * the balance and points used, restores the stock; the coupon is free again as Checkout skips cancelled orders.
	 */
	@SuppressWarnings("unchecked")
	public void ordercancel(Call c) {
		Map<String, Object> u = c.user();
		Map<String, Object> o = u == null ? null : order(c, u);
		if (o == null) {
			return;
		}
		Map<String, Object> s = (Map<String, Object>) o.get("status");
		String bad = Store.id(s.get("orderStatus")) == 2 ? "订单已取消" : Store.id(s.get("orderStatus")) != 1 ? "订单已完成，不能取消"
				: Store.id(s.get("deliveryStatus")) != 1 ? "订单已发货，不能取消" : Store.id(s.get("payStatus")) == 3 ? "订单已支付，不能取消" : null;
		if (bad != null) {
			c.fail(400, bad);
			return;
		}
		for (Map<String, Object> p : (List<Map<String, Object>>) o.get("products")) {
			Map<String, Object> g = c.store.goods(Store.id(p.get("productId")));
			if (g != null) {
				g.put("stock", Store.id(g.get("stock")) + Store.id(p.get("amount")));
			}
		}
		if (Checkout.cents(o.get("balanceUsed")) > 0) {
			u.put("balance", Checkout.money(Checkout.cents(u.getOrDefault("balance", 0)) + Checkout.cents(o.get("balanceUsed"))));
		}
		if (Store.id(o.get("pointsUsed")) + Store.id(o.get("exchangePoints")) > 0) {
			u.put("integral", Store.id(u.get("integral")) + Store.id(o.get("pointsUsed")) + Store.id(o.get("exchangePoints")));
		}
		s.put("orderStatus", 2);
		((List<Object>) o.get("trace")).add(Call.map("time", Trade.now(), "content", "订单已取消"));
		c.data = Call.map("orderId", String.valueOf(o.get("orderId")), "orderStatus", 2);
		c.message = "取消订单成功";
	}

	/**
	 * Changes the payment method (oldPaymentId must be the order's) of a processing, unpaid order. The shipping follows: a method
	 * for the delivery region of the same kind (online or cash), the current one when it fits; fee, order sum and amount to pay
	 * are worked again. A net-bank payment keeps the shipping name 网上银行, as Checkout does.
	 */
	@SuppressWarnings("unchecked")
	public void order_order_changePayMethod(Call c) {
		Map<String, Object> u = c.user();
		Map<String, Object> o = u == null ? null : order(c, u);
		if (o == null) {
			return;
		}
		Map<String, Object> s = (Map<String, Object>) o.get("status");
		Map<String, Object> pay = Checkout.payment(c.store, c.i("paymentId"));
		Map<String, Object> ship = (Map<String, Object>) o.get("shipping");
		Map<String, Object> d = (Map<String, Object>) o.get("delivery");
		boolean online = pay != null && Boolean.TRUE.equals(pay.get("online"));
		Map<String, Object> method = null;
		for (Map<String, Object> m : Checkout.shippings(c.store, Store.id(d.get("provinceId")), Store.id(d.get("cityId")))) {
			if (Store.id(m.get("online")) == (online ? 1 : 0) && (method == null || Store.id(m.get("shippingId")) == Store.id(ship.get("shippingId")))) {
				method = m;
			}
		}
		long productSum = Checkout.cents(o.get("productSum"));
		long fee = method == null ? 0 : Checkout.fee(method, productSum);
		long orderSum = productSum - Checkout.cents(o.get("discount")) - Checkout.cents(o.get("couponMoney")) + fee;
		long payAmount = orderSum - Checkout.cents(o.get("balanceUsed")) - Checkout.cents(o.get("pointsMoney"));
		String limit = method == null || pay == null ? null : Checkout.limitError(method, pay, orderSum);
		String bad = Store.id(s.get("orderStatus")) != 1 ? "订单已取消或已完成，不能修改支付方式"
				: Store.id(s.get("payStatus")) == 3 ? "订单已支付，不能修改支付方式"
						: pay == null ? "不支持的支付方式"
								: c.i("oldPaymentId") != Store.id(((Map<String, Object>) o.get("payment")).get("paymentId")) ? "订单的支付方式已变更，请刷新后重试"
										: method == null ? "没有与" + pay.get("paymentName") + "相符的配送方式"
												: limit != null ? limit
														: payAmount < 0 ? "余额和积分抵扣不能超过订单金额" : null;
		if (bad != null) {
			c.fail(400, bad);
			return;
		}
		String shippingName = online && String.valueOf(pay.get("paymentName")).contains("网上银行") ? "网上银行" : String.valueOf(method.get("shippingName"));
		o.put("shipping", Call.map("shippingId", method.get("shippingId"), "shippingName", shippingName, "online", Store.id(method.get("online")),
				"shippingFee", Checkout.money(fee)));
		for (Map<String, Object> p : (List<Map<String, Object>>) o.get("payments")) {
			if (Store.id(p.get("paymentId")) == c.i("oldPaymentId")) {
				p.putAll(Call.map("paymentId", pay.get("paymentId"), "paymentName", pay.get("paymentName"), "paymentSum", Checkout.yuan(payAmount),
						"online", online));
			}
		}
		o.put("payment", Call.map("paymentId", pay.get("paymentId"), "paymentName", pay.get("paymentName")));
		o.put("shippingFee", Checkout.yuan(fee));
		o.put("orderSum", Checkout.yuan(orderSum));
		o.put("payAmount", Checkout.yuan(payAmount));
		s.put("payStatus", payAmount == 0 ? 3 : Store.id(s.get("payStatus")));
		((List<Object>) o.get("trace")).add(Call.map("time", Trade.now(), "content", "支付方式已修改为" + pay.get("paymentName")));
		c.data = Call.map("orderId", String.valueOf(o.get("orderId")), "paymentId", pay.get("paymentId"), "paymentName", pay.get("paymentName"),
				"shippingName", shippingName, "payAmount", Checkout.yuan(payAmount));
		c.message = "修改成功";
	}

	/** A review (score commentLevel 1-5, comment 5-1000 characters) of one product of the user's completed order, once per order. */
	@SuppressWarnings("unchecked")
	public void comment_comment_evaluate(Call c) {
		Map<String, Object> u = c.user();
		Map<String, Object> o = u == null ? null : order(c, u);
		if (o == null) {
			return;
		}
		boolean bought = false;
		for (Map<String, Object> p : (List<Map<String, Object>>) o.get("products")) {
			bought |= Store.id(p.get("productId")) == c.i("productId");
		}
		String text = c.trimmed("comment");
		String bad = !bought ? "订单中没有该商品" : Store.id(((Map<String, Object>) o.get("status")).get("orderStatus")) != 3 ? "订单完成后才能评价"
				: written(c.store, "reviews", u, o, c.i("productId")) ? "您已评价过该商品" : text.length() < 5 || text.length() > 1000 ? "评论内容请在5-1000字"
						: c.i("commentLevel") < 1 || c.i("commentLevel") > 5 ? "请对商品评级" : null;
		if (bad != null) {
			c.fail(400, bad);
			return;
		}
		int id = Store.next(c.store.list("reviews"), "reviewId", 0);
		c.store.list("reviews").add(Call.map("reviewId", id, "productId", c.i("productId"), "userId", u.get("userId"), "userName", u.get("userName"),
				"score", c.i("commentLevel"), "content", text, "createTime", Trade.now(), "reply", "", "replyTime", "", "orderId", Store.id(o.get("orderId"))));
		c.data = Call.map("reviewId", id);
		c.message = "评论成功";
	}

	/** The user's order named by the request's orderId, completed to the current shape; else fails and gives null. */
	private static Map<String, Object> order(Call c, Map<String, Object> u) {
		for (Map<String, Object> o : c.store.of("orders", u.get("userId"))) {
			if (String.valueOf(o.get("orderId")).equals(c.p("orderId"))) {
				status(c.store, o);
				return o;
			}
		}
		c.fail(400, "订单不存在");
		return null;
	}

	/** The order's status, first filling in what an order in the older seeded shape lacks (see the class comment). */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> status(Store s, Map<String, Object> o) {
		if (!o.containsKey("orderSum")) {
			long sum = 0;
			for (Map<String, Object> p : (List<Map<String, Object>>) o.get("products")) {
				Map<String, Object> g = s.goods(Store.id(p.get("productId")));
				p.putIfAbsent("price", g == null ? 0.0 : Checkout.yuan(Checkout.cents(g.get("salePrice"))));
				p.putIfAbsent("needPoints", 0);
				sum += Checkout.cents(p.get("price")) * Store.id(p.get("amount"));
			}
			long fee = Checkout.cents(((Map<String, Object>) o.get("shipping")).get("shippingFee"));
			o.putAll(Call.map("productSum", Checkout.yuan(sum), "discount", 0.0, "couponMoney", 0.0, "shippingFee", Checkout.yuan(fee),
					"orderSum", Checkout.yuan(sum + fee), "balanceUsed", 0.0, "pointsUsed", 0, "pointsMoney", 0.0, "exchangePoints", 0,
					"payAmount", Checkout.yuan(sum + fee)));
		}
		if (!o.containsKey("payments")) {
			Map<String, Object> pay = (Map<String, Object>) o.get("payment");
			Map<String, Object> known = Checkout.payment(s, Store.id(pay.get("paymentId")));
			List<Object> l = new ArrayList<Object>();
			l.add(Call.map("paymentId", pay.get("paymentId"), "paymentName", pay.get("paymentName"), "paymentSum", o.get("payAmount"),
					"online", known != null && Boolean.TRUE.equals(known.get("online"))));
			o.put("payments", l);
		}
		if (!o.containsKey("trace")) {
			List<Object> l = new ArrayList<Object>();
			l.add(Call.map("time", time(Store.id(o.get("orderTime"))), "content", "订单已提交，等待处理"));
			o.put("trace", l);
		}
		if (!(o.get("status") instanceof Map)) {
			o.put("status", Call.map("orderStatus", 1, "payStatus", 1, "deliveryStatus", 1));
		}
		return (Map<String, Object>) o.get("status");
	}

	/**
	 * Whether the user has written about the product from this order in the list: a review (reviews) or a show-off post
	 * (sunSingles). Entries without an orderId belong to no order.
	 */
	private static boolean written(Store s, String list, Map<String, Object> u, Map<String, Object> o, int productId) {
		for (Map<String, Object> r : s.list(list)) {
			if (Store.id(r.get("userId")) == Store.id(u.get("userId")) && Store.id(r.get("productId")) == productId && Store.id(r.get("orderId")) == Store.id(o.get("orderId"))) {
				return true;
			}
		}
		return false;
	}

	static String time(int epochSeconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(epochSeconds * 1000L));
	}
}
