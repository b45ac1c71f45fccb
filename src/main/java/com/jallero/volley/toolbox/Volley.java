/*
 * Builds the app's request queue with a disk cache and a HttpURLConnection-based network stack.
 */
package com.jallero.volley.toolbox;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.jallero.volley.RequestQueue;

import java.io.File;

public class Volley {

	/**
	 * A started queue with a disk cache in cacheDir/volley.
	 */
	public static RequestQueue newRequestQueue(Context context) {
		RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
				new BasicNetwork(new HurlStack()));
		// Started here, because a queue that is not started never dispatches its requests.
		queue.start();
		return queue;
	}
}
