// Stand-in for the Tencent map SDK: an empty view holding a TencentMap that records what is set on it, and the last lifecycle call.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final TencentMap map = new TencentMap();
	private String state = "created";

	public MapView(Context context) {
		super(context);
	}

	public TencentMap getMap() {
		return map;
	}

	public void onStart() {
		state = "started";
	}

	public void onResume() {
		state = "resumed";
	}

	public void onPause() {
		state = "paused";
	}

	public void onStop() {
		state = "stopped";
	}

	public void onDestroy() {
		state = "destroyed";
	}

	/** created, started, resumed, paused, stopped or destroyed: the last lifecycle call. */
	public String getState() {
		return state;
	}
}
