/*
 * Robolectric tests that drive the app's start screens: the hub, sign-in, registration, password
 * reminder, the front page and the offline screen. Each test presses real views and then checks
 * the toasts, the started intents, the values saved in the "MisPreferencias" store and the
 * server's answers. Setting the "playas.servidor" system property to a port where nothing listens
 * makes the app's requests fail, which tests the error paths. The private helpers fill forms and
 * read or write preferences, where "0" means the key was never set. entregarIdDeGcm only works
 * after a hub has been opened, because it takes the service intent the hub started.
 */
package es.sw.playasdecadiz;

import static es.sw.playasdecadiz.FichaPlayaTest.pedir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import es.sw.playasdecadiz.menu.options.ListaMisPlayasFavoritasActivity;
import es.sw.playasdecadiz.mostrar.ListaUsuariosPlayaActivity;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;
import es.sw.playasdecadiz.social.facebook.SelectionFragment;
import es.sw.playasdecadiz.social.facebook.SplashFragment;
import es.sw.playasdecadiz.webservice.json.JSONParser;

public class InicioTest extends PruebaConServidor {

	@Test
	public void elHubMuestraElAccesoSinUsuarioYLaPortadaConUsuario() {
		// With no stored user, the hub's content area holds the access fragment. Opening it again
		// after Ana is stored gives the front-page fragment instead.
		assertTrue(abrirHub().getSupportFragmentManager().findFragmentById(R.id.contenido) instanceof SplashFragment);
		conUsuarioAna();
		assertTrue(abrirHub().getSupportFragmentManager().findFragmentById(R.id.contenido) instanceof SelectionFragment);
	}

	@Test
	public void elIconoHomeMuestraElMenuLateralYLosMenusAbrenPantallas() {
		LoginFacebookActivity hub = abrirHub();
		View menu = hub.findViewById(R.id.menu_lateral);
		// The side menu starts hidden, so the home item must be what makes it visible.
		assertEquals(View.GONE, menu.getVisibility());
		shadowOf(hub).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, menu.getVisibility());
		shadowOf(hub).clickMenuItem(R.id.menu_mis_favoritas);
		assertTrue(seguir(hub) instanceof ListaMisPlayasFavoritasActivity);
		// Entry 5 of the side menu is expected to open the tide table.
		assertTrue(abrirDesdeMenuLateral(5) instanceof TablaMareasActivity);
	}

	@Test
	public void entrarPideLosCamposGuardaElUsuarioYAbreLaPortada() {
		LoginFacebookActivity hub = abrirHub();
		// The GCM id has to be delivered before the click, because the server is later expected to
		// hold this exact id for Luis.
		String idGcm = entregarIdDeGcm();
		// Both fields are empty here, so the form check rejects the click before any request is
		// sent.
		hub.findViewById(R.id.boton_entrar).performClick();
		assertEquals(hub.getString(R.string.mens_error_todos_campos), ShadowToast.getTextOfLatestToast());
		entrar(hub, "luis@example.com", "secreto2");
		// The login runs asynchronously, so the toast and preferences are only checked once the
		// next activity has been queued.
		esperar(() -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(hub.getString(R.string.mens_info_login), ShadowToast.getTextOfLatestToast());
		assertEquals("2", preferencia("id_user"));
		assertEquals("Luis", preferencia("user"));
		// The stored password must not hold the plain text. The test only checks that it does not
		// contain it, not how it is encoded.
		assertFalse(preferencia("pass").contains("secreto2"));
		// The server keeps the device's GCM id for Luis (on La Victoria in the seed)
		assertTrue(pedir("get_usuarios_en_playa", "id_usuario", "1", "id_playa", "2").toString().contains("\"CodigoC2DM\":\"" + idGcm + "\""));
		// The started intent is a fresh hub, which now has a user and so shows the front page.
		LoginFacebookActivity portada = seguir(hub);
		assertTrue(portada.getSupportFragmentManager().findFragmentById(R.id.contenido) instanceof SelectionFragment);
	}

	@Test
	public void elAccesoPideClaveDe6a16YDistingueUsuarioDesconocidoDeClaveErronea() {
		LoginFacebookActivity hub = abrirHub();
		// Lengths 5 and 17 fall just outside the accepted 6 to 16 range, so both fail locally with
		// the password toast and send no request.
		for (String clave : new String[] { "12345", "12345678901234567" }) {
			entrar(hub, "ana@example.com", clave);
			assertEquals(hub.getString(R.string.mens_error_password), ShadowToast.getTextOfLatestToast());
		}
		// "123456" is exactly 6 characters, so it passes the length check and reaches the server,
		// which reports an unknown user.
		entrar(hub, "nadie@example.com", "123456");
		esperar(() -> hub.getString(R.string.mens_error_usuario_no_exite).equals(ShadowToast.getTextOfLatestToast()));
		// The 16-character password is the upper bound. It reaches the server, which knows Ana but
		// rejects this password.
		entrar(hub, "ana@example.com", "1234567890123456");
		esperar(() -> hub.getString(R.string.mens_error_password_mal).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(hub).getNextStartedActivity());
		// A failed login leaves no user id stored.
		assertEquals("0", preferencia("id_user"));
		// Without an answer (nothing listens there) the error shows, not the earlier bad-password message
		System.setProperty("playas.servidor", "http://127.0.0.1:1");
		entrar(hub, "ana@example.com", "1234567890123456");
		esperar(() -> hub.getString(R.string.mens_error_intenta_mas_tarde).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void laClaveViajaEnElCuerpoDeLaPeticionYNoEnSuUrl() throws Exception {
		LoginFacebookActivity hub = abrirHub();
		entregarIdDeGcm();
		// A server that keeps each request's URL and answers nothing
		List<String> urls = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port, which is then read back for the property.
		HttpServer espia = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The answer has status 200 and no body (length -1), so every request ends without data
		// the app could accept.
		espia.createContext("/", ex -> { urls.add(ex.getRequestURI().toString()); ex.sendResponseHeaders(200, -1); ex.close(); });
		espia.start();
		System.setProperty("playas.servidor", "http://127.0.0.1:" + espia.getAddress().getPort());
		// Each of the three sends below carries a distinct secret, so the check afterwards can
		// catch a leak from any of them.
		entrar(hub, "luis@example.com", "secreto2");
		hub.findViewById(R.id.boton_crear_cuenta).performClick();
		RegistrarActivity registro = seguir(hub);
		rellenar(registro, "marta@example.com", "clave12", "clave12");
		registro.findViewById(R.id.boton_registra).performClick();
		// LoginActivity is a separate sign-in screen with its own button id, which entrar picks by
		// type.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		entrar(login, "luis@example.com", "secreto3");
		// Three URLs means the hub login, the registration and the LoginActivity login each
		// reached the spy once.
		esperar(() -> urls.size() == 3 && login.isFinishing());
		espia.stop(0);
		// The URL list is passed as the message, so a failure shows which URL carried a password.
		assertFalse(urls.toString(), urls.toString().matches(".*(secreto2|clave12|secreto3).*"));
		// The failed sign-in stays on its screen
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registrarseDaDeAltaAlUsuarioConElIdDeGcmDelDispositivo() {
		RegistrarActivity registro = abrirRegistro();
		registro.findViewById(R.id.boton_registra).performClick();
		// Registration checks for empty fields before anything is sent, so no GCM id is needed
		// yet.
		assertEquals("Rellene todos los datos", ShadowToast.getTextOfLatestToast());
		rellenar(registro, "marta@example.com", "clave12", "clave12");
		entregarIdDeGcm();
		registro.findViewById(R.id.boton_registra).performClick();
		esperar(() -> "Se ha registrado correctamente!".equals(ShadowToast.getTextOfLatestToast()));
		// The new user gets id 3 from the server, after the seeded users 1 and 2.
		assertEquals("3", preferencia("id_user"));
		assertEquals(LoginFacebookActivity.class.getName(), shadowOf(registro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void elRegistroRechazaClavesDistintasYEmailsYaRegistrados() {
		RegistrarActivity registro = abrirRegistro();
		// The passwords differ by one character, so the mismatch is caught before Ana's email is
		// checked against the server.
		rellenar(registro, "ana@example.com", "clave12", "clave13");
		registro.findViewById(R.id.boton_registra).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("La confirmaci"));
		rellenar(registro, "ana@example.com", "clave12", "clave12");
		entregarIdDeGcm();
		registro.findViewById(R.id.boton_registra).performClick();
		// With matching passwords the request reaches the server, which refuses the already
		// registered email.
		esperar(() -> ShadowToast.getTextOfLatestToast().startsWith("Este email ya est"));
		assertEquals("0", preferencia("id_user"));
		// Without an answer the error shows, not the earlier one; the form stays open throughout
		System.setProperty("playas.servidor", "http://127.0.0.1:1");
		registro.findViewById(R.id.boton_registra).performClick();
		esperar(() -> ShadowToast.getTextOfLatestToast().startsWith("Hubo un error"));
		assertNull(shadowOf(registro).getNextStartedActivity());
	}

	@Test
	public void recordarLaClaveConsultaElEmailYCierraLaPantallaSiNoEstaRegistrado() {
		LoginFacebookActivity hub = abrirHub();
		hub.findViewById(R.id.texto_olvido_pass).performClick();
		EnviarPassActivity envio = seguir(hub);
		EditText email = (EditText) envio.findViewById(R.id.edit_email_login);
		envio.findViewById(R.id.boton_login).performClick();
		assertEquals("Rellene todos los datos", ShadowToast.getTextOfLatestToast());
		email.setText("luis@example.com");
		envio.findViewById(R.id.boton_login).performClick();
		// For a known email the progress dialog closes and the screen stays open.
		esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(envio.isFinishing());
		email.setText("nadie@example.com");
		envio.findViewById(R.id.boton_login).performClick();
		// An unknown email closes the screen, and the last toast reports the error.
		esperar(envio::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hubo un error"));
	}

	@Test
	public void laPortadaMuestraVisitadasNoticiasAnuncioYLaBarraDeLaPlayaConChatYMeVoy() throws Exception {
		// Luis, on La Victoria (beach 2) in the seed
		guardar("id_user", "2");
		guardar("user", "Luis");
		Context app = RuntimeEnvironment.getApplication();
		// The beach presence flag and id are stored as ints, while the beach name is stored as a
		// string.
		PreferenciasUtils.saveIntAtribute(app, "MisPreferencias", "usuario_en_playa", 1);
		PreferenciasUtils.saveIntAtribute(app, "MisPreferencias", "usuario_en_playa_id", 2);
		guardar("usuario_en_playa_nombre", "La Victoria");
		LoginFacebookActivity hub = abrirHub();
		ListView visitadas = (ListView) hub.findViewById(R.id.main_list);
		// The visited list loads asynchronously and is expected to end with 6 rows.
		esperar(() -> visitadas.getAdapter() != null && visitadas.getAdapter().getCount() == 6);
		// Exactly one child is expected in the ad container.
		assertEquals(1, ((ViewGroup) hub.findViewById(R.id.adview)).getChildCount());
		((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView noticias = (ListView) hub.findViewById(R.id.lista_noticias);
		esperar(() -> noticias.getAdapter() != null);
		assertEquals(2, noticias.getAdapter().getCount());
		// Row 0 of the news tab is built through the adapter and its subject is read.
		assertEquals("Bandera azul para La Victoria", ((TextView) noticias.getAdapter().getView(0, null, noticias).findViewById(R.id.asunto)).getText().toString());

		assertEquals("Estoy en la playa 'La Victoria'", ((TextView) hub.findViewById(R.id.texto_estoy_aqui)).getText().toString());
		hub.findViewById(R.id.button_chat).performClick();
		Intent chat = shadowOf(hub).getNextStartedActivity();
		assertEquals(ListaUsuariosPlayaActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the beach id from the saved preference, 2 here.
		assertEquals(2, chat.getIntExtra("id_playa", 0));
		hub.findViewById(R.id.button_me_voy).performClick();
		// "Me voy" clears the presence asynchronously, so the bar's hiding is awaited before the
		// flag is checked.
		esperar(() -> hub.findViewById(R.id.layout_estoy_aqui).getVisibility() == View.GONE);
		// The default of 1 ensures that a 0 really comes from the stored value.
		assertEquals(0, PreferenciasUtils.getIntAtributePreferences(app, "MisPreferencias", "usuario_en_playa", 1));
		// Ana no longer finds Luis on La Victoria
		assertEquals(0, new JSONParser().makeHttpRequest("//x/app/functions/get_usuarios_en_playa.php?id_usuario=1&id_playa=2",
				"GET", new ArrayList<>()).getInt("success"));
	}

	@Test
	public void laPortadaPideValorarLaAppAlQuintoArranque() {
		conUsuarioAna();
		// The first four launches must not show the rating dialog.
		for (int i = 0; i < 4; i++)
			abrirHub();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The fifth launch of the hub with a user shows the rating dialog.
		abrirHub();
		AlertDialog valorar = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(valorar.isShowing());
		assertEquals("Valora la aplicaci\u00f3n", shadowOf(valorar).getTitle().toString());
	}

	@Test
	public void sinConexionLaPortadaAbreLaPantallaSinConexionQueSeCierraAlVolverLaRed() {
		conUsuarioAna();
		ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the device as offline.
		shadowOf(red).setActiveNetworkInfo(null);
		OfflineActivity offline = seguir(abrirHub());
		offline.findViewById(R.id.boton_online).performClick();
		// While the network is still missing, the retry button keeps the offline screen open.
		assertFalse(offline.isFinishing());
		shadowOf(red).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		offline.findViewById(R.id.boton_online).performClick();
		// With a connected Wi-Fi network the same button closes the screen.
		assertTrue(offline.isFinishing());
	}

	@Test
	public void elBotonDeCreditosAbreLasCondicionesLegales() {
		conUsuarioAna();
		LoginFacebookActivity hub = abrirHub();
		hub.findViewById(R.id.boton_creditos).performClick();
		Activity condiciones = seguir(hub);
		assertTrue(condiciones instanceof CondicionesLegalesActivity);
		// The text is expected as the first child of the first child of the content view.
		TextView texto = (TextView) ((ViewGroup) ((ViewGroup) condiciones.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(texto.getText().toString().startsWith("Condiciones legales"));
	}

	private static void entrar(Activity hub, String email, String clave) {
		((EditText) hub.findViewById(R.id.edit_email_login)).setText(email);
		((EditText) hub.findViewById(R.id.edit_pass_login)).setText(clave);
		// LoginActivity and the hub use different button ids for signing in.
		hub.findViewById(hub instanceof LoginActivity ? R.id.boton_login : R.id.boton_entrar).performClick();
	}

	private static RegistrarActivity abrirRegistro() {
		LoginFacebookActivity hub = abrirHub();
		// The registration screen is reached the way a user reaches it, from the hub's
		// create-account button.
		hub.findViewById(R.id.boton_crear_cuenta).performClick();
		return seguir(hub);
	}

	/**
	 * Only email and passwords vary between calls. The name and surname are always the same
	 * values.
	 */
	private static void rellenar(Activity registro, String email, String clave, String confirmacion) {
		((EditText) registro.findViewById(R.id.edit_nombre)).setText("Marta");
		((EditText) registro.findViewById(R.id.edit_apellidos)).setText("Sanz");
		((EditText) registro.findViewById(R.id.edit_email)).setText(email);
		((EditText) registro.findViewById(R.id.edit_pass)).setText(clave);
		((EditText) registro.findViewById(R.id.edit_pass_confirm)).setText(confirmacion);
	}

	/** The hub asked GCM for an id at start; the platform delivers it to the app's service. Returns the id. */
	private static String entregarIdDeGcm() {
		// This is the service intent the hub started earlier. It is replayed into a
		// GCMIntentService built by Robolectric with start id 1.
		Intent alServicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, alServicio).create().get().onStartCommand(alServicio, 0, 1);
		// The id arrives asynchronously, so the test waits until "id_push" differs from the "0"
		// default.
		esperar(() -> !preferencia("id_push").equals("0"));
		return preferencia("id_push");
	}

	private static String preferencia(String clave) {
		// Returns "0" when the key is missing, which the tests read as "not set".
		return PreferenciasUtils.getStringAtributePreferences(RuntimeEnvironment.getApplication(), "MisPreferencias", clave, "0");
	}

	private static void guardar(String clave, String valor) {
		PreferenciasUtils.saveStringAtribute(RuntimeEnvironment.getApplication(), "MisPreferencias", clave, valor);
	}
}
