/*
 * Sends a product question with the stored login on the calling thread. user() returns a new map
 * on each call, so adding productId and comment touches nothing shared, and bind keeps nothing.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交商品咨询: the constructor sends the question about productId; getCode() is 200 on success.
 */
public class CommitProductConsult extends JsonPage {

	public CommitProductConsult() {
	}

	public CommitProductConsult(Context ctx, String comment, int productId) throws JSONException {
		Map<String, Object> map = user(ctx);
		map.put("productId", productId);
		map.put("comment", comment);
		request("consult.consult.commit", map);
		send();
	}

	@Override
	protected void bind(JSONObject data) {
	}
}
