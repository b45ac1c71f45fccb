/*
 * Forwards info and debug messages to android.util.Log under the fixed tag "jallero".
 */
package com.jallero.conf;

/**
 * The app's log, under one tag.
 */
public class Log {

	private static final String TAG = "jallero";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}
}
