/*
 * Checks a coupon code for the logged-in user. The constructor adds the code to the user parameter
 * map, and bind turns a successful reply into a T holding the code, amount and name.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用优惠券: looks up a coupon code; "coupon" holds it with the code as text, the value as F and
 * the name as link, absent when the code is not usable.
 */
public class UseCoupon extends JsonPage {

	public UseCoupon() {
	}

	public UseCoupon(Context ctx, String couponCode) {
		Map<String, Object> map = user(ctx);
		map.put("couponCode", couponCode);
		request("coupon.coupon.check", map);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		// Both conditions must hold. A non-200 reply, or a 200 reply without couponCode, leaves
		// "coupon" unset.
		if (code == 200 && data.has("couponCode")) {
			T t = new T();
			t.setT(data.getString("couponCode"));
			t.setF((float) data.getDouble("couponMoney"));
			t.setL(data.getString("couponName"));
			putResource("coupon", res(t));
		}
	}
}
