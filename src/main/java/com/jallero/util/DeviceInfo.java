/*
 * Reads device identity and network state from Android system services for the given context,
 * querying afresh on every call with nothing cached. getAPN and isNetworkConnected share
 * getNetworkInfo, which returns null when there is no active network, and both handle that case.
 */
package com.jallero.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息：IMEI、MAC、型号、网络类型
 */
public class DeviceInfo {

	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * Falls back to ANDROID_ID when the device id is not readable.
	 */
	public String getIMEI() {
		String imei = null;
		// getDeviceId throws SecurityException without the phone-state permission; it is swallowed
		// so the ANDROID_ID fallback below runs.
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	public String getMacAddress() {
		// Looked up through the application context rather than the caller's, so the service is
		// not tied to an activity.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/**
	 * 设备标识串：IMEI + MAC + 型号
	 */
	public String getBaseStr() {
		// String concatenation writes any null part as the text null.
		return getIMEI() + getMacAddress() + getMODEL();
	}

	/**
	 * "WIFI" on Wi-Fi, otherwise the APN name (or the network type name); never null.
	 */
	public String getAPN() {
		NetworkInfo info = getNetworkInfo();
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String apn = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
		return apn == null ? "" : apn;
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected();
	}

	private NetworkInfo getNetworkInfo() {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static String getMODEL() {
		return Build.MODEL;
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
