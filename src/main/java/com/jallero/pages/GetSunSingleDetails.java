/*
 * Builds the detail request for one 晒单 together with a page of its replies and, on reply, copies
 * the post info, pictures and replies into map sections.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单详情 with one page of its replies: "sunSingleInfo" one map (title, userName, createTime,
 * comment, records), "img" one map per picture (img), "detail" one map per reply (userName,
 * createTime, comment).
 */
public class GetSunSingleDetails extends JsonPage {

	public GetSunSingleDetails() {
	}

	public GetSunSingleDetails(Context ctx, int sunSingleId, int pageIndex, int pageSize) {
		Map<String, Object> map = user(ctx);
		map.put("sunSingleId", sunSingleId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		request("sunSingle.sunSingle.detail", map);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		// The info section is added only when sent. img and detail are set whenever their arrays
		// are present, even when empty, since putMaps first stores an empty list.
		if (data.has("sunSingleInfo")) {
			putResource("sunSingleInfo", res(JsonUtil.JSONObjectToMap(data.getJSONObject("sunSingleInfo"))));
		}
		putMaps("img", data, "img");
		putMaps("detail", data, "replies");
	}
}
