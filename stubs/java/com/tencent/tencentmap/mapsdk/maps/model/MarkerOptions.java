// Stand-in for the Tencent map SDK: describes a marker.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MarkerOptions {
	final LatLng position;

	public MarkerOptions(LatLng position) {
		this.position = position;
	}
}
