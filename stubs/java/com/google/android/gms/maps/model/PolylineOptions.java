// Stand-in for the Google Maps Android API v2 PolylineOptions (the map renderer is not rebuilt here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Opciones de una línea; guarda lo que recibe. */
public class PolylineOptions {

	private final List<LatLng> puntos = new ArrayList<LatLng>();
	private float width;
	private int color;

	public PolylineOptions add(LatLng... puntos) {
		this.puntos.addAll(Arrays.asList(puntos));
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
