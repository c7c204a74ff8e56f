// Stand-in for the Google Maps Android API v2 CameraPosition (the map renderer is not rebuilt here).
package com.google.android.gms.maps.model;

/** Posición de la cámara construida con Builder; no se dibuja. */
public class CameraPosition {

	private final LatLng target;
	private final float zoom;
	private final float bearing;
	private final float tilt;

	CameraPosition(LatLng target, float zoom, float bearing, float tilt) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
		this.tilt = tilt;
	}

	public static class Builder {

		private LatLng target;
		private float zoom;
		private float bearing;
		private float tilt;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder bearing(float bearing) {
			this.bearing = bearing;
			return this;
		}

		public Builder tilt(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, bearing, tilt);
		}
	}
}
