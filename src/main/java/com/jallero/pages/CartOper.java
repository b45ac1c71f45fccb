/*
 * Runs one cart operation synchronously in its constructor, then reports the reply's code and
 * message through an optional Handler.
 */
package com.jallero.pages;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车操作 for one productType, done in the constructor. The result also goes to the given
 * handler as a message whose data holds "codeId" and "message".
 */
public class CartOper extends JsonPage {

	public CartOper() {
	}

	public CartOper(Context ctx, String oper, int productId, int amount, int productType, Handler result) throws JSONException {
		request("operCart", AddShoppingCartPage.param(ctx, oper, productId, amount, productType));
		send();
		// A null handler skips the report; otherwise the message is queued to the handler's
		// thread, so the receiver reads it there and not on the calling thread.
		if (result != null) {
			Message msg = result.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("codeId", code);
			bundle.putString("message", message);
			msg.setData(bundle);
			result.sendMessage(msg);
		}
	}

	@Override
	protected void bind(JSONObject data) {
	}

	public int getCodeId() {
		return code;
	}
}
