/*
 * Builds a paged 晒单 list request for one product. On reply, putMaps copies each post into detail,
 * and the total goes into a one-item resource.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单列表 of productId, one page: "detail" one map per post (sunSingleId, title, createTime,
 * relayCount), "records" the total as O.
 */
public class GetSunSingle extends JsonPage {

	public GetSunSingle() {
	}

	public GetSunSingle(Context ctx, int productId, int pageIndex, int pageSize) {
		Map<String, Object> map = user(ctx);
		map.put("productId", productId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		request("sunSingle.sunSingle.list", map);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		putMaps("detail", data, "sunSingles");
		// With no records key there is no records section, so readers must handle its absence.
		if (data.has("records")) {
			T t = new T();
			t.setO(data.getInt("records"));
			putResource("records", res(t));
		}
	}
}
