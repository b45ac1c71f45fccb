// Stand-in for Umeng analytics: records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {}
	public static void onPause(Context context) {}
	public static void onPageStart(String page) {}
	public static void onPageEnd(String page) {}
	public static void setDebugMode(boolean debug) {}
	public static void openActivityDurationTrack(boolean track) {}
	/**
	 * Empty here; Umeng fetches online parameters from its server.
	 */
	public static void updateOnlineConfig(Context context) {}
}
