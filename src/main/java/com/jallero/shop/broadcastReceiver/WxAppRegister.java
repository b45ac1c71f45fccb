/*
 * A broadcast receiver whose onReceive does nothing, so any delivered broadcast is accepted and
 * ignored.
 */
package com.jallero.shop.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 微信注册
 */
public class WxAppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
