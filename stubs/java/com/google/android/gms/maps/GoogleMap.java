// Stand-in for the Google Maps Android API v2 GoogleMap (the map renderer is not rebuilt here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapa sin dibujo: guarda los marcadores para que SupportMapFragment los liste por título; las
 * líneas, polígonos, círculos y movimientos de cámara no se muestran.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> marcadores = new ArrayList<Marker>();
	private int tipoMapa = MAP_TYPE_NORMAL;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	/** Lo pone SupportMapFragment para refrescar su lista cuando cambian los marcadores. */
	Runnable alCambiar;

	GoogleMap() {
	}

	public void setMapType(int tipo) {
		tipoMapa = tipo;
	}

	public void animateCamera(CameraUpdate update) {
	}

	public Marker addMarker(MarkerOptions opciones) {
		Marker marker = new Marker(opciones, marcadores, new Runnable() {
			public void run() {
				avisar();
			}
		});
		marcadores.add(marker);
		avisar();
		return marker;
	}

	public void addPolyline(PolylineOptions opciones) {
	}

	public void addPolygon(PolygonOptions opciones) {
	}

	public void addCircle(CircleOptions opciones) {
	}

	public void clear() {
		marcadores.clear();
		avisar();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	List<Marker> getMarcadores() {
		return marcadores;
	}

	/**
	 * Pulsación sobre un marcador de la lista: primero OnMarkerClickListener; si no la consume
	 * (devuelve false), también OnInfoWindowClickListener.
	 */
	void pulsar(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	private void avisar() {
		if (alCambiar != null) {
			alCambiar.run();
		}
	}
}
