/*
 * Runs a Weibo request on a new background thread for each call, sending the wrapped Weibo's
 * access token. It reports the response text or a WeiboException to the listener from that worker
 * thread, not the UI thread.
 */
package com.jallero.partner.sinaweibo;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {
	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public void request(final Context context, final String url,
			final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String resp = mWeibo.request(context, url, params,
							httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);

				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	public interface RequestListener {

		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);

	}
}
