/*
 * Posts a reply to a 晒单 with the stored login on the calling thread. send binds the reply at once,
 * so getCode() is ready when the constructor returns, and it is 0 if the post failed.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复晒单: the constructor sends the reply to sunSingleId; getCode() is 200 on success.
 */
public class CommitReplySunSingle extends JsonPage {

	public CommitReplySunSingle() {
	}

	public CommitReplySunSingle(Context ctx, String comment, int sunSingleId) throws JSONException {
		Map<String, Object> map = user(ctx);
		map.put("sunSingleId", sunSingleId);
		map.put("comment", comment);
		request("sunSingle.sunSingle.reply", map);
		send();
	}

	@Override
	protected void bind(JSONObject data) {
	}
}
