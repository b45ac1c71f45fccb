// Stand-in for Tencent Midas pay: every payment comes back cancelled (unpaid), or failed before initialize, unless a test sets the result.
package com.tencent.openmidas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OpenMidasPayAPI {
	private static final int PAID = 0;
	private static final int CANCELLED = 2;
	private static final int FAILED = -1;

	private static volatile String appId;
	private static volatile Integer testResult;

	private OpenMidasPayAPI() {}

	/**
	 * Only the app id is kept; userId and env are ignored here, while Midas uses them for the
	 * payment.
	 */
	public static void initialize(Activity activity, String appId, String userId, String env) {
		OpenMidasPayAPI.appId = appId;
	}

	/** Answers on the main looper, as after the pay screen closes; appMetadata comes back as given. */
	public static void pay(Activity activity, String payInfo, final IOpenMidasCallback callback, String appMetadata) {
		final OpenMidasResponseInfo response;
		if (appId == null || appId.isEmpty()) {
			response = new OpenMidasResponseInfo(FAILED, "未初始化", "", appMetadata, "");
		} else if (payInfo == null || payInfo.isEmpty()) {
			response = new OpenMidasResponseInfo(FAILED, "参数错误", "", appMetadata, "");
		} else {
			Integer code = testResult;
			int resultCode = code == null ? CANCELLED : code;
			String msg = resultCode == PAID ? "支付成功" : resultCode == CANCELLED ? "用户取消" : "支付失败";
			response = new OpenMidasResponseInfo(resultCode, msg, "", appMetadata, "");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.midasPayCallback(response);
			}
		});
	}

	/** A test's result code for later payments (0 paid); null goes back to cancelled. */
	public static void setResultForTest(Integer resultCode) {
		testResult = resultCode;
	}
}
