// Stand-in for the Tencent map SDK: records which controls and gestures are on.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
	private boolean zoomControls = true, scaleView = true;
	private boolean zoomGestures = true, scrollGestures = true, rotateGestures = true, tiltGestures = true;

	UiSettings() {}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public void setScaleViewEnabled(boolean enabled) {
		scaleView = enabled;
	}

	public boolean isScaleViewEnabled() {
		return scaleView;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGestures;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGestures;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGestures;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}

	public boolean isTiltGesturesEnabled() {
		return tiltGestures;
	}
}
