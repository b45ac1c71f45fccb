/*
 * Sends the payment-method change for one order during construction, using the stored login, the
 * order id and both payment ids.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改订单的在线支付方式 from oldPaymentId to paymentId; the constructor does the call.
 */
public class ChangePayMethod extends JsonPage {

	public ChangePayMethod() {
	}

	public ChangePayMethod(Context ctx, String orderId, int oldPaymentId, int paymentId) throws JSONException {
		Map<String, Object> map = user(ctx);
		map.put("orderId", orderId);
		map.put("oldPaymentId", oldPaymentId);
		map.put("paymentId", paymentId);
		request("order.order.changePayMethod", map);
		send();
	}

	/**
	 * The reply carries nothing to bind; the outcome lies only in its code and message.
	 */
	@Override
	protected void bind(JSONObject data) {
	}
}
