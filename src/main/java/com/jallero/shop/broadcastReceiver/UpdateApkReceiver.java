/*
 * Handles the update broadcast: it reads an ApkInfo parcelable from the "apkInfo" extra and passes
 * it, with force_update false, to UpdateApkAsync. That task is started with the argument 10.
 */
package com.jallero.shop.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallero.extern.UpdateApkAsync;
import com.jallero.trade.ApkInfo;

public class UpdateApkReceiver extends BroadcastReceiver {
	
	public static final String PACKAGE_NAME = "com.jallero.shop";
	public static final String ACTION_PROCESS = PACKAGE_NAME + ".action.UPDATE_ACTION_PROCESS";
	public static final String RECEIVER_NAME = "apkInfo";
	private boolean force_update = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Throws NullPointerException when the intent carries no extras bundle.
		ApkInfo apkinfo = intent.getExtras().getParcelable(RECEIVER_NAME);
		UpdateApkAsync updateApk = new UpdateApkAsync(context, apkinfo, force_update);
		updateApk.execute(10);
	}
	
}
