/*
 * Builds the help request with catId JSON-quoted into a one-key object, so catId 12 sends
 * {"catId":"12"}. bind adds helpContent only when content is present.
 */
package com.jallero.pages;

import android.content.Context;

import org.json.JSONObject;

/**
 * 帮助内容 of a help category: "helpContent" holds the HTML as text.
 */
public class HelpPage extends JsonPage {

	public HelpPage() {
	}

	public HelpPage(Context ctx, String catId) {
		setPageID(Page.HELP_PAGE);
		request("help.help.content", "{\"catId\":" + JSONObject.quote(catId) + "}");
	}

	@Override
	protected void bind(JSONObject data) {
		if (data.has("content")) {
			T t = new T();
			t.setT(data.optString("content"));
			putResource("helpContent", res(t));
		}
	}
}
