/*
 * Requests the buy-now promotions for one product and amount, then splits the reply into an
 * order-level entry and per-product entries.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即购买的优惠信息 for amount of productId: "orderPromotion" one map of orderPromotionId
 * (Integer), tips and discount, only when the order has a promotion; "goodsPromotion" one map per
 * product promotion (productId, promotionId, promotionInfo, purchasePrice), always present.
 */
public class BuyNowPage extends JsonPage {

	public BuyNowPage() {
	}

	public BuyNowPage(Context ctx, int productId, int amount) {
		setPageID(Page.BUYNOW_PAGE);
		Map<String, Object> map = user(ctx);
		map.put("productId", productId);
		map.put("amount", amount);
		request("order.buyNow.promotion", map);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		if (data.has("orderPromotionId")) {
			Map<String, Object> map = JsonUtil.JSONObjectToMap(data);
			// The order entry is the whole reply minus the product list, so it holds only
			// order-level fields.
			map.remove("productPromotions");
			putResource("orderPromotion", res(map));
		}
		// The list is created before the loop, so "goodsPromotion" exists, possibly empty, even
		// when productPromotions is missing; a repeated bind starts the list afresh.
		resource.put("goodsPromotion", new ArrayList<Resource>());
		JSONArray ja = data.optJSONArray("productPromotions");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			putResource("goodsPromotion", res(JsonUtil.JSONObjectToMap(ja.getJSONObject(i))));
		}
	}
}
