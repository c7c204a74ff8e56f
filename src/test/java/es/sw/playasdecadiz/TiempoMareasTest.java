/*
 * Opens the weather and tide screens, from sliding-menu rows 4 and 5 and from the hub's options
 * menu, and checks what they show. For tabbed screens only the selected tab's WebView is visible,
 * and every URL loaded is fetched to confirm it serves an HTML page. The marine forecast screen
 * must fill its text views from the server's data. abrirDesdeMenuDeOpciones and comprobarPestanas
 * share these steps among the tests, and assertServida does the fetching.
 */
package es.sw.playasdecadiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;
import es.sw.playasdecadiz.webservice.json.JSONParser;

public class TiempoMareasTest extends PruebaConServidor {

	@Test
	public void laFilaDelTiempoAbreElMapaDelTiempo() throws Exception {
		// Row 4 of the sliding menu must open the weather map.
		Activity mapa = abrirDesdeMenuLateral(4);
		assertTrue(mapa instanceof MapaTiempoActivity);
		String url = shadowOf((WebView) mapa.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(CommonUtilities.MAPA_TIEMPO_URL, url);
		assertServida(url);
	}

	@Test
	public void lasTablasDeMareasMuestranLaPaginaDeCadaPuertoEnSuPestana() throws Exception {
		comprobarPestanas((SherlockActivity) abrirDesdeMenuLateral(5), R.id.webview_cadiz, R.id.webview_chipi,
				R.id.webview_tari, R.id.webview_linea);
	}

	@Test
	public void vientoYMareasMuestraSusDosMapasEnSusPestanas() throws Exception {
		comprobarPestanas(abrirDesdeMenuDeOpciones(R.id.menu_viento_mareas), R.id.webview_viento, R.id.webview_mareas);
	}

	@Test
	public void laPrevisionMaritimaMuestraElTiempoMarinoDelServidor() {
		MareasActivity mareas = abrirDesdeMenuDeOpciones(R.id.menu_mareas);
		// The forecast fills in asynchronously; once one field has its value the others are read
		// without waiting.
		esperar(() -> "09:34 PM".equals(texto(mareas, R.id.texto_sunset1)));
		assertEquals("07:09 AM", texto(mareas, R.id.texto_sunrise2));
		assertEquals("22km/h", texto(mareas, R.id.texto_velo_viento1));
		assertEquals("0.8m", texto(mareas, R.id.texto_alt_max1));
		assertEquals("W", texto(mareas, R.id.texto_dir_ola2));
	}

	private static <T extends Activity> T abrirDesdeMenuDeOpciones(int opcion) {
		LoginFacebookActivity hub = abrirHub();
		shadowOf(hub).clickMenuItem(opcion);
		return seguir(hub);
	}

	/** Each tab shows its own page alone, and the server serves every page. */
	private static void comprobarPestanas(SherlockActivity pantalla, int... paginas) throws Exception {
		ActionBar barra = pantalla.getSupportActionBar();
		assertEquals(paginas.length, barra.getTabCount());
		// For each tab i, WebView i must be VISIBLE and every other one GONE. With two pages,
		// selecting tab 1 expects VISIBLE, GONE read in reverse, that is page 0 GONE and page 1
		// VISIBLE.
		for (int i = paginas.length - 1; i >= 0; i--) {
			barra.selectTab(barra.getTabAt(i));
			for (int j = 0; j < paginas.length; j++)
				assertEquals(i == j ? View.VISIBLE : View.GONE, pantalla.findViewById(paginas[j]).getVisibility());
			assertServida(shadowOf((WebView) pantalla.findViewById(paginas[i])).getLastLoadedUrl());
		}
	}

	private static void assertServida(String url) throws Exception {
		// The URL goes through JSONParser.urlReal before the connection is opened, and the
		// response must be 200.
		HttpURLConnection conexion = (HttpURLConnection) new URL(JSONParser.urlReal(url)).openConnection();
		assertEquals(200, conexion.getResponseCode());
		// readAllBytes needs Java 9 or later; the body is decoded as UTF-8 and only has to contain
		// an html tag.
		assertTrue(new String(conexion.getInputStream().readAllBytes(), "UTF-8").contains("<html"));
	}

	private static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}
}
