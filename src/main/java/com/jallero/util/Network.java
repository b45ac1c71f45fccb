/*
 * Classifies the connection from DeviceInfo: not connected first, then Wi-Fi by the WIFI label
 * getAPN returns, else any other network.
 */
package com.jallero.util;

import android.content.Context;

public class Network {

	/**
	 * 0 无网络，1 Wi-Fi，2 其他网络
	 */
	public static int getNetworkMode(Context context) {
		DeviceInfo info = new DeviceInfo(context);
		if (!info.isNetworkConnected()) {
			return 0;
		}
		return "WIFI".equals(info.getAPN()) ? 1 : 2;
	}
}
