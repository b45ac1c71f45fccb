// Stand-in for the Tencent map SDK: where the camera looks (target) and its zoom, tilt and bearing.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom, tilt, bearing;

	private CameraPosition(Builder builder) {
		target = builder.target;
		zoom = builder.zoom;
		tilt = builder.tilt;
		bearing = builder.bearing;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return "target " + target + ", zoom " + zoom + ", tilt " + tilt + ", bearing " + bearing;
	}

	/** Unset fields build as no target and zoom, tilt and bearing 0. */
	public static final class Builder {
		private LatLng target;
		private float zoom, tilt, bearing;

		Builder() {}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder tilt(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public Builder bearing(float bearing) {
			this.bearing = bearing;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(this);
		}
	}
}
