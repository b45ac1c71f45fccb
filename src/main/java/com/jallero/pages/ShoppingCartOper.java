/*
 * Sends one cart operation as soon as it is constructed, with parameters built by
 * AddShoppingCartPage.param, then calls send(). bind ignores the reply body, so callers learn the
 * outcome only from the status code and message.
 */
package com.jallero.pages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车操作 done in the constructor: getCodeId() is 200 on success, getExceptionMsg() the
 * server's reason otherwise.
 */
public class ShoppingCartOper extends JsonPage {

	public ShoppingCartOper() {
	}

	public ShoppingCartOper(Context ctx, String oper, int productId, int amount, String productType) throws JSONException {
		request("operCart", AddShoppingCartPage.param(ctx, oper, productId, amount, productType));
		send();
	}

	@Override
	protected void bind(JSONObject data) {
	}

	public int getCodeId() {
		return code;
	}

	public String getExceptionMsg() {
		return message;
	}
}
