/*
 * Requests one page of a channel's products, filtered by category and type, then splits the reply
 * into title, category, products and paging sections of T entries. Unlike the cart and order
 * pages, the request carries no login.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道商品列表. Sections: "title" (channel name as link), "category" (name as link, id as O, its
 * types under map key "goodsType" in the same shape), "products" (image URL, sale price F, market
 * price K, name as text, product id as link) and "pageCount" (page count as link, page index as
 * text).
 */
public class ChannelPage extends JsonPage {

	public ChannelPage() {
	}

	public ChannelPage(Context ctx, int channelId, int categoryId, int typeId, int pageSize, int pageIndex) {
		setPageID(Page.CHANNEL_PAGE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("channelId", channelId);
		map.put("categoryId", categoryId);
		map.put("typeId", typeId);
		map.put("pageSize", pageSize);
		map.put("pageIndex", pageIndex);
		request("channel.channel.products", map);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		if (data.has("channelName")) {
			// The title entry is built by named with O fixed at 0.
			putResource("title", res(named(data.getString("channelName"), 0)));
		}
		if (data.has("categories")) {
			JSONArray ja = data.getJSONArray("categories");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject o = ja.getJSONObject(i);
				T t = named(o.getString("catName"), o.getInt("catId"));
				List<Resource> types = new ArrayList<Resource>();
				// goodsType is optional, so a category without it gets an empty list under the
				// same map key.
				JSONArray jt = o.optJSONArray("goodsType");
				for (int j = 0; jt != null && j < jt.length(); j++) {
					types.add(res(named(jt.getJSONObject(j).getString("typeName"), jt.getJSONObject(j).getInt("typeId"))));
				}
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("goodsType", types);
				t.setM(m);
				putResource("category", res(t));
			}
		}
		if (data.has("products")) {
			JSONArray ja = data.getJSONArray("products");
			// The products list is created first, so an empty products array still leaves an empty
			// section.
			resource.put("products", new ArrayList<Resource>());
			for (int i = 0; i < ja.length(); i++) {
				putResource("products", res(product(ja.getJSONObject(i))));
			}
		}
		if (data.has("pageCount")) {
			T t = new T();
			// getString returns numbers as text, so pageCount 5 and pageIndex 2 give L "5" and T
			// "2"; pageIndex must be present whenever pageCount is.
			t.setL(data.getString("pageCount"));
			t.setT(data.getString("pageIndex"));
			putResource("pageCount", res(t));
		}
	}

	/**
	 * Puts the name in L and the id in O, the shape shared by the title, categories and types.
	 */
	private static T named(String name, int id) {
		T t = new T();
		t.setL(name);
		t.setO(id);
		return t;
	}
}
