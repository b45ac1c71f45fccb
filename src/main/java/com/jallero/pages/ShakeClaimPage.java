/*
 * Builds the claim request from a map the caller builds and, on reply, keeps one map with a
 * result, message and applyId.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 领取摇到的奖品: "shake_claim" one map of result ("OK"/"FAIL"), message and applyId, all String.
 */
public class ShakeClaimPage extends JsonPage {

	public ShakeClaimPage() {
	}

	public ShakeClaimPage(Context ctx, Map<String, Object> param) {
		setPageID(Page.SHAKE_CLAIM_PPAGE);
		request("shake.shake.claim", param);
	}

	@Override
	protected void bind(JSONObject data) {
		Map<String, Object> map = new HashMap<String, Object>();
		// A reply without result reads as FAIL, and message falls back to the envelope's message,
		// which is set before bind runs.
		map.put("result", data.optString("result", "FAIL"));
		map.put("message", data.optString("message", message));
		map.put("applyId", data.optString("applyId"));
		putResource("shake_claim", res(map));
	}
}
