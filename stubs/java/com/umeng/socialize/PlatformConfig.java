// Stand-in for Umeng share: platform keys are not used.
package com.umeng.socialize;

public class PlatformConfig {
	public static void setSinaWeibo(String appKey, String appSecret) {}
	public static void setWeixin(String appId, String appSecret) {}
	public static void setQQZone(String appId, String appKey) {}
}
