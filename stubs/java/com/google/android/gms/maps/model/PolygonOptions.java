// Stand-in for the Google Maps Android API v2 PolygonOptions (the map renderer is not rebuilt here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Opciones de un polígono; guarda lo que recibe. */
public class PolygonOptions {

	private final List<LatLng> puntos = new ArrayList<LatLng>();
	private float strokeWidth;
	private int strokeColor;

	public PolygonOptions add(LatLng... puntos) {
		this.puntos.addAll(Arrays.asList(puntos));
		return this;
	}

	public PolygonOptions strokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public PolygonOptions strokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}
}
