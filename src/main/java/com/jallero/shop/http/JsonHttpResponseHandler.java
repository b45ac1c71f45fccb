/*
 * Re-declares the loopj JSON handler here, with its default and encoding constructors.
 */
package com.jallero.shop.http;

public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {

	public JsonHttpResponseHandler() {
		super();
	}

	public JsonHttpResponseHandler(String encoding) {
		super(encoding);
	}
}
