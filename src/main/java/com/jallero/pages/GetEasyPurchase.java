/*
 * Builds the easy-buy settings request and, on reply, splits the data into one flag section and
 * three list sections.
 */
package com.jallero.pages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻松购设置: "useFlg" (one boolean) and the user's "delivery", "shipping" and "invoice" choices,
 * one map each with isSelect marking the chosen one.
 */
public class GetEasyPurchase extends JsonPage {

	public GetEasyPurchase() {
	}

	public GetEasyPurchase(Context ctx) {
		setPageID(Page.EASYBUY_PAGE);
		request("easyBuy.easyBuy.get", user(ctx));
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		T t = new T();
		// optBoolean gives false when useFlg is absent, so a missing flag reads the same as false.
		t.setBL(data.optBoolean("useFlg"));
		putResource("useFlg", res(t));
		putMaps("delivery", data, "delivery");
		putMaps("shipping", data, "shipping");
		putMaps("invoice", data, "invoice");
	}
}
