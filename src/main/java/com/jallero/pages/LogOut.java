package com.jallero.pages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出登录: the constructor sends the stored login to scope "logout"; getCodeId() is 200 on
 * success.
 */
public class LogOut extends JsonPage {

	public LogOut() {
	}

	public LogOut(Context ctx) throws JSONException {
		request("logout", user(ctx));
		send();
	}

	@Override
	protected void bind(JSONObject data) {
	}

	public int getCodeId() {
		return code;
	}
}
