/*
 * Builds the cart view request and, on reply, converts each product and the summary into plain
 * maps with fixed value types, so readers can cast without checking.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车 (scope "getCartView", as ShopingCartActivity reads it). "products" one map per product:
 * prices as Float, amount as Integer, ids and the rest as String; "summary" one map of timestamp,
 * orderPromotionId, tips, discount and price (Float) and qty, each only when sent.
 */
public class GetShoppingCarPage extends JsonPage {

	public GetShoppingCarPage() {
	}

	public GetShoppingCarPage(Context ctx) {
		setPageID(Page.SHOPPINGCAR_PAGE);
		Map<String, Object> map = user(ctx);
		map.put("since", "");
		request("getCartView", map);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		if (data.has("products")) {
			JSONArray ja = data.getJSONArray("products");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject o = ja.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// Every listed key must be present. getString throws on a missing one, which ends
				// bind and keeps only the products already added.
				for (String key : new String[] { "productImg", "productName", "productId", "skuCode", "specLabel",
						"createTime", "promotionId", "promotionTips", "needPoints" }) {
					map.put(key, o.getString(key));
				}
				// Prices are narrowed from double to float. For example, 12.5 stays exactly 12.5f,
				// while 0.1 becomes the nearest float.
				map.put("salePrice", (float) o.getDouble("salePrice"));
				map.put("marketPrice", (float) o.getDouble("marketPrice"));
				map.put("purchasePrice", (float) o.getDouble("purchasePrice"));
				map.put("isPoint", o.getBoolean("isPoint"));
				map.put("amount", o.getInt("amount"));
				putResource("products", res(map));
			}
		}
		if (data.has("summary")) {
			JSONObject s = data.getJSONObject("summary");
			// Summary keys are copied one by one only when sent, so an empty summary object still
			// yields a summary resource that holds an empty map.
			Map<String, Object> map = new HashMap<String, Object>();
			if (s.has("timestamp")) {
				map.put("timestamp", s.getString("timestamp"));
			}
			if (s.has("orderPromotionId")) {
				map.put("orderPromotionId", s.getInt("orderPromotionId"));
			}
			if (s.has("tips")) {
				map.put("tips", s.getString("tips"));
			}
			if (s.has("discount")) {
				map.put("discount", (float) s.getDouble("discount"));
			}
			if (s.has("price")) {
				map.put("price", (float) s.getDouble("price"));
			}
			if (s.has("qty")) {
				map.put("qty", s.getInt("qty"));
			}
			putResource("summary", res(map));
		}
	}
}
