/*
 * Forwards to Volley's ImageLoader so the app has its own named type.
 */
package com.jallero.volley.toolbox;

import com.android.volley.RequestQueue;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}
}
