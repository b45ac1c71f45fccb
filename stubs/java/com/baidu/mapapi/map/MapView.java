// Stand-in for the Baidu map SDK: an empty view holding a BaiduMap that records what is set on it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();
	private boolean zoomControls = true;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls = show;
	}

	public boolean isZoomControlsShown() {
		return zoomControls;
	}

	/**
	 * These lifecycle calls do nothing here; in the Baidu SDK they pause, resume and release the
	 * map view.
	 */
	public void onPause() {}
	public void onResume() {}
	public void onDestroy() {}
}
