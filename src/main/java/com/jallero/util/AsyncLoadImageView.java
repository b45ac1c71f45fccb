/*
 * Runs a background download of one image URL into a Cache rooted at the shared cacheDir, and
 * hands Cache.cacheFileByURL's status code to the task as its result. The constructors pick the
 * directory and build the Cache, and execute() then does the work off the UI thread.
 */
package com.jallero.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

public class AsyncLoadImageView extends AsyncTask<String, String, Integer> {

	private ImageView imageView;

	private String url;

	public static String cacheDir = Environment.getExternalStorageDirectory()
			.toString() + "/jallero/cache/images/";

	private boolean alreayExecuted = false;

	private Cache imageCache;

	private Context context;

	public AsyncLoadImageView(Context context) {
		imageCache = new Cache(cacheDir, context);
	}

	public AsyncLoadImageView(Context context, ImageView image,
			String url) {
		this.url = url;
		imageView = image;
		this.context = context;

		// cacheDir is static, so switching it to app-private storage here also moves the root for
		// every instance created later.
		if (!DeviceInfo.hasSDCard()) {
			cacheDir = context.getFilesDir().getAbsolutePath() + "/jallero/";
		}

		imageCache = new Cache(cacheDir, context);
	}

	public void clearCache() {
		imageCache.clearCache();
	}

	@Override
	protected Integer doInBackground(String... params) {
		return alreayExecuted ? null : imageCache.cacheFileByURL(url);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (alreayExecuted) {
			return;
		}
	}

}
