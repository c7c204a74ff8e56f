// Stand-in for the Google Maps Android API v2 BitmapDescriptor (the map renderer is not rebuilt here).
package com.google.android.gms.maps.model;

/** Icono de un marcador: solo recuerda el recurso. */
public class BitmapDescriptor {

	private final int recurso;

	BitmapDescriptor(int recurso) {
		this.recurso = recurso;
	}
}
