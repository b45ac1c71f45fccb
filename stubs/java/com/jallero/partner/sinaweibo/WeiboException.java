// Stand-in for the old Sina Weibo client: a failed Weibo request.
package com.jallero.partner.sinaweibo;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
