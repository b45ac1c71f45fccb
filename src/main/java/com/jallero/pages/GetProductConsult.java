/*
 * Builds a paged consult list request and, on reply, fills one section through putMaps and adds
 * two one-item resources.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品咨询 of productId (0: the user's own consults), one page. "detail" one map per consult
 * (productId, userName, createTime, comment, answerComment, answerTime), "pageCount" the page count
 * as the resource's type, "records" the total as O.
 */
public class GetProductConsult extends JsonPage {

	public GetProductConsult() {
	}

	public GetProductConsult(Context ctx, int productId, int pageIndex, int pageSize) {
		Map<String, Object> map = user(ctx);
		map.put("productId", productId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		request("consult.consult.list", map);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		putMaps("detail", data, "consults");
		if (data.has("pageCount")) {
			// The property is set to a new T so Resource's getters do not dereference null; the
			// page count itself is carried in the type field.
			Resource r = new Resource();
			r.setProperty(new T());
			r.setType(data.getInt("pageCount"));
			putResource("pageCount", r);
		}
		if (data.has("records")) {
			T t = new T();
			// records is read with getInt, so a value that is not a number throws and ends bind.
			t.setO(data.getInt("records"));
			putResource("records", res(t));
		}
	}
}
