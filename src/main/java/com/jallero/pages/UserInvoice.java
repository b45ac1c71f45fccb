/*
 * Sends the saved-invoice request from the constructor and maps the whole reply object onto an
 * Order.OrderInvoice through fill.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.Order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户保存的发票 in the constructor; when getCode() is 200, getInvoiceByJson() holds it.
 */
public class UserInvoice extends JsonPage {

	private Order.OrderInvoice invoice;

	public UserInvoice() {
	}

	public UserInvoice(Context ctx) throws JSONException {
		request("invoice.invoice.get", user(ctx));
		send();
	}

	@Override
	protected void bind(JSONObject data) {
		// invoice stays null until bind runs for a reply.
		invoice = fill(new Order.OrderInvoice(), data);
	}

	public Order.OrderInvoice getInvoiceByJson() {
		return invoice;
	}
}
