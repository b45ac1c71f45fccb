/*
 * Builds the account-detail request from the UserDetail's toString and, once a reply is bound,
 * turns the totals and each transaction into sections.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.UserDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户明细: "title" holds the totals (or the server's message), "detail" one entry per
 * transaction with transId as O, amount as F, datetime as link and description as P.
 */
public class DetailPage extends JsonPage {

	public DetailPage() {
	}

	public DetailPage(Context ctx, UserDetail userDetail) {
		setPageID(Page.DETAILPAGE);
		request("getUserAccountDetail", userDetail);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		putResource("title", res(scalars(data)));
		if (data.has("detail")) {
			// Every transaction needs all four keys. A missing one throws and bindPageResource
			// catches it, so entries already added stay and the rest are dropped.
			JSONArray ja = data.getJSONArray("detail");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject o = ja.getJSONObject(i);
				T t = new T();
				t.setO(o.getInt("transId"));
				t.setF((float) o.getDouble("amount"));
				t.setL(o.getString("datetime"));
				t.setP(o.getString("description"));
				putResource("detail", res(t));
			}
		}
	}
}
