/*
 * Builds the evaluate request from a map the caller builds, sent as its JSON, and keeps only the
 * reply's message.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评价商品: sends the comment map; "evaluate" holds the server's "message" ("评论成功" on success).
 */
public class EvaluatePage extends JsonPage {

	public EvaluatePage() {
	}

	public EvaluatePage(Context ctx, Map<String, Object> param) {
		setPageID(Page.EVALUATE_PAGE);
		request("comment.comment.evaluate", param);
	}

	@Override
	protected void bind(JSONObject data) {
		Map<String, Object> map = new HashMap<String, Object>();
		// bindPageResource sets message from the envelope before it calls bind, so that value
		// serves as the fallback here.
		map.put("message", data.optString("message", message));
		putResource("evaluate", res(map));
	}
}
