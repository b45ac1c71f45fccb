/*
 * Re-declares loopj RequestParams here so that buildParams can build this type.
 */
package com.jallero.shop.http;

public class RequestParams extends com.loopj.android.http.RequestParams {

	public RequestParams() {
		super();
	}
}
