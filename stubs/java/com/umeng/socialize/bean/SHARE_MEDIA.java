// Stand-in for Umeng share: the platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Umeng's enum lists more platforms than these four, such as SINA.
	 */
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
