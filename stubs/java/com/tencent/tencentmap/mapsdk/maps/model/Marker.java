// Stand-in for the Tencent map SDK: a marker on the map until remove().
package com.tencent.tencentmap.mapsdk.maps.model;

public class Marker {
	private final LatLng position;
	private boolean removed;

	/** Made by TencentMap.addMarker. */
	public Marker(MarkerOptions options) {
		position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}
}
