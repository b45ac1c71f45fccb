/*
 * Builds a User from device details and the stored login data and hands it to CheckLoginAsync, as
 * a Runnable meant to run on a worker thread.
 */
package com.jallero.shop.activitys.util;

import android.app.Activity;
import android.os.Looper;

import com.jallero.extern.CheckLoginAsync;
import com.jallero.pages.LoginPage;
import com.jallero.trade.User;
import com.jallero.util.DeviceInfo;

public class AsyncCheckLogin implements Runnable{
	private Activity activity;
	public AsyncCheckLogin(Activity activity) {
		this.activity = activity;
	}
	public void run() {
		// Gives this thread a Looper before CheckLoginAsync is created; Looper.prepare throws if
		// the thread already has one, so run must not be repeated on the same thread.
		Looper.prepare();
		CheckLoginAsync sendPwd = new CheckLoginAsync(activity);
		// 获得设备信息实例
		DeviceInfo mDevice = new DeviceInfo(activity.getBaseContext());
		User mUser = new User();
		mUser.setEmail("");
		mUser.setImei(mDevice.getIMEI());
		mUser.setMode("");
		mUser.setPhoneModel(DeviceInfo.getMODEL());
		mUser.setToken(LoginPage.getUserToken(activity.getApplicationContext()));
		mUser.setUserId(LoginPage.getUserid(activity.getApplicationContext()));
		mUser.setUserName(LoginPage.getUsername(activity.getApplicationContext()));
		sendPwd.execute(mUser);
	}

}
