/*
 * Saves the easy-buy settings with the stored login on the calling thread. The delivery id goes
 * out under the key deliverId, and bind keeps nothing since only the code is read.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存轻松购设置 (address, shipping, invoice, on/off) in the constructor; getCode() is 200 on
 * success.
 */
public class EasyPurchase extends JsonPage {

	public EasyPurchase() {
	}

	public EasyPurchase(Context ctx, int deliveryId, int shippingId, int invoiceId, boolean useFlg) throws JSONException {
		Map<String, Object> map = user(ctx);
		map.put("deliverId", deliveryId);
		map.put("shippingId", shippingId);
		map.put("invoiceId", invoiceId);
		map.put("useFlg", useFlg);
		request("easyBuy.easyBuy.save", map);
		send();
	}

	@Override
	protected void bind(JSONObject data) {
	}
}
