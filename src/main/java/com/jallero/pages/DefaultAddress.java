/*
 * Fetches the default delivery address on the calling thread and copies the reply data into an
 * Order.OrderDelivery through JsonPage.fill.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.Order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取默认收货地址 in the constructor (same scope as SyncGetDefaultDelivery); when getCode() is 200,
 * getDeliveryByJson() holds the address.
 */
public class DefaultAddress extends JsonPage {

	private Order.OrderDelivery delivery;

	public DefaultAddress() {
	}

	public DefaultAddress(Context ctx) throws JSONException {
		setPageID(Page.DEFAULT_ADDRESS);
		request("getDefaultAddress", user(ctx));
		send();
	}

	@Override
	protected void bind(JSONObject data) {
		// fill sets each matching setter from the key of the same name. Keys that are missing or
		// null in the reply leave the new bean's own values.
		delivery = fill(new Order.OrderDelivery(), data);
	}

	public Order.OrderDelivery getDeliveryByJson() {
		return delivery;
	}
}
