/*
 * Re-declares the abstract loopj response handler in this package, unchanged.
 */
package com.jallero.shop.http;

public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
		super();
	}
}
