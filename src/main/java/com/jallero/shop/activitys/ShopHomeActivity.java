/*
 * Forwards to HomeActivity with the "home" extra set to "home" and closes itself without showing a
 * layout.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Bottom-bar channel 1 of the older screens: the shop home is HomeActivity's "home" tab.
 */
public class ShopHomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, HomeActivity.class).putExtra("home", "home"));
		// Finishing at once keeps this empty screen out of the back stack.
		finish();
	}
}
