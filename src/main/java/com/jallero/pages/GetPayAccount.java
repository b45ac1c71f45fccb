/*
 * Builds the payment-account request and, on reply, copies each of the two account objects into a
 * map section named after its key.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可用于支付的账户: "U_YE" (balance) and "U_JF" (points), each one map of available, limit, rate
 * and payTypeID.
 */
public class GetPayAccount extends JsonPage {

	public GetPayAccount() {
	}

	public GetPayAccount(Context ctx) {
		request("account.account.payAccount", user(ctx));
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		for (String account : new String[] { "U_YE", "U_JF" }) {
			// An account absent from the reply gets no section, and a value that is not an object
			// throws in getJSONObject.
			if (data.has(account)) {
				putResource(account, res(JsonUtil.JSONObjectToMap(data.getJSONObject(account))));
			}
		}
	}
}
