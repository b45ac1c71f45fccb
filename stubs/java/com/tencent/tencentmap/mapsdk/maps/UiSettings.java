// Stand-in for the Tencent map SDK: the map draws nothing, so its controls and gestures have nothing to switch.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
	UiSettings() {}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setScaleViewEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}
}
