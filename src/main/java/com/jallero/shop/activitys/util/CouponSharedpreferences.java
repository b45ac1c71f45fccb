package com.jallero.shop.activitys.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记住优惠券页当前选中的标签（1 未使用，3 已使用，2 已过期），存在名为name的偏好文件里。
 */
public class CouponSharedpreferences {
	private SharedPreferences preferences;

	public CouponSharedpreferences(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void saveState(int state) {
		preferences.edit().putInt("state", state).commit();
	}

	public int getState() {
		return preferences.getInt("state", 1);
	}
}
