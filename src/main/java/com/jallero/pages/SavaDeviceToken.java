/*
 * Reads the user id, device id, push token and coordinates straight from StoreHelper rather than
 * through user(), so no userName or token is sent, and posts them on the calling thread.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.core.StoreHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存设备的推送token: sends the device, its push token and last known position; the
 * constructor does the call, getCode() gives the reply code.
 */
public class SavaDeviceToken extends JsonPage {

	public SavaDeviceToken() {
	}

	public SavaDeviceToken(Context ctx) throws JSONException {
		StoreHelper store = new StoreHelper(ctx);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", store.getInteger("userId"));
		map.put("deviceId", store.getString("deviceId"));
		// The stored key device_token goes out under the request key deviceToken.
		map.put("deviceToken", store.getString("device_token"));
		map.put("longitude", store.getString("longitude"));
		map.put("latitude", store.getString("latitude"));
		request("device.device.saveToken", map);
		send();
	}

	@Override
	protected void bind(JSONObject data) {
	}
}
