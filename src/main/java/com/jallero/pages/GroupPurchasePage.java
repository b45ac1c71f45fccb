/*
 * Builds the group-buy request from the GroupPurchase's toString and, on reply, keeps the plain
 * values as title and the products as maps.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.GroupPurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购: "title" holds records (Integer), startTime and endTime ("yyyy-MM-dd HH:mm:ss"),
 * "productList" one map per product (productId, productName, productImg, salePrice, grouponPrice).
 */
public class GroupPurchasePage extends JsonPage {

	public GroupPurchasePage() {
	}

	public GroupPurchasePage(Context ctx, GroupPurchase groupPurchase) {
		setPageID(Page.GROUP_PAGE);
		request("groupon.groupon.list", groupPurchase);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		// scalars drops nested arrays, so productList appears only in its own section and not
		// inside title.
		putResource("title", res(scalars(data)));
		putMaps("productList", data, "productList");
	}
}
