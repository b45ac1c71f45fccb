/*
 * Subclasses the loopj client without changes and keeps its three constructors in this package.
 */
package com.jallero.shop.http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		super();
	}

	public AsyncHttpClient(int httpPort) {
		super(httpPort);
	}

	public AsyncHttpClient(int httpPort, int httpsPort) {
		super(httpPort, httpsPort);
	}
}
