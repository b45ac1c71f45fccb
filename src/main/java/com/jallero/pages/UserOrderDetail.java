/*
 * Requests one order by id for the logged-in user and assembles an Order from the reply. Scalar
 * fields are filled from the top-level object, then each nested object and array is filled into
 * its own Order type and attached.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.Order;

import java.util.Map;

import org.json.JSONObject;

/**
 * 订单详情: getOrder() is the order built from the reply (orderId, orderTotalMoney, orderDelivery,
 * orderShipping, orderStatus, orderInvoice objects and orderProducts, orderPayments, orderTrace
 * arrays, each field named as its Order property); null when the reply has no order.
 */
public class UserOrderDetail extends JsonPage {

	private Order order;

	public UserOrderDetail() {
	}

	public UserOrderDetail(Context ctx, String orderId) {
		setPageID(Page.USERORDERDETAIL_PAGE);
		Map<String, Object> map = user(ctx);
		map.put("orderId", orderId);
		request("order.order.detail", map);
	}

	@Override
	protected void bind(JSONObject data) {
		// A reply without orderId leaves order null instead of producing an empty Order.
		if (!data.has("orderId")) {
			return;
		}
		// Any part missing or malformed leaves the order null.
		try {
			Order o = fill(new Order(), data);
			o.setOrderDelivery(fill(new Order.OrderDelivery(), data.getJSONObject("orderDelivery")));
			o.setOrderShipping(fill(new Order.OrderShipping(), data.getJSONObject("orderShipping")));
			o.setOrderStatus(fill(new Order.OrderStatus(), data.getJSONObject("orderStatus")));
			// orderInvoice is the only optional part. Every other nested key throws JSONException
			// when absent, and the catch below absorbs that.
			if (data.has("orderInvoice")) {
				o.setOrderInvoice(fill(new Order.OrderInvoice(), data.getJSONObject("orderInvoice")));
			}
			o.setOrderProducts(fill(Order.OrderProduct.class, data.getJSONArray("orderProducts")));
			o.setOrderPayments(fill(Order.OrderPayment.class, data.getJSONArray("orderPayments")));
			o.setOrderTrace(fill(Order.OrderTrace.class, data.getJSONArray("orderTrace")));
			// order is assigned only after every part has succeeded, so getOrder never returns a
			// half-built order.
			order = o;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Order getOrder() {
		return order;
	}
}
