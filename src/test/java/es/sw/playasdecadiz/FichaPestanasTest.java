/*
 * Exercises the beach detail's later tabs: 1 Llegar, 2 Tiempo, 3 Servicios and 4 Comentarios. It
 * also covers the service detail they lead to, whose tabs are 0 the service, 1 its route, 2
 * comments and 3 sharing. Route tests feed a GPS fix and read the JavaScript URL the route page
 * receives, and list tests wait for adapters and compare rows with the seeded data. Failures come
 * from pointing playas.servidor at port 1 of the local host, where the app's JSON client logs the
 * error and answers with an empty JSONObject. Lifecycle tests hold the app's AsyncTasks, stop or
 * destroy the screens, then let the tasks finish.
 */
package es.sw.playasdecadiz;

import static es.sw.playasdecadiz.FichaPlayaTest.abrirFicha;
import static es.sw.playasdecadiz.FichaPlayaTest.abrirFichaCargada;
import static es.sw.playasdecadiz.FichaPlayaTest.icono;
import static es.sw.playasdecadiz.FichaPlayaTest.retenerTareas;
import static es.sw.playasdecadiz.FichaPlayaTest.salir;
import static es.sw.playasdecadiz.FichaPlayaTest.terminar;
import static es.sw.playasdecadiz.FichaPlayaTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import es.sw.playasdecadiz.comun.BaseTiempoActivity;
import es.sw.playasdecadiz.mostrar.servicios.Tab3Compartir;

/** The detail's Llegar, Tiempo, Servicios and Comentarios tabs. */
public class FichaPestanasTest extends PruebaConServidor {

	/**
	 * Switches the tab by index, then calls esperar with a condition that is already true, giving
	 * the new tab's start-up work its turn before the caller looks at views.
	 */
	private static void pestana(Activity a, int i) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		esperar(() -> true);
	}

	/** A location fix, then the page's load finishing: returns the URL loaded last by the route view. */
	private static String rutaTrasUnaPosicion(Activity a, double lat, double lon) {
		// A GPS fix built by hand; simulateLocation then hands it to the listeners registered with
		// the LocationManager.
		Location posicion = new Location(LocationManager.GPS_PROVIDER);
		posicion.setLatitude(lat);
		posicion.setLongitude(lon);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicion);
		esperar(() -> true);
		WebView web = (WebView) a.findViewById(R.id.webview_ruta);
		// First comes the route page itself. The shadow web view runs no page, so the next line
		// calls onPageFinished by hand, after which the app loads the calcRoute JavaScript URL
		// returned here.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/app/functions/googlemap/mapa_ruta.html"));
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Writes a comment and taps the insert button of a comments tab. */
	private static void comentar(Activity a, String texto) {
		((TextView) a.findViewById(R.id.input_comentario)).setText(texto);
		a.findViewById(R.id.button_insert).performClick();
	}

	private static void esperarAviso(Activity a, int texto) {
		esperar(() -> a.getString(texto).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void llegarTrazaLaRutaDesdeLaPosicionHastaLaPlaya() {
		MostrarLugarActivity ficha = abrirFicha(1);
		pestana(ficha, 1);
		// calcRoute gets the fix (36.53,-6.29) first and La Victoria's coordinates
		// (36.5094,-6.2797) second.
		assertEquals("javascript:calcRoute(36.53,-6.29,36.5094,-6.2797);", rutaTrasUnaPosicion(ficha, 36.53, -6.29));
	}

	@Test
	public void llegarDejaDeEscucharLaPosicionAlSalirSinRuta() throws Exception {
		MostrarLugarActivity ficha = abrirFichaCargada(1);
		pestana(ficha, 1);
		salir(ficha);
		LocationManager gps = (LocationManager) ficha.getSystemService(Context.LOCATION_SERVICE);
		// Leaving before any fix arrived must leave no location listener registered.
		assertTrue(shadowOf(gps).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void elTiempoMuestraHoyYTresDiasConSusIconos() {
		// La Victoria: the weather of the seed's nearest city, Cádiz
		MostrarLugarActivity ficha = abrirFicha(1);
		pestana(ficha, 2);
		// The forecast arrives in the background, and an empty temperature means it has not been
		// shown yet.
		esperar(() -> texto(ficha, R.id.text_temp_hoy).length() > 0);
		assertEquals("24\u2103", texto(ficha, R.id.text_temp_hoy));
		assertEquals("Max: 27\u2103", texto(ficha, R.id.text_max_temp_hoy));
		assertEquals("NW", texto(ficha, R.id.text_dir_viento_hoy));
		assertEquals("14km/h", texto(ficha, R.id.text_velo_viento_hoy));
		assertEquals("26\u2103", texto(ficha, R.id.text_temp_manana));
		assertEquals("NNW", texto(ficha, R.id.text_dir_viento_pasado_m));
		assertEquals(R.drawable.ico_wind_nw, icono((ImageView) ficha.findViewById(R.id.image_wind_hoy)));
		assertEquals(R.drawable.ico_weather_03d, icono((ImageView) ficha.findViewById(R.id.image_manana)));
		assertEquals(R.drawable.ico_weather_09, icono((ImageView) ficha.findViewById(R.id.image_pasado)));
		assertEquals(R.drawable.ico_weather_01d, icono((ImageView) ficha.findViewById(R.id.image_pasado_m)));
		assertEquals("1.2mm", texto(ficha, R.id.text_lluvia_pasado));
	}

	@Test
	public void salirMientrasCargaElTiempoCierraSuDialogo() throws Exception {
		MostrarLugarActivity ficha = abrirFichaCargada(1);
		// Holding tasks keeps the weather request pending, so its loading dialog is still up when
		// the detail is destroyed.
		List<Runnable> tareas = retenerTareas();
		pestana(ficha, 2);
		salir(ficha);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The held request finishing after the destroy must not break the dead screen.
		terminar(tareas);
	}

	@Test
	public void losIconosDelTiempoYDelVientoSiguenLaDescripcionLaHoraYElRumbo() {
		// Built with new and no lifecycle, since the icon lookups are plain methods on the
		// instance.
		BaseTiempoActivity tiempo = new BaseTiempoActivity();
		assertEquals(R.drawable.ico_weather_01d, tiempo.obtenerIcono_tiempo("Clear", "8"));
		// Going by these cases, a trailing space in the description is ignored and hour 19 still
		// counts as day, while 20 is night. The match is case-sensitive, so "Partly cloudy" falls
		// to the not-available icon.
		assertEquals(R.drawable.ico_weather_01d, tiempo.obtenerIcono_tiempo("Sunny ", "19"));
		assertEquals(R.drawable.ico_weather_01n, tiempo.obtenerIcono_tiempo("Sunny", "20"));
		assertEquals(R.drawable.ico_weather_03n, tiempo.obtenerIcono_tiempo("Partly Cloudy", "07"));
		assertEquals(R.drawable.ico_weather_05d, tiempo.obtenerIcono_tiempo("Light rain", "12"));
		assertEquals(R.drawable.ico_weather_02d, tiempo.obtenerIcono_tiempo("Light rain shower", "12"));
		assertEquals(R.drawable.ico_weather_04, tiempo.obtenerIcono_tiempo("Overcast", "3"));
		assertEquals(R.drawable.ico_weather_na, tiempo.obtenerIcono_tiempo("Partly cloudy", "12"));
		// Three-letter bearings take the icon of their last two letters (ENE gives ne, SSW gives
		// sw), and a lower-case bearing gets the not-available icon.
		assertEquals(R.drawable.ico_wind_ne, tiempo.obtener_icono_viento("ENE"));
		assertEquals(R.drawable.ico_wind_sw, tiempo.obtener_icono_viento("SSW"));
		assertEquals(R.drawable.ico_wind_se, tiempo.obtener_icono_viento("SE"));
		assertEquals(R.drawable.ico_wind_n, tiempo.obtener_icono_viento("N"));
		assertEquals(R.drawable.ico_wind_w, tiempo.obtener_icono_viento("W"));
		assertEquals(R.drawable.ico_wind_e, tiempo.obtener_icono_viento("E"));
		assertEquals(R.drawable.ico_weather_na, tiempo.obtener_icono_viento("nw"));
	}

	@Test
	public void losServiciosLlevanASuFichaConLlamadaCorreoWebRutaYComentarios() {
		MostrarLugarActivity ficha = abrirFicha(1);
		pestana(ficha, 3);
		ListView lista = (ListView) ficha.findViewById(R.id.list_servicios);
		esperar(() -> lista.getAdapter() != null);
		// The seed gives La Victoria two services.
		assertEquals(2, lista.getAdapter().getCount());
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Chiringuito El Faro", ((TextView) fila.findViewById(R.id.titulo_celda)).getText().toString());
		ImageView previa = (ImageView) fila.findViewById(R.id.imagen_previa);
		// The preview loads apart from the row, and it counts as loaded once its drawable is a
		// BitmapDrawable.
		esperar(() -> previa.getDrawable() instanceof BitmapDrawable);
		fila.findViewById(R.id.fondo_item).performClick();

		MostrarServicioActivity servicio = seguir(ficha);
		assertEquals("Paseo Marítimo, s/n, Cádiz", texto(servicio, R.id.text_direc));
		Gallery galeria = (Gallery) servicio.findViewById(R.id.gallery);
		esperar(() -> galeria.getAdapter() != null);
		assertEquals(2, galeria.getAdapter().getCount());
		servicio.findViewById(R.id.text_email).performClick();
		// The e-mail link starts an intent whose first EXTRA_EMAIL address is the service's.
		assertEquals("elfaro@example.com", shadowOf(servicio).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		servicio.findViewById(R.id.text_web).performClick();
		assertEquals("http://elfaro.example", shadowOf(servicio).getNextStartedActivity().getDataString());

		pestana(servicio, 1);
		// The service's route ends at its own coordinates (36.5101,-6.2805), not at the beach's.
		assertEquals("javascript:calcRoute(36.53,-6.29,36.5101,-6.2805);", rutaTrasUnaPosicion(servicio, 36.53, -6.29));

		pestana(servicio, 2);
		ListView comentarios = (ListView) servicio.findViewById(R.id.list_comments);
		esperar(() -> comentarios.getAdapter() != null);
		assertEquals(1, comentarios.getAdapter().getCount());
		comentar(servicio, "Muy buen servicio");
		esperar(() -> comentarios.getAdapter().getCount() == 2);
		View nuevo = comentarios.getAdapter().getView(1, null, comentarios);
		assertEquals("Ana", ((TextView) nuevo.findViewById(R.id.subtitulo_celda)).getText().toString());
		// The same text a second time is refused with the service's own duplicate message, not the
		// beach's.
		comentar(servicio, "Muy buen servicio");
		esperarAviso(servicio, R.string.error_coment_serv_duplicado);

		pestana(servicio, 3);
		// Tab 3 shows the sharing fragment in realtabcontent.
		assertTrue(servicio.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof Tab3Compartir);

		// Back on the Servicio tab, when the call ends its PhoneCallListener (only) brings the user back to the app
		pestana(servicio, 0);
		servicio.findViewById(R.id.text_tele).performClick();
		assertEquals("tel:956000001", shadowOf(servicio).getNextStartedActivity().getDataString());
		TelephonyManager telefono = (TelephonyManager) servicio.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telefono).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telefono).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(LoaderActivity.class.getName(), shadowOf(servicio).getNextStartedActivity().getComponent().getClassName());
	}

	/** La Victoria's first service: the controller of its detail, built from the Servicios tab's row. */
	private static ActivityController<MostrarServicioActivity> fichaDelServicio() {
		MostrarLugarActivity ficha = abrirFicha(1);
		pestana(ficha, 3);
		ListView lista = (ListView) ficha.findViewById(R.id.list_servicios);
		esperar(() -> lista.getAdapter() != null);
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.fondo_item).performClick();
		// The controller is returned before setup, so each caller decides when the activity is
		// created, for example while holding the server lock.
		return Robolectric.buildActivity(MostrarServicioActivity.class, shadowOf(ficha).getNextStartedActivity());
	}

	@Test
	public void unFalloAlCargarLosServiciosSeAvisa() {
		MostrarLugarActivity ficha = abrirFicha(1);
		// The property is set after the detail opened, so only the services request fails, and the
		// empty JSONObject that comes back must end in the error_conexion toast.
		System.setProperty("playas.servidor", "http://127.0.0.1:1");
		pestana(ficha, 3);
		esperarAviso(ficha, R.string.error_conexion);
	}

	@Test
	public void lasPreviasQueLleganTrasCerrarLaFichaNoLaRompen() {
		MostrarLugarActivity ficha = abrirFicha(1);
		// A second detail of the same beach, built from the same intent, whose preview load is
		// started and then left behind when it is destroyed.
		ActivityController<MostrarLugarActivity> otra = Robolectric.buildActivity(MostrarLugarActivity.class, ficha.getIntent()).setup();
		pestana(otra.get(), 3);
		ListView lista = (ListView) otra.get().findViewById(R.id.list_servicios);
		esperar(() -> lista.getAdapter() != null);
		// Asking for the first row's view starts that row's preview load.
		lista.getAdapter().getView(0, null, lista);
		otra.pause().stop().destroy();
		// The app's tasks run one at a time: this list comes after the preview
		pestana(ficha, 3);
		esperar(() -> ((ListView) ficha.findViewById(R.id.list_servicios)).getAdapter() != null);
	}

	@Test
	public void laGaleriaDelServicioQueLlegaTrasCambiarDePestanaNoLaRompe() {
		ActivityController<MostrarServicioActivity> c = fichaDelServicio();
		// The replacement answers one script at a time: the gallery's answer waits
		synchronized (servidor) {
			c.setup();
			// The tab changes to comments while the gallery's answer is still waiting on the lock.
			pestana(c.get(), 2);
		}
		// The app's tasks run one at a time: the comments come after the gallery
		esperar(() -> ((ListView) c.get().findViewById(R.id.list_comments)).getAdapter() != null);
	}

	@Test
	public void cerrarLaFichaDelServicioSinPosicionDejaDeEscucharElGps() {
		ActivityController<MostrarServicioActivity> c = fichaDelServicio().setup();
		LocationManager gps = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
		pestana(c.get(), 1);
		// Opening the route tab registers a listener, and destroying the screen before any fix
		// must remove it.
		assertFalse(shadowOf(gps).getRequestLocationUpdateListeners().isEmpty());
		c.pause().stop().destroy();
		assertTrue(shadowOf(gps).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void unComentarioDelServicioSeVeAunqueLaListaNoCargara() {
		MostrarServicioActivity servicio = fichaDelServicio().setup().get();
		System.setProperty("playas.servidor", "http://127.0.0.1:1");
		pestana(servicio, 2);
		esperarAviso(servicio, R.string.error_conexion);
		System.setProperty("playas.servidor", servidor.base());
		comentar(servicio, "Muy buen servicio");
		ListView comentarios = (ListView) servicio.findViewById(R.id.list_comments);
		// Count 1, not 2: the seeded comment was never fetched, so the list holds just the new
		// one.
		esperar(() -> comentarios.getAdapter() != null && comentarios.getAdapter().getCount() == 1);
	}

	@Test
	public void serviciosYComentariosQueLleganTrasPulsarInicioSeVenAlVolver() throws Exception {
		ActivityController<MostrarServicioActivity> c = fichaDelServicio().setup();
		MostrarLugarActivity ficha = abrirFichaCargada(1);
		// The controller that built the detail, read from its shadow, so this test can stop and
		// restart the detail instead of destroying it as salir does.
		ActivityController<?> f = (ActivityController<?>) ReflectionHelpers.getField(shadowOf(ficha), "controller");
		List<Runnable> tareas = retenerTareas();
		pestana(f.get(), 3);
		pestana(c.get(), 2);
		// Pausing, saving state and stopping stand for pressing Home: both screens stay alive but
		// stopped while the held answers arrive.
		f.pause().saveInstanceState(new Bundle()).stop();
		c.pause().saveInstanceState(new Bundle()).stop();
		terminar(tareas);
		f.restart().start().resume();
		c.restart().start().resume();
		// After the restart, both lists must show the answers that came in while they were
		// stopped.
		assertTrue(((ListView) f.get().findViewById(R.id.list_servicios)).getAdapter() != null);
		assertTrue(((ListView) c.get().findViewById(R.id.list_comments)).getAdapter() != null);
	}

	@Test
	public void serviciosYComentariosQueLleganTrasSalirNoRompenNada() throws Exception {
		ActivityController<MostrarServicioActivity> c = fichaDelServicio().setup();
		MostrarLugarActivity ficha = abrirFichaCargada(1);
		List<Runnable> tareas = retenerTareas();
		pestana(ficha, 3);
		pestana(c.get(), 2);
		salir(ficha);
		// Both screens are destroyed before their held loads finish, and the test passes if
		// nothing throws.
		c.pause().stop().destroy();
		terminar(tareas);
	}

	@Test
	public void unaPlayaSinServiciosMuestraLosTextosParaDarseDeAlta() {
		// Row 2 opens the third beach, which has no services.
		MostrarLugarActivity ficha = abrirFicha(2);
		pestana(ficha, 3);
		View sinServicios = ficha.findViewById(R.id.text_no_servicios);
		esperar(() -> sinServicios.getVisibility() == View.VISIBLE);
		// With no services, the sign-up contacts show instead: the e-mail text is visible and the
		// web text opens an ACTION_VIEW intent.
		assertEquals(View.VISIBLE, ficha.findViewById(R.id.text_email).getVisibility());
		ficha.findViewById(R.id.text_web).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(ficha).getNextStartedActivity().getAction());
	}

	@Test
	public void losComentariosSeListanYSeAnadenSinDuplicados() {
		// La Caleta has two comments
		MostrarLugarActivity ficha = abrirFicha(0);
		pestana(ficha, 4);
		ListView lista = (ListView) ficha.findViewById(R.id.list_comments);
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
		comentar(ficha, "Agua limpia y tranquila");
		esperar(() -> lista.getAdapter().getCount() == 3);
		View nuevo = lista.getAdapter().getView(2, null, lista);
		assertEquals("Agua limpia y tranquila", ((TextView) nuevo.findViewById(R.id.titulo_celda)).getText().toString());
		assertEquals("Ana", ((TextView) nuevo.findViewById(R.id.subtitulo_celda)).getText().toString());
		// Answer 2: the same text again
		comentar(ficha, "Agua limpia y tranquila");
		esperarAviso(ficha, R.string.error_coment_duplicado);
		// Any other answer: here, no server
		System.setProperty("playas.servidor", "http://127.0.0.1:1");
		comentar(ficha, "Otro comentario");
		esperarAviso(ficha, R.string.error_conexion);
		// The failed insert adds no row.
		assertEquals(3, lista.getAdapter().getCount());
	}

	@Test
	public void salirMientrasCarganLosComentariosNoRompeNada() throws Exception {
		MostrarLugarActivity ficha = abrirFichaCargada(0);
		// Holding tasks keeps the comments load pending while the detail is destroyed.
		List<Runnable> tareas = retenerTareas();
		pestana(ficha, 4);
		salir(ficha);
		terminar(tareas);
	}
}
