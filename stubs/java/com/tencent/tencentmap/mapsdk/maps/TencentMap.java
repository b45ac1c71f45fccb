// Stand-in for the Tencent map SDK: keeps the map type and the markers on the map; it draws nothing, so the camera is not kept.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
	public static final int MAP_TYPE_NORMAL = 1000;
	public static final int MAP_TYPE_SATELLITE = 1011;

	private int mapType = MAP_TYPE_NORMAL;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();

	TencentMap() {}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** The markers added and not removed, oldest first. */
	public List<Marker> getMarkers() {
		List<Marker> shown = new ArrayList<Marker>();
		for (Marker marker : markers) {
			if (!marker.isRemoved()) {
				shown.add(marker);
			}
		}
		return shown;
	}
}
