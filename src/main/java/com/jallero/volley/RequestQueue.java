/*
 * Subclasses Volley's RequestQueue only to forward its constructors, so the app can refer to its
 * own queue type.
 */
package com.jallero.volley;

import com.android.volley.Cache;
import com.android.volley.Network;

public class RequestQueue extends com.android.volley.RequestQueue {

	public RequestQueue(Cache cache, Network network) {
		super(cache, network);
	}

	public RequestQueue(Cache cache, Network network, int threadPoolSize) {
		super(cache, network, threadPoolSize);
	}
}
