/*
 * Robolectric tests of the beach lists and of the helpers they rely on. They cover the full list
 * with distances and a cities tab, the accessible list, attribute search, personal lists and
 * rankings, distance, number and date parsing, and Parcel round trips of Lugar and ListaLugares.
 * List screens fill their ListView asynchronously, so nombres waits for the expected row count
 * before reading titles through the adapter. Activities are opened from the hub's options menu or
 * the side menu. Results passed between screens go through porParcel, so they are read as copies,
 * the way the platform hands them over.
 */
package es.sw.playasdecadiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import es.sw.playasdecadiz.comun.BaseListadosActivity;
import es.sw.playasdecadiz.comun.ComunActivity;
import es.sw.playasdecadiz.comun.ComunUtilidades;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasFavoritasActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasVisitadasActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasVotadasActivity;
import es.sw.playasdecadiz.objects.ListaLugares;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;

public class ListadosTest extends PruebaConServidor {

	@Test
	public void laListaDePlayasMuestraOrdenCiudadesYDistanciaYRecibeLaPlayaDelDetalle() {
		// Entry 1 of the side menu opens the list of all six beaches in the seed order.
		ListaLugaresActivity lista = (ListaLugaresActivity) abrirDesdeMenuLateral(1);
		List<String> todas = Arrays.asList("La Caleta", "La Victoria", "Regla", "Los Lances", "Los Bateles", "Levante");
		assertEquals(todas, nombres(lista.listaAllLugares, 6));

		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(36.5314);
		aqui.setLongitude(-6.3048);
		// The simulated fix is at La Caleta's own coordinates, so the first row reads 0.00 km.
		shadowOf((LocationManager) lista.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
		esperar(() -> true);
		assertEquals("0.00 km", texto(lista.listaAllLugares, 0, R.id.texto_distancia));
		assertEquals("3.32 km", texto(lista.listaAllLugares, 1, R.id.texto_distancia));

		// The Regla row is kept to check later that the returned beach replaced it.
		Lugar regla = lista.adapter.getItem(2);
		ListView ciudades = ciudades(lista);
		// The cities tab is expected to list 11 entries.
		assertEquals(11, ciudades.getAdapter().getCount());
		assertEquals("Chipiona", texto(ciudades, 3, R.id.titulo_celda));
		// The click goes to the row's fondo_item child, and the row-4 entry is expected to open
		// Regla's detail.
		ciudades.getAdapter().getView(4, null, ciudades).findViewById(R.id.fondo_item).performClick();
		Intent peticion = shadowOf(lista).peekNextStartedActivityForResult().intent;
		MostrarLugarActivity detalle = seguir(lista);
		assertEquals("Regla", detalle.getSupportActionBar().getTitle());
		shadowOf(detalle).clickMenuItem(android.R.id.home);
		// The detail's result goes back through a Parcel, so the list receives a copy and not the
		// same object.
		shadowOf(lista).receiveResult(peticion, Activity.RESULT_OK, porParcel(shadowOf(detalle).getResultIntent()));
		// Row 2 now holds a different object, while the order of all six names stays the same.
		assertNotSame(regla, lista.adapter.getItem(2));
		assertEquals(todas, nombres(lista.listaAllLugares, 6));

		// Opening the list again still shows 11 cities, so the tab's rows are not added twice.
		assertEquals(11, ciudades((ListaLugaresActivity) abrirDesdeMenuLateral(1)).getAdapter().getCount());
	}

	@Test
	public void laListaCerradaSinPosicionDejaDeEscucharElGps() {
		ActivityController<ListaLugaresActivity> lista = Robolectric.buildActivity(ListaLugaresActivity.class).setup();
		// The wait ensures the list has loaded, and the GPS request is made, before the activity
		// is torn down without any fix.
		nombres(lista.get().listaAllLugares, 6);
		// After a full pause, stop and destroy sequence, no location listener may remain
		// registered.
		lista.pause().stop().destroy();
		LocationManager gps = (LocationManager) lista.get().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void lasPlayasAccesiblesPidenUsuarioYConAnaSeListan() {
		Activity sinUsuario = abrirDesdeMenuLateral(3);
		// Without a user, this entry shows the bad-id toast and sends the user to the hub.
		assertEquals(sinUsuario.getString(R.string.login_id_erroneo), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginFacebookActivity.class.getName(), shadowOf(sinUsuario).getNextStartedActivity().getComponent().getClassName());

		conUsuarioAna();
		ListaMinusvalidosActivity lista = (ListaMinusvalidosActivity) abrirDesdeMenuLateral(3);
		assertEquals(Arrays.asList("La Victoria", "Regla", "Levante"), nombres(lista.listaAllLugares, 3));
	}

	@Test
	public void laBusquedaPorCaracteristicasListaLasPlayasQueLasTienenYSuMenuAbreMisListas() {
		conUsuarioAna();
		LoginFacebookActivity hub = abrirHub();
		hub.findViewById(R.id.boton_search).performClick();
		SearchPlayasActivity busqueda = seguir(hub);
		// The attribute checkboxes are created at run time with plain int ids, so the test waits
		// until id 21 exists before using them.
		esperar(() -> busqueda.findViewById(21) != null);
		busqueda.findViewById(R.id.bot_buscar).performClick();
		assertEquals("Seleccione alg\ufffdn atributo", ShadowToast.getTextOfLatestToast());
		// Searching with nothing checked only shows a toast and opens no screen.
		assertNull(shadowOf(busqueda).getNextStartedActivity());

		((CheckBox) busqueda.findViewById(1)).setChecked(true);
		((CheckBox) busqueda.findViewById(10)).setChecked(true);
		busqueda.findViewById(R.id.bot_buscar).performClick();
		ListaAtributosActivity lista = seguir(busqueda);
		// Beaches with both checked attributes give these three rows.
		assertEquals(Arrays.asList("La Victoria", "Regla", "Levante"), nombres(lista.listaAllLugares, 3));
		System.setProperty("playas.servidor", "http://127.0.0.1:1");
		busqueda.findViewById(R.id.bot_buscar).performClick();
		// The unreachable server is only noticed in the new list screen, which reports the
		// connection error by toast.
		ListaAtributosActivity sinServidor = seguir(busqueda);
		esperar(() -> sinServidor.getString(R.string.error_conexion).equals(ShadowToast.getTextOfLatestToast()));

		int[] opciones = { R.id.menu_mis_favoritas, R.id.menu_mis_visitas, R.id.menu_mis_votadas };
		Class<?>[] pantallas = { ListaMisPlayasFavoritasActivity.class, ListaMisPlayasVisitadasActivity.class,
				ListaMisPlayasVotadasActivity.class };
		// The menu of the first result list must open each of the three personal lists.
		for (int i = 0; i < opciones.length; i++) {
			shadowOf(lista).clickMenuItem(opciones[i]);
			assertEquals(pantallas[i].getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void misFavoritasVisitadasYVotadasSalenDelMenuDelHub() {
		conUsuarioAna();
		// The three seeded personal lists for Ana are favourites, visits and votes.
		assertEquals(Arrays.asList("La Victoria"), desdeElMenuDelHub(R.id.menu_mis_favoritas, 1));
		assertEquals(Arrays.asList("La Caleta", "Regla"), desdeElMenuDelHub(R.id.menu_mis_visitas, 2));
		assertEquals(Arrays.asList("La Caleta"), desdeElMenuDelHub(R.id.menu_mis_votadas, 1));
	}

	@Test
	public void losRankingsOrdenanPorValoracionVisitasYUltimaVisita() {
		// All six beaches come in rating order. For most visits only the top row is checked.
		assertEquals(Arrays.asList("Los Lances", "La Caleta", "La Victoria", "Los Bateles", "Regla", "Levante"),
				desdeElMenuDelHub(R.id.menu_mas_gustan, 6));
		assertEquals("La Caleta", desdeElMenuDelHub(R.id.menu_mas_visitas, 6).get(0));
		assertEquals(Arrays.asList("Regla", "La Caleta", "La Victoria"), desdeElMenuDelHub(R.id.menu_ult_visitas, 3));
	}

	@Test
	public void lasDistanciasSeDanEnKilometrosDesdeCoordenadasLeidasDelServidor() {
		Location caleta = new Location("gps");
		caleta.setLatitude(BaseListadosActivity.getDoubleValue("36.5314"));
		caleta.setLongitude(BaseListadosActivity.getDoubleValue("-6.3048"));
		BaseListadosActivity listado = new BaseListadosActivity();
		// From La Caleta to (36.031, -5.625) the distance is about 82.5 km, checked within 0.1 km.
		assertEquals(82.5, listado.getCurrentDistance(caleta, 36.031, -5.625), 0.1);
		// The text "null" and the empty string both parse to 0.0, not to an error.
		assertEquals(0.0, BaseListadosActivity.getDoubleValue("null"), 0);
		assertEquals(0.0, BaseListadosActivity.getDoubleValue(""), 0);
	}

	@Test
	public void lasFechasSePasanDelFormatoDelServidorAlDeLaPantalla() {
		// A null input format falls back to the server format "yyyy-MM-dd HH:mm:ss".
		assertEquals("02/07/2013", ComunUtilidades.formatDateString("2013-07-02 10:30:00", null, "dd/MM/yyyy"));
		// An empty input format also uses the server format, and a null output format gives date
		// plus time.
		assertEquals("02/07/2013 10:30:00", ComunUtilidades.formatDateString("2013-07-02 10:30:00", "", null));
		assertEquals("2013-12-25", ComunUtilidades.formatDateString("25/12/2013", "dd/MM/yyyy", "yyyy-MM-dd"));
		// Text that does not parse gives null.
		assertNull(ComunUtilidades.formatDateString("ayer", null, null));
		assertTrue(ComunUtilidades.getTodayString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("2013/07/02", ComunActivity.formatearFecha("20130702"));
		DatePicker fecha = new DatePicker(RuntimeEnvironment.getApplication());
		// DatePicker months start at 0, so month 6 is July and gives "20130702". Month 11 gives
		// December.
		fecha.updateDate(2013, 6, 2);
		assertEquals("20130702", ComunActivity.formatearFecha(fecha));
		fecha.updateDate(2013, 11, 25);
		assertEquals("20131225", ComunActivity.formatearFecha(fecha));
	}

	@Test
	public void unaPlayaYUnaListaDePlayasViajanEnteras() throws Exception {
		Lugar playa = new Lugar(3, "Regla", 2, "Chipiona", "Junto al faro", 36.7327, -6.4289, 3.9f, 8, "Fina", "Urbana",
				"Medio", "Tranquilas", "1.500 m", "50 m", "/playa_3.png", 4.5, "2013-08-01", "7", "9");
		Parcel paquete = Parcel.obtain();
		playa.writeToParcel(paquete, 0);
		paquete.setDataPosition(0);
		Lugar leida = (Lugar) Lugar.CREATOR.createFromParcel(paquete);
		// Every declared field, read by reflection, must equal its value before the round trip.
		for (Field campo : Lugar.class.getDeclaredFields()) {
			campo.setAccessible(true);
			assertEquals(campo.getName(), campo.get(playa), campo.get(leida));
		}

		ListaLugares lista = new ListaLugares();
		lista.add(playa);
		// This second beach has null text fields and zero numbers, so the list's Parcel must keep
		// nulls and zeros.
		lista.add(new Lugar(6, "Levante", 5, null, "Con el Peñón al fondo", 36.1725, -5.34, 0f, 0, null, null, null, null,
				null, null, null, 0d, null, null, null));
		paquete = Parcel.obtain();
		lista.writeToParcel(paquete, 0);
		paquete.setDataPosition(0);
		ListaLugares leidas = (ListaLugares) ListaLugares.CREATOR.createFromParcel(paquete);
		assertEquals(2, leidas.size());
		// Copying into an ArrayList checks that iteration yields as many items as size() reports.
		assertEquals(2, new ArrayList<Lugar>(leidas).size());
		for (int i = 0; i < 2; i++) {
			assertEquals(lista.get(i).get_id(), leidas.get(i).get_id());
			assertEquals(lista.get(i).getNombre(), leidas.get(i).getNombre());
			assertEquals(lista.get(i).getDescripcion(), leidas.get(i).getDescripcion());
			assertEquals(lista.get(i).getLatitud(), leidas.get(i).getLatitud());
			assertEquals(lista.get(i).getLongitud(), leidas.get(i).getLongitud());
		}
	}

	/** Opens the hub's options-menu item, and gives the titles of the n rows of the list it shows. */
	private static List<String> desdeElMenuDelHub(int opcion, int n) {
		LoginFacebookActivity hub = abrirHub();
		shadowOf(hub).clickMenuItem(opcion);
		// The menu item opens a screen that is some BaseListadosActivity, whose list holds the
		// rows.
		return nombres(((BaseListadosActivity) seguir(hub)).listaAllLugares, n);
	}

	/** Waits for the list to hold n rows and gives their titles. */
	private static List<String> nombres(ListView lista, int n) {
		// The rows arrive asynchronously, so the wait requires both an adapter and exactly n rows.
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == n);
		List<String> nombres = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			nombres.add(texto(lista, i, R.id.titulo_celda));
		return nombres;
	}

	/** The intent as the platform hands it from one activity to another: through a Parcel. */
	private static Intent porParcel(Intent intent) {
		Parcel paquete = Parcel.obtain();
		intent.writeToParcel(paquete, 0);
		paquete.setDataPosition(0);
		Intent copia = Intent.CREATOR.createFromParcel(paquete);
		// Without Lugar's class loader, the Lugar extras in the copy could not be read back.
		copia.setExtrasClassLoader(Lugar.class.getClassLoader());
		return copia;
	}

	private static String texto(ListView lista, int fila, int id) {
		// Each row is built fresh through getView, so the rows don't have to be laid out on
		// screen.
		return ((TextView) lista.getAdapter().getView(fila, null, lista).findViewById(id)).getText().toString();
	}

	/** Selects the "Ciudades" tab, once the list has loaded, and gives the list it shows. */
	private static ListView ciudades(ListaLugaresActivity lista) {
		// The full list has to load first. Tab 1 is then selected, which must make the cities
		// layout visible.
		nombres(lista.listaAllLugares, 6);
		ActionBar barra = lista.getSupportActionBar();
		barra.selectTab(barra.getTabAt(1));
		LinearLayout capa = (LinearLayout) lista.findViewById(R.id.layout_ciudades);
		assertEquals(View.VISIBLE, capa.getVisibility());
		// The cities ListView is expected to be the last child of that layout.
		return (ListView) capa.getChildAt(capa.getChildCount() - 1);
	}
}
