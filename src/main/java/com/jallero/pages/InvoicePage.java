/*
 * Saves an invoice's id, type, title id, title and content with the stored login, posting on the
 * calling thread. bind keeps nothing.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.Order;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存发票信息 in the constructor; getCodeId() is 200 on success.
 */
public class InvoicePage extends JsonPage {

	public InvoicePage() {
	}

	public InvoicePage(Context ctx, Order.OrderInvoice invoice) throws JSONException {
		Map<String, Object> map = user(ctx);
		map.put("invoiceID", invoice.getInvoiceID());
		map.put("invoiceType", invoice.getInvoiceType());
		map.put("invoiceTitleID", invoice.getInvoiceTitleID());
		map.put("title", invoice.getTitle());
		map.put("content", invoice.getContent());
		request("invoice.invoice.save", map);
		send();
	}

	@Override
	protected void bind(JSONObject data) {
	}

	/**
	 * Returns the envelope code, the same value as getCode(), and 0 when the post failed.
	 */
	public int getCodeId() {
		return code;
	}
}
