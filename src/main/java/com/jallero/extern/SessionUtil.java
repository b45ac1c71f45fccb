/*
 * Derives a 16-hex-digit session id from characters 8 to 23 of an MD5 hash over "device_userId".
 */
package com.jallero.extern;

import com.jallero.core.ToolsHelper;

public class SessionUtil {

	/**
	 * 由设备标识串和用户 id 生成会话标识（请求参数 "req"）
	 */
	public static String getSessionid(String deviceBaseStr, int userId) {
		return ToolsHelper.md5(deviceBaseStr + "_" + userId).substring(8, 24);
	}
}
