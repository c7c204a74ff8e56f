package es.sw.playasdecadiz.maps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import es.sw.playasdecadiz.comun.BaseMapasActivity;
import es.sw.playasdecadiz.objects.ListaLugares;
import es.sw.playasdecadiz.objects.Lugar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** Funciones comunes para todos los Mapas. **/
public class MapasComunActivity extends BaseMapasActivity {

	/**
	 * Null until setMapa is called. Only mostrarMarcadores checks for null; the other drawing
	 * methods need the map to be set first.
	 */
	private GoogleMap mapa = null; // Objeto mapa (compatible CameraUpdate).

	/**
	 * Holds the markers added by mostrarMarcadores, keyed by Lugar id, so borrarMarcadores removes
	 * only these.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Marker> mapaMarkers = new HashMap<Integer, Marker>();

	@SuppressLint("UseSparseArrays")
	public GoogleMap getMapa() {
		return mapa;
	}

	public void setMapa(GoogleMap p_googleMap) {
		mapa = p_googleMap;
	}

	/** Alterna el tipo de vista del mapa ***/
	public void alternarVista(int tipo_vista) {
		// Moves to the type after tipo_vista and wraps around: 0 gives hybrid, 3 gives normal.
		// tipo_vista -2 gives -1, which matches no case and leaves the map type unchanged.
		int v = (tipo_vista + 1) % 4;
		switch (v) {
		case 0:
			getMapa().setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case 1:
			getMapa().setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		case 2:
			getMapa().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case 3:
			getMapa().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		}
	}

	/** Ver region 3D del mapa. **/
	public void vision3D(LatLng posicion) {

		// .bearing establece la orientación de la cámara y
		// .tilt define la inclinación de la perspectiva.
		CameraPosition camPos = new CameraPosition.Builder().target(posicion)
				.zoom((float) 19.0).bearing((float) 45.0).tilt((float) 70.0)
				.build();

		CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);

		mapa.animateCamera(camUpd3);

	}

	/** Shows the drawn line on the map. **/
	public void mostrarLineas() {

		// The frame spans latitude 34.5 to 45 and longitude -12 to 5.
		PolylineOptions lineas = new PolylineOptions().add( // coordenadas líneas
				new LatLng(45, -12), new LatLng(45, 5), new LatLng(34.5, 5),
				new LatLng(34.5, -12), new LatLng(45, -12)); // Cerrar rectángulo

		lineas.width(8); // grosor en píxeles
		lineas.color(Color.RED);

		mapa.addPolyline(lineas); // agregar línea al mapa
	}

	/** Shows polygon drawn on the map. **/
	public void mostrarPoligono() {

		// Uses the same corners as mostrarLineas.
		PolygonOptions rectangulo = new PolygonOptions().add( // vértices
																// rectángulo
				new LatLng(45, -12), new LatLng(45, 5), new LatLng(34.5, 5),
				new LatLng(34.5, -12), new LatLng(45, -12)); // Cerrar rectángulo

		rectangulo.strokeWidth(8); // Grosor línea perimetral en píxeles

		rectangulo.strokeColor(Color.RED); // Color línea perimetral (ARGB)

		mapa.addPolygon(rectangulo); // añadir el rectángulo para graficar

	}

	// ------------------------------------------------------------------------
	// --- MARCADORES GOOGLEMAP
	// ------------------------------------------------------------------------

	/**
	 * Muestra un marcador en la posición de Google Map
	 * 
	 * @param lat
	 *            latitud de las coordenadas
	 * @param lng
	 *            longitud de la coordenada
	 * @param tittle
	 *            Título del marcador antes de hacer clic
	 * @param snippet
	 *            Cuando el título hace click se muestra la información del
	 *            snippet
	 * @param drawable
	 *            icono con la imagen del marcador
	 */
	public void mostrarMarcador(double lat, double lng, String tittle,
			String snippet, int drawable) {
		// This marker is not stored in mapaMarkers, so borrarMarcadores leaves it on the map. It
		// is also not draggable, unlike those from mostrarMarcadores.
		getMapa()
				.addMarker(
						new MarkerOptions().position(new LatLng(lat, lng))
								.title(tittle).snippet(snippet)
								.icon(BitmapDescriptorFactory
										.fromResource(drawable))
								.draggable(false));
	}

	/**
	 * Muestra un marcador en el GoogleMap para cada
	 * objeto en la lista
	 * 
	 */
	public void mostrarMarcadores(List<Lugar> lista, int drawable) {
		GoogleMap mapa = getMapa();
		if (mapa != null) {
			for (Lugar lugar : lista) {
				// Ids already shown are skipped, so repeated calls add no duplicates and never
				// move or re-icon an existing marker.
				if (!mapaMarkers.containsKey(lugar.get_id())) {
					mapaMarkers.put(
							lugar.get_id(),
							mapa.addMarker(new MarkerOptions()
									.position(
											new LatLng(lugar.getLatitud(),
													lugar.getLongitud()))
									.title(lugar.getNombre())
									.snippet(lugar.getNombreCiudad())
									.icon(BitmapDescriptorFactory
											.fromResource(drawable))
									.draggable(true)));
				}
			}
		}
	}

	/**
	 * Borrar todos los marcadores del mapa.
	 * 
	 */
	public void borrarMarcadores() {
		// Each marker is removed from the map during iteration, and the table is emptied only
		// afterwards, since clearing it inside the loop would break the iterator.
		Iterator<Integer> it = mapaMarkers.keySet().iterator();
		while (it.hasNext()) {
			int id = it.next();
			Marker marker = mapaMarkers.get(id);
			marker.remove();
		}
		mapaMarkers.clear();
	}

	/**
	 * Rertorna la lista de playas a traves del intent
	 * 
	 */
	public ListaLugares getObjetoListado(Intent intent) {
		// Returns null when there is no "array" extra, and throws when the intent has no extras
		// at all.
		return intent.getExtras().getParcelable("array");
	}

	public void pintarCirculo(double lat, double lon, double radius) {
		// radius is in metres. The fill repeats the stroke colour with alpha 0x55 (85 of 255,
		// about one third opaque).
		mapa.addCircle(new CircleOptions().center(new LatLng(lat, lon))
				.radius(radius).strokeColor(Color.parseColor("#5fa5d2"))
				.fillColor(0x555fa5d2));
	}

	public void borrarDatosMapa() {
		// Removes every overlay on the map, including markers not tracked in mapaMarkers.
		mapa.clear();
	}

	public void pintarRuta(double lat1, double lon1, double lat2, double lon2) {
		// Draws a straight segment between the two points, not a road route.
		mapa.addPolyline(new PolylineOptions().add(new LatLng(lat1, lon1),
				new LatLng(lat2, lon2)).width(5).color(Color.RED));
	}

}
