/*
 * Builds the shake request with the stored login and mode and, on reply, keeps the whole data
 * object as one map when it carries showId.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇 (mode 1 logged in, 2 not): "shake_content" one map of userId, showId (Integer), type,
 * showText, showImg, description, applyId (String) and showAmount (Double).
 */
public class ShakePage extends JsonPage {

	public ShakePage() {
	}

	public ShakePage(Context ctx, int mode) {
		setPageID(Page.SHAKE_PAGE);
		Map<String, Object> map = user(ctx);
		map.put("mode", mode);
		request("shake.shake.shake", map);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		if (data.has("showId")) {
			Map<String, Object> map = JsonUtil.JSONObjectToMap(data);
			// Overwriting these two fixes their types as Double and String. If either key is
			// missing, the getter throws and no section is added.
			map.put("showAmount", data.getDouble("showAmount"));
			map.put("applyId", data.getString("applyId"));
			putResource("shake_content", res(map));
		}
	}
}
