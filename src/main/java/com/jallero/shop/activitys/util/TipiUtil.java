/*
 * Plays a vibration pattern through the system vibrator service.
 */
package com.jallero.shop.activitys.util;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

/**
 * 手机震动。pattern为“停-震-停-震…”的毫秒数，isRepeat为true时循环震动。
 */
public class TipiUtil {

	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
		// A repeat index of 1 loops back to the first vibrate entry, skipping the opening pause;
		// -1 plays the pattern once.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}
}
