/*
 * Builds the "topic" request from a Topic_tool. On reply, it stores the top-level scalars under
 * "title" and each product object under "products", and the screen reads them by those keys.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.Topic_tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题 (scope "topic", as PeculiarActivity reads it): "title" holds subject, detail, pageIndex and
 * pageCount, "products" one map per product.
 */
public class TopicPage extends JsonPage {

	public TopicPage() {
	}

	public TopicPage(Context ctx, Topic_tool tool) {
		setPageID(Page.TOPIC);
		request("topic", tool).setNewWay(true);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		putResource("title", res(scalars(data)));
		putMaps("products", data, "products");
	}
}
