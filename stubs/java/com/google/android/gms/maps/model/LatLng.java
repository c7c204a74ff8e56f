// Stand-in for the Google Maps Android API v2 LatLng (the map renderer is not rebuilt here).
package com.google.android.gms.maps.model;

/** Un punto geográfico; guarda lo que recibe. */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
