/*
 * Each startCheckUpdate call spawns a new thread that sends the installed versionCode and
 * versionName. When the server reports a higher code, the thread broadcasts the update details to
 * UpdateApkReceiver listeners. Every failure along the way is only logged, so callers get neither
 * a result nor an error back.
 */
package com.jallero.extern;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.shop.broadcastReceiver.UpdateApkReceiver;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ApkInfo;
import com.jallero.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查新版本：服务器版本号大于本机时广播 UPDATE_ACTION_PROCESS，附带 ApkInfo
 */
public class CheckUpdate {

	private Context context;

	public CheckUpdate(Context context) {
		this.context = context;
	}

	public void startCheckUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("versionCode", pi.versionCode);
					param.put("versionName", pi.versionName);
					ServiceRequest request = new ServiceRequest();
					request.setScope("version.version.check");
					request.setCachable(false);
					request.putParams("param", JsonUtil.MapToJSON(param));
					JSONObject resp = new JSONObject(HttpRequestIntentService.post(request));
					if (resp.getInt("code") != 200) {
						return;
					}
					JSONObject data = resp.getJSONObject("data");
					// Equal or lower codes stop here: with 12 installed, a server code of 13 leads
					// to the broadcast and a server code of 12 does not.
					if (data.getInt("versionCode") <= pi.versionCode) {
						return;
					}
					ApkInfo apkInfo = new ApkInfo();
					apkInfo.setVersionCode(data.getInt("versionCode"));
					apkInfo.setVersionName(data.getString("versionName"));
					apkInfo.setApkPath(data.getString("apkPath"));
					// changeLog and forceUpdate are optional and default to "" and false;
					// versionName and apkPath are required, and if either is absent the catch ends
					// the check.
					apkInfo.setChangeLog(data.optString("changeLog"));
					apkInfo.setForceUpdate(data.optBoolean("forceUpdate"));
					// The receiver reads the ApkInfo back under RECEIVER_NAME.
					Intent intent = new Intent(UpdateApkReceiver.ACTION_PROCESS);
					intent.putExtra(UpdateApkReceiver.RECEIVER_NAME, apkInfo);
					context.sendBroadcast(intent);
				} catch (Throwable e) {
					Log.i("版本检查失败: " + e);
				}
			}
		}).start();
	}
}
