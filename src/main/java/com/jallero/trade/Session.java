/*
 * Returns the base string DeviceInfo builds for this context; each call creates a new DeviceInfo.
 */
package com.jallero.trade;

import android.content.Context;

import com.jallero.util.DeviceInfo;

/**
 * 会话: the device string the session id ("req") is made from.
 */
public class Session {
	public static String getDeviceStr(Context context) {
		return new DeviceInfo(context).getBaseStr();
	}
}
