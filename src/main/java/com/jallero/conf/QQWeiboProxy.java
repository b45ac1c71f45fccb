/*
 * Holds one lazily created instance whose openID is its only state, shared by every caller. The
 * activity loads getAuthoUrl() in its WebView and passes the redirect text to
 * parseAccessTokenAndOpenId. getOpenID stays null until a parse succeeds.
 */
package com.jallero.conf;

import android.text.TextUtils;

/**
 * Tencent Weibo sign-in for TencentWeiboAuthActivity (是单例): the page its WebView opens, and the
 * access_token and openid read back from the redirect that page ends on.
 * The Tencent Weibo sign-in service is not reached: the page opened is blank, so no redirect with a
 * token comes and the user can only back out, which the activity answers as cancelled (result 1000).
 */
public class QQWeiboProxy {
	private static QQWeiboProxy instance;

	private String openID;

	private QQWeiboProxy() {
	}

	/**
	 * Synchronized so that two first callers cannot each create an instance.
	 */
	public static synchronized QQWeiboProxy getInstance() {
		if (instance == null) {
			instance = new QQWeiboProxy();
		}
		return instance;
	}

	/**
	 * The sign-in page loaded in the WebView.
	 */
	public String getAuthoUrl() {
		return "about:blank";
	}

	/**
	 * Reads "access_token=abc&expires_in=…&openid=xyz&…" (the redirect from "access_token=" on).
	 * The openid is kept only when both are present (the token itself is not used); otherwise the
	 * earlier one stays and false is returned.
	 */
	public boolean parseAccessTokenAndOpenId(String responseData) {
		if (TextUtils.isEmpty(responseData)) {
			return false;
		}
		String token = null;
		String openid = null;
		String[] pairs = responseData.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			// Skips pieces that have no '=' or an empty key, such as "=x".
			if (eq <= 0) {
				continue;
			}
			String key = pairs[i].substring(0, eq);
			String value = pairs[i].substring(eq + 1);
			// For "access_token=abc&expires_in=3600&openid=xyz", token becomes "abc" and openid
			// becomes "xyz"; a repeated key keeps its last value.
			if (key.equals("access_token")) {
				token = value;
			} else if (key.equals("openid")) {
				openid = value;
			}
		}
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openid)) {
			return false;
		}
		openID = openid;
		return true;
	}

	public String getOpenID() {
		return openID;
	}
}
