/*
 * Drives the beach map screens through the hub and checks their markers by reading the rows of the
 * map fragment's view, one TextView per marker title. Both tests run against the back-end started
 * by PruebaConServidor, and they wait with esperar for markers that load asynchronously. filas,
 * marcadores and pulsar together turn a marker title into a row index and a click, and seguir then
 * starts whatever activity that click started.
 */
package es.sw.playasdecadiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import es.sw.playasdecadiz.maps.MapaActivity;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;

public class MapasTest extends PruebaConServidor {

	@Test
	public void elMapaDePlayasPoneUnMarcadorPorPlayaYSuVentanaAbreElDetalle() {
		MapaActivity mapa = (MapaActivity) abrirDesdeMenuLateral(0);
		// Markers arrive asynchronously, so the wait comes before the list check; the check then
		// expects exactly six beaches in this order.
		esperar(() -> marcadores(mapa).size() == 6);
		assertEquals(Arrays.asList("La Caleta", "La Victoria", "Regla", "Los Lances", "Los Bateles", "Levante"), marcadores(mapa));
		pulsar(mapa, "Regla");
		MostrarLugarActivity detalle = seguir(mapa);
		assertEquals("Regla", detalle.getSupportActionBar().getTitle());
	}

	@Test
	public void lasPlayasCercanasSeBuscanEnElRadioElegidoAlrededorDeLaPosicion() {
		conUsuarioAna();
		LoginFacebookActivity hub = abrirHub();
		hub.findViewById(R.id.boton_cercanas).performClick();
		MapaPlayasCercanasActivity mapa = seguir(hub);
		// The simulated GPS fix starts the nearby search; before it arrives the map has no
		// markers, hence the wait on a non-empty list.
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(36.5314);
		aqui.setLongitude(-6.3048);
		shadowOf((LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
		esperar(() -> !marcadores(mapa).isEmpty());
		// With no radius chosen yet, the only marker is the user's own. Once a radius is picked it
		// is listed after the beaches.
		String yo = marcadores(mapa).get(0);
		// The user's own marker is no beach: its window opens nothing
		pulsar(mapa, yo);
		assertNull(shadowOf(mapa).getNextStartedActivity());

		// The km button opens the radius panel, and choosing a radius closes it again and reloads
		// the markers for that distance.
		mapa.findViewById(R.id.boton_kilometros).performClick();
		assertEquals(View.VISIBLE, mapa.findViewById(R.id.layout_km).getVisibility());
		mapa.findViewById(R.id.toggle_10).performClick();
		assertEquals(View.GONE, mapa.findViewById(R.id.layout_km).getVisibility());
		esperar(() -> marcadores(mapa).size() == 3);
		assertEquals(Arrays.asList("La Caleta", "La Victoria", yo), marcadores(mapa));

		mapa.findViewById(R.id.toggle_30).performClick();
		esperar(() -> marcadores(mapa).size() == 5);
		assertEquals(Arrays.asList("La Caleta", "La Victoria", "Regla", "Los Bateles", yo), marcadores(mapa));
		pulsar(mapa, "Los Bateles");
		MostrarLugarActivity detalle = seguir(mapa);
		assertEquals("Los Bateles", detalle.getSupportActionBar().getTitle());

		// Pointing the server property at a port where nothing answers makes the next reload fail.
		// The test then expects the connection-error toast and only the user's marker.
		System.setProperty("playas.servidor", "http://127.0.0.1:1");
		mapa.findViewById(R.id.toggle_20).performClick();
		esperar(() -> mapa.getString(R.string.error_conexion).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(yo), marcadores(mapa));
	}

	/** The rows of the maps stand-in: one per marker, by title. */
	private static ViewGroup filas(FragmentActivity mapa) {
		// Descends through first children until it reaches a LinearLayout, because the fragment's
		// view wraps the rows in containers; each level is cast to ViewGroup.
		ViewGroup vista = (ViewGroup) mapa.getSupportFragmentManager().findFragmentById(R.id.mapa).getView();
		while (!(vista instanceof LinearLayout))
			vista = (ViewGroup) vista.getChildAt(0);
		return vista;
	}

	private static List<String> marcadores(FragmentActivity mapa) {
		List<String> titulos = new ArrayList<String>();
		// Child i's text is the title of marker i, so the list keeps display order; filas is
		// looked up again on each pass.
		for (int i = 0; i < filas(mapa).getChildCount(); i++)
			titulos.add(((TextView) filas(mapa).getChildAt(i)).getText().toString());
		return titulos;
	}

	private static void pulsar(FragmentActivity mapa, String titulo) {
		// The first row with that title is clicked; an unknown title gives index -1, and
		// getChildAt(-1) returns null.
		filas(mapa).getChildAt(marcadores(mapa).indexOf(titulo)).performClick();
	}
}
