/*
 * Builds the "operCart" request for adding a product without sending it, and shares its parameter
 * builder with CartOper.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * 加入购物车, sent through the request service: getCode() is 200 when the server took the
 * product, otherwise getMessage() says why.
 */
public class AddShoppingCartPage extends JsonPage {

	public AddShoppingCartPage() {
	}

	public AddShoppingCartPage(Context ctx, String oper, int productId, int amount, String productType) {
		setPageID(Page.CART_PAGE);
		// Unlike CartOper, no send() follows here.
		request("operCart", param(ctx, oper, productId, amount, productType));
	}

	/**
	 * The "operCart" param shared by the cart pages: the stored login plus the operation.
	 */
	static Map<String, Object> param(Context ctx, String oper, int productId, int amount, Object productType) {
		// productType is an Object, so this String-typed page and the int-typed CartOper both fit;
		// the map from user(ctx) is filled in place and returned.
		Map<String, Object> map = user(ctx);
		map.put("oper", oper);
		map.put("productId", productId);
		map.put("amount", amount);
		map.put("productType", productType);
		return map;
	}

	@Override
	protected void bind(JSONObject data) {
	}
}
