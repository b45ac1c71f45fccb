/*
 * Builds the tag search request from the ShakeSeek's toString and, on reply, adds one resource per
 * tag with its text and colour.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.ShakeSeek;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇搜索词: "context" one entry per tag, its text as H and its colour as Q.
 */
public class ShakeSeekPage extends JsonPage {

	public ShakeSeekPage() {
	}

	public ShakeSeekPage(Context ctx, ShakeSeek shakeSeek) {
		setPageID(Page.SHAKESEEK);
		request("shake.shake.seek", shakeSeek);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		if (data.has("tags")) {
			JSONArray ja = data.getJSONArray("tags");
			for (int i = 0; i < ja.length(); i++) {
				T t = new T();
				// Each tag needs both tag and color. A missing one throws, which ends bind with
				// the earlier tags kept.
				t.setH(ja.getJSONObject(i).getString("tag"));
				t.setQ(ja.getJSONObject(i).getString("color"));
				putResource("context", res(t));
			}
		}
	}
}
