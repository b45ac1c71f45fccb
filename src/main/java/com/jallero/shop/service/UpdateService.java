/*
 * Starts a version check on each start command and then stops itself; binding is not supported.
 */
package com.jallero.shop.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jallero.core.UpdateApk;

/**
 * 启动版本检查后即停止；检查线程和更新广播接收器挂在 Application 上下文上
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new UpdateApk(getApplicationContext()).startCheckUpdate();
		// Passing startId stops the service only if no later start request has come in since this
		// one.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
