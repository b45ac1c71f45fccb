/*
 * Sends the favorite-add request while being constructed, using the stored login plus the product
 * id; the no-argument constructor builds an empty page.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏商品: the constructor adds the product to the user's favorites; getCode() is 200 on
 * success and getResponseMsgInfo() the server's text.
 */
public class AddCollection extends JsonPage {

	public AddCollection() {
	}

	public AddCollection(Context ctx, int productId) throws JSONException {
		Map<String, Object> map = user(ctx);
		map.put("productId", productId);
		request("favorite.favorite.add", map);
		send();
	}

	/**
	 * Nothing is read from data, since only the reply's code and message are used.
	 */
	@Override
	protected void bind(JSONObject data) {
	}

	public String getResponseMsgInfo() {
		return message;
	}
}
