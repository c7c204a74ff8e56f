// Stand-in for the Google Maps Android API v2 Marker (the map renderer is not rebuilt here).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Un marcador puesto en el mapa. Lo crea GoogleMap con su lista de marcadores y el aviso que
 * refresca la vista; remove() lo saca de esa lista.
 */
public class Marker {

	private final LatLng position;
	private final String title;
	private final List<Marker> marcadores;
	private final Runnable alCambiar;

	public Marker(MarkerOptions opciones, List<Marker> marcadores, Runnable alCambiar) {
		this.position = opciones.position;
		this.title = opciones.title;
		this.marcadores = marcadores;
		this.alCambiar = alCambiar;
	}

	public void remove() {
		marcadores.remove(this);
		alCambiar.run();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
