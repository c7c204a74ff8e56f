// Stand-in for the Google Maps Android API v2 CameraUpdate (the map renderer is not rebuilt here).
package com.google.android.gms.maps;

/** Movimiento de cámara; el mapa sustituto no lo dibuja. */
public class CameraUpdate {

	CameraUpdate() {
	}
}
