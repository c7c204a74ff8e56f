// Stand-in for the Google Maps Android API v2 MarkerOptions (the map renderer is not rebuilt here).
package com.google.android.gms.maps.model;

/** Opciones de un marcador; guarda lo que recibe (Marker lee posición y título). */
public class MarkerOptions {

	LatLng position;
	String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
