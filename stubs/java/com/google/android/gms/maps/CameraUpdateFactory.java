// Stand-in for the Google Maps Android API v2 CameraUpdateFactory (the map renderer is not rebuilt here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(CameraPosition posicion) {
		return new CameraUpdate();
	}

	public static CameraUpdate newLatLngZoom(LatLng posicion, float zoom) {
		return new CameraUpdate();
	}
}
