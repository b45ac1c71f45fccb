// Stand-in for Tencent location: receives a fix (or an error code) for a request.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
