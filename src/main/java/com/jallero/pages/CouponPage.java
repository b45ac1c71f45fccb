/*
 * Builds the coupon list request, ten per page. The constructor does not send it, and bind runs
 * only when a reply reaches bindPageResource.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券, one page of 10 for a status (1 unused, 2 expired, 3 used). "coupon_title" holds the
 * totals (records as Integer); "coupon_content" one map per coupon (couponMoney, couponName,
 * couponCode, startUseTime, endUseTime), absent when the page has none.
 */
public class CouponPage extends JsonPage {

	public CouponPage() {
	}

	public CouponPage(Context ctx, int status, int pageIndex) {
		setPageID(Page.COUPON_PAGE);
		Map<String, Object> map = user(ctx);
		map.put("status", status);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", 10);
		request("coupon.coupon.list", map);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		putResource("coupon_title", res(scalars(data)));
		// Unlike putMaps, an empty coupons array adds no coupon_content section at all, so readers
		// see the same absence for a missing list and an empty one.
		if (data.optJSONArray("coupons") != null && data.getJSONArray("coupons").length() > 0) {
			putMaps("coupon_content", data, "coupons");
		}
	}
}
