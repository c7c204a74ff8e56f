/*
 * Checks Ana in and out at La Victoria through the detail's menu, then follows her chat with Luis,
 * the other user there. Each test reads the outcome from the int preferences the app stores, from
 * the detail's menu items, and from the server's own answers fetched with pedir through the app's
 * JSON client. The chat test plays Luis's side by inserting his messages and removing his check-in
 * straight on the server.
 */
package es.sw.playasdecadiz;

import static es.sw.playasdecadiz.FichaPlayaTest.abrirFicha;
import static es.sw.playasdecadiz.FichaPlayaTest.abrirFichaCargada;
import static es.sw.playasdecadiz.FichaPlayaTest.pedir;
import static es.sw.playasdecadiz.FichaPlayaTest.retenerTareas;
import static es.sw.playasdecadiz.FichaPlayaTest.salir;
import static es.sw.playasdecadiz.FichaPlayaTest.terminar;
import static es.sw.playasdecadiz.FichaPlayaTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.actionbarsherlock.view.Menu;

import es.sw.playasdecadiz.mostrar.ChatUsuariosPlayaActivity;
import es.sw.playasdecadiz.mostrar.ListaUsuariosPlayaActivity;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;

/** Checking in at a beach, and the chat among the users there. */
public class EnLaPlayaTest extends PruebaConServidor {

	/**
	 * Reads an int from the MisPreferencias preferences, with -1 as the default for a key never
	 * saved, so it stays distinct from the 0 stored on leaving.
	 */
	private static int enPlaya(String clave) {
		return PreferenciasUtils.getIntAtributePreferences(RuntimeEnvironment.getApplication(), "MisPreferencias", clave, -1);
	}

	/** The users that Luis (2) sees at La Victoria (2): success 1 with the list, 0 if none. */
	private static String usuariosQueVeLuis() {
		// A GET to get_usuarios_en_playa.php with id_usuario=2&id_playa=2. The JSON is turned to
		// text so a test can look for a name in it.
		return pedir("get_usuarios_en_playa", "id_usuario", "2", "id_playa", "2").toString();
	}

	/** The action bar menu the detail built (its items switch with the check-in). */
	private static Menu menu(MostrarLugarActivity ficha) {
		// The same Menu object is kept by the detail, so the tests read it once and see later
		// visibility changes on it without fetching it again.
		return ReflectionHelpers.getField(ficha, "menu");
	}

	@Test
	public void estoyAquiYMeVoyGuardanLaPlayaYCambianElMenuYLasBarras() {
		MostrarLugarActivity ficha = abrirFicha(1);
		Menu menu = menu(ficha);
		assertFalse(menu.findItem(R.id.menu_me_voy).isVisible());
		shadowOf(ficha).clickMenuItem(R.id.menu_estoy_aqui);
		// The check-in is saved in the background, so the test waits on the stored flag before
		// looking at the menu.
		esperar(() -> enPlaya("usuario_en_playa") == 1);
		assertEquals(2, enPlaya("usuario_en_playa_id"));
		assertFalse(menu.findItem(R.id.menu_estoy_aqui).isVisible());
		assertTrue(menu.findItem(R.id.menu_me_voy).isVisible() && menu.findItem(R.id.menu_chat).isVisible());
		// Luis now sees Ana, so the check-in reached the server and not only the preferences.
		assertTrue(usuariosQueVeLuis().contains("\"nombre_usuario\":\"Ana\""));
		// The home bar, and the Playa tab's bar in another beach's detail
		LoginFacebookActivity hub = abrirHub();
		assertEquals("Estoy en la playa 'La Victoria'", texto(hub, R.id.texto_estoy_aqui));
		// Row 0 opens La Caleta: its bar still names La Victoria, while its menu offers a check-in
		// there.
		MostrarLugarActivity otra = abrirFicha(hub, 0);
		assertEquals("Estoy en la playa 'La Victoria'", texto(otra, R.id.texto_estoy_aqui));
		assertTrue(menu(otra).findItem(R.id.menu_estoy_aqui).isVisible());

		shadowOf(ficha).clickMenuItem(R.id.menu_me_voy);
		esperar(() -> enPlaya("usuario_en_playa") == 0);
		assertEquals(0, enPlaya("usuario_en_playa_id"));
		assertTrue(menu.findItem(R.id.menu_estoy_aqui).isVisible());
		assertFalse(menu.findItem(R.id.menu_chat).isVisible());
		assertFalse(usuariosQueVeLuis().contains("Ana"));
	}

	@Test
	public void salirMientrasSeGuardaQueEstoyAquiCierraElDialogo() throws Exception {
		MostrarLugarActivity ficha = abrirFichaCargada(1);
		// Tasks are held before the tap, so the check-in save is still pending, with its dialog
		// up, when the detail is destroyed.
		List<Runnable> tareas = retenerTareas();
		shadowOf(ficha).clickMenuItem(R.id.menu_estoy_aqui);
		salir(ficha);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The held save finishes after the screen is gone and must still store the flag.
		terminar(tareas);
		assertEquals(1, enPlaya("usuario_en_playa"));
	}

	/** The chat row: mine on the right as "Yo", the other user's on the left with their name. */
	private static void comprobarFila(ListView lista, int pos, int lado, String quien) {
		View fila = lista.getAdapter().getView(pos, null, lista);
		// The mask keeps only the horizontal part of the row's gravity, so LEFT or RIGHT compare
		// without any vertical bits.
		assertEquals(lado, ((LinearLayout) fila).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(quien, ((TextView) fila.findViewById(R.id.subtitulo_celda)).getText().toString());
	}

	@Test
	public void elChatConOtroUsuarioDeLaPlayaEnviaConPushYRecarga() {
		MostrarLugarActivity ficha = abrirFicha(1);
		shadowOf(ficha).clickMenuItem(R.id.menu_estoy_aqui);
		esperar(() -> enPlaya("usuario_en_playa") == 1);
		shadowOf(ficha).clickMenuItem(R.id.menu_chat);
		ListaUsuariosPlayaActivity usuarios = seguir(ficha);
		ListView lista = (ListView) usuarios.findViewById(R.id.lista_usuarios);
		esperar(() -> lista.getAdapter() != null);
		View luis = lista.getAdapter().getView(0, null, lista);
		assertEquals("Luis", ((TextView) luis.findViewById(R.id.nombre_usuario)).getText().toString());
		luis.findViewById(R.id.fondo_item_usuario).performClick();

		ChatUsuariosPlayaActivity chat = seguir(usuarios);
		assertEquals("Chat con Luis", chat.getSupportActionBar().getTitle());
		ListView mensajes = (ListView) chat.findViewById(R.id.list_mensajes_usuario);
		esperar(() -> mensajes.getAdapter() != null);
		comprobarFila(mensajes, 0, Gravity.LEFT, "Luis");
		((TextView) chat.findViewById(R.id.input_mensaje_usuario)).setText("Voy para allá & llevo 5+1 sillas");
		// The ampersand, plus sign, spaces and accent would split or change the text if the form
		// fields were not encoded, and the push must still carry it unchanged.
		chat.findViewById(R.id.button_insert_mensaje).performClick();
		esperar(() -> mensajes.getAdapter().getCount() == 2);
		comprobarFila(mensajes, 1, Gravity.RIGHT, "Yo");
		// The first push recorded by the server replacement, as a map of the fields it was sent
		// with.
		Map<String, String> push = servidor.pushes().get(0);
		assertEquals("Voy para allá & llevo 5+1 sillas", push.get("message"));
		assertEquals("reg-luis", push.get("registration_id"));

		// Luis answers: the refresh item, and the push's local broadcast, reload the conversation
		pedir("insert_mensaje_usuario_en_playa", "idusuario_emisor", "2", "idusuario_receptor", "1", "idplaya", "2", "mensaje", "Te veo");
		// Luis's message went straight to the server, so the open chat shows it only after a
		// reload.
		shadowOf(chat).clickMenuItem(R.id.menu_refresh);
		esperar(() -> mensajes.getAdapter().getCount() == 3);
		// Row 1 is still Ana's message, so the reload keeps the order, with Luis's answer after
		// it.
		View enviado = mensajes.getAdapter().getView(1, null, mensajes);
		assertEquals("Voy para allá & llevo 5+1 sillas", ((TextView) enviado.findViewById(R.id.titulo_celda)).getText().toString());
		pedir("insert_mensaje_usuario_en_playa", "idusuario_emisor", "2", "idusuario_receptor", "1", "idplaya", "2", "mensaje", "Ya voy");
		// A broadcast carrying sender 2 at beach 2 must make the chat reload, just as the refresh
		// item does.
		LocalBroadcastManager.getInstance(chat).sendBroadcast(
				new Intent("evento-recibir-mensaje").putExtra("id_emisor", 2).putExtra("nombre", "Luis").putExtra("id_playa", 2));
		esperar(() -> mensajes.getAdapter().getCount() == 4);

		// Luis leaves: the refreshed list tells there is nobody else
		pedir("delete_usuario_en_playa", "idusuario", "2", "idplaya", "2");
		shadowOf(usuarios).clickMenuItem(R.id.menu_refresh);
		esperar(() -> "No hay más usuarios en esta playa".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void dosCargasSeguidasDelChatCierranSusDosDialogos() {
		conUsuarioAna();
		// Storing beach 2 as the current check-in lets the chat open directly, without going
		// through the detail's menu.
		PreferenciasUtils.saveIntAtribute(RuntimeEnvironment.getApplication(), "MisPreferencias", "usuario_en_playa_id", 2);
		Intent conLuis = new Intent(RuntimeEnvironment.getApplication(), ChatUsuariosPlayaActivity.class)
				.putExtra("id_receptor", 2).putExtra("nombre_receptor", "Luis");
		ChatUsuariosPlayaActivity chat;
		// The replacement answers one script at a time: the first load waits while the refresh starts
		synchronized (servidor) {
			chat = Robolectric.buildActivity(ChatUsuariosPlayaActivity.class, conLuis).setup().get();
			shadowOf(chat).clickMenuItem(R.id.menu_refresh);
		}
		esperar(() -> ((ListView) chat.findViewById(R.id.list_mensajes_usuario)).getAdapter() != null);
		// Every dialog shown must be closed, not only the latest, because each of the two
		// overlapping loads showed its own.
		esperar(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}
}
