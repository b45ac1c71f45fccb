/*
 * Loads delivery addresses for a UserDelivery query. Each address object goes under "deliveries",
 * and when paging fields are returned, the top-level scalars go under "deliveryCount".
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.UserDelivery;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址列表 (scope "deliver", as in MyAddressAdminActivity): "deliveries" one map per address,
 * "deliveryCount" the paging totals (pageIndex, pageCount, records).
 */
public class UserDeliveryListPage extends JsonPage {

	public UserDeliveryListPage() {
	}

	public UserDeliveryListPage(Context ctx, UserDelivery userDelivery) {
		setPageID(Page.USERDELIVERYLIST_PAGE);
		request("deliver", userDelivery);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		putMaps("deliveries", data, "deliveries");
		// A reply without pageIndex leaves "deliveryCount" unset, so readers must allow for its
		// absence.
		if (data.has("pageIndex")) {
			putResource("deliveryCount", res(scalars(data)));
		}
	}
}
