/*
 * Shows remote images in list rows: DisplayImage serves from a shared memory cache at once,
 * otherwise clears the view, fetches through CacheImage on a pool thread and posts the bitmap back
 * to the main thread.
 */
package com.jallero.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表图片异步加载：内存缓存 + 文件缓存(CacheImage)，后台线程下载，主线程显示
 */
public class ImageLoader {

	/**
	 * Access-ordered LinkedHashMap, so dropping the eldest entry beyond 60 removes the least
	 * recently used bitmap; static, so every loader shares it.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > 60;
				}
			});
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);
	// A recycled list row keeps only the url it was last asked to show.
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded first, so any load started earlier for this view is rejected when it finishes.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clears the picture a recycled row still shows while the new one loads.
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = CacheImage.getBitmap(url);
				} catch (Exception e) {
				}
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				final Bitmap shown = bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Set only if the view still wants this url; a row reused for another url
						// keeps its newer image.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(shown);
						}
					}
				});
			}
		});
	}
}
