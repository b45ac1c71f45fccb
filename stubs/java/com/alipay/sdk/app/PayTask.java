// Stand-in for Alipay: every payment comes back cancelled unless a test sets the result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";
	private static volatile String result = CANCELLED;

	public PayTask(Activity activity) {}

	/**
	 * Ignores the order info and returns at once without showing anything, unlike Alipay, which
	 * runs the payment before answering.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		return result;
	}

	public static void setResultForTest(String r) {
		result = r == null ? CANCELLED : r;
	}
}
