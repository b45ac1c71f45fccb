/*
 * Requests an account figure described by a UserDetail and keeps the available and frozen amounts
 * as text in one T. getMessage hides the server message whenever the code is 200.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.UserDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额或积分 (UserDetail.account U_YE / U_JF): "title" holds available as text and freezed as
 * link. getMessage() is null unless the request failed.
 */
public class UserBalanceDetailPage extends JsonPage {

	public UserBalanceDetailPage() {
	}

	public UserBalanceDetailPage(Context ctx, UserDetail userDetail) {
		setPageID(Page.USERBALANCEDETAIL);
		request("getUserAccount", userDetail);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		if (data.has("available")) {
			T t = new T();
			t.setT(data.getString("available"));
			// optString gives an empty string when "freezed" is missing, so only "available"
			// decides whether "title" is stored at all.
			t.setL(data.optString("freezed"));
			putResource("title", res(t));
		}
	}

	@Override
	public String getMessage() {
		return code == 200 ? null : message;
	}
}
