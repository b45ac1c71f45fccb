/*
 * Carries an ApkInfo from the update receiver to UpdateActivity: the background step only checks
 * that the info exists, and the UI-thread step builds the intent.
 */
package com.jallero.extern;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jallero.shop.activitys.UpdateActivity;
import com.jallero.trade.ApkInfo;

/**
 * Runs from the update receiver, so it shows no dialog itself: it opens UpdateActivity, which
 * asks the user and downloads the package.
 */
public class UpdateApkAsync extends AsyncTask<Integer, Integer, String> {

	private Context context;
	private ApkInfo apkInfo;
	private boolean force_update;

	public UpdateApkAsync(Context ctx, ApkInfo apkInfo, boolean force_update) {
		context = ctx;
		this.apkInfo = apkInfo;
		this.force_update = force_update;
	}

	@Override
	protected String doInBackground(Integer... params) {
		// A null ApkInfo yields "fail", and onPostExecute then starts nothing.
		return apkInfo == null ? "fail" : "success";
	}

	@Override
	protected void onPostExecute(String result) {
		if (!"success".equals(result)) {
			return;
		}
		Intent intent = new Intent(context, UpdateActivity.class);
		// NEW_TASK is needed because the context may not be an Activity, and starting an activity
		// from a non-Activity context requires this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("apkPath", apkInfo.getApkPath());
		intent.putExtra("versionCode", apkInfo.getVersionCode());
		intent.putExtra("versionName", apkInfo.getVersionName());
		intent.putExtra("changeLog", apkInfo.getChangeLog());
		// Either source can force the update, and the server flag cannot switch off a forced call.
		intent.putExtra("force_update", force_update || apkInfo.isForceUpdate());
		context.startActivity(intent);
	}
}
