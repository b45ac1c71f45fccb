/*
 * Adapts Android's LruCache to Volley's ImageCache so the image loader can reuse decoded bitmaps
 * by url.
 */
package com.jallero.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache for the volley ImageLoader, bounded to 10 MB of bitmap bytes.
 */
public class BitmapCache implements ImageCache {

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Weights entries in bytes: a 100×100 ARGB_8888 bitmap has 400-byte rows and counts as
			// 40000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
