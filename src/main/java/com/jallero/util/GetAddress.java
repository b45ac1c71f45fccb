/*
 * Static shortcut that builds a DeviceInfo for the context and returns its Wi-Fi MAC address.
 */
package com.jallero.util;

import android.content.Context;

/**
 * 本机地址
 */
public class GetAddress {

	/**
	 * The Wi-Fi MAC address from WifiManager's connection info.
	 */
	public static String getLocalMacAddressFromWifiInfo(Context context) {
		return new DeviceInfo(context).getMacAddress();
	}
}
