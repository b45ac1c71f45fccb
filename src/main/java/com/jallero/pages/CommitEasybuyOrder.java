/*
 * Posts a one-step order on the calling thread through JsonPage's request and send, then bind
 * picks the order id out of the reply data.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻松购一键下单: the constructor orders amount of productId with the saved easy-buy settings;
 * getOrderId() is the new order's id, null when no order was made.
 */
public class CommitEasybuyOrder extends JsonPage {

	private String orderId;

	public CommitEasybuyOrder() {
	}

	public CommitEasybuyOrder(Context ctx, int amount, int productId) throws JSONException {
		setPageID(Page.EASYBUY_PAGE);
		Map<String, Object> map = user(ctx);
		map.put("productId", productId);
		map.put("amount", amount);
		request("easyBuy.easyBuy.commitOrder", map);
		send();
	}

	@Override
	protected void bind(JSONObject data) {
		// code is already set from the envelope when bind runs, so a non-200 reply, or one without
		// orderId, leaves orderId null.
		if (code == 200 && data.has("orderId")) {
			orderId = data.optString("orderId");
		}
	}

	public String getOrderId() {
		return orderId;
	}
}
