// Stand-in for Umeng share: logs the share and reports it cancelled to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String title, text, targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public void share() {
		Log.i("umeng", "share to " + platform + ": " + title + " / " + text + " / " + targetUrl + " / " + media);
		if (callback == null) {
			return;
		}
		final UMShareListener listener = callback;
		final SHARE_MEDIA p = platform;
		// Unlike Umeng, which hands the share to the platform's app, nothing is shared; onCancel
		// is posted to the main looper, so it comes after share returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel(p);
			}
		});
	}
}
