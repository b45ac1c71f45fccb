/*
 * Posts the stored login on the calling thread from the constructor. bind keeps nothing, so only
 * the code is read, and the code stays 0 if the post failed.
 */
package com.jallero.pages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether the stored login (userId, userName, token) is still valid; the
 * constructor does the call, getCode() is 200 when it is.
 */
public class CheckLogin extends JsonPage {

	public CheckLogin() {
	}

	public CheckLogin(Context ctx) throws JSONException {
		request("user.user.checkLogin", user(ctx));
		send();
	}

	@Override
	protected void bind(JSONObject data) {
	}
}
