// Stand-in for the Tencent map SDK: an empty view holding a TencentMap; it draws nothing, so the lifecycle calls have nothing to do.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final TencentMap map = new TencentMap();

	public MapView(Context context) {
		super(context);
	}

	public TencentMap getMap() {
		return map;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
