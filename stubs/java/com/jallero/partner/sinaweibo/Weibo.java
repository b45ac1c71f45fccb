// Stand-in for the old Sina Weibo client (com.weibo.net.Weibo): no Weibo service, so every request fails.
package com.jallero.partner.sinaweibo;

import android.content.Context;

public class Weibo {
	private Token accessToken;

	public Token getAccessToken() {
		return accessToken;
	}

	public String request(Context context, String url, WeiboParameters params, String httpMethod, Token token) throws WeiboException {
		throw new WeiboException("Weibo is not available");
	}
}
