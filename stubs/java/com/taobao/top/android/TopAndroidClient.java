// Stand-in for the Taobao TOP client: registration does nothing.
package com.taobao.top.android;

import android.content.Context;

public class TopAndroidClient {
	public static void registerAndroidClient(Context context, String appKey, String appSecret, String callbackUrl) {}
}
