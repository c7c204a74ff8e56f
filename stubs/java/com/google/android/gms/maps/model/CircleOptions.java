// Stand-in for the Google Maps Android API v2 CircleOptions (the map renderer is not rebuilt here).
package com.google.android.gms.maps.model;

/** Opciones de un círculo; guarda lo que recibe. */
public class CircleOptions {

	private LatLng center;
	private double radius;
	private int strokeColor;
	private int fillColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}
}
