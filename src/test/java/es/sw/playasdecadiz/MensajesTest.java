/*
 * Exercises the messaging flows: GCM pushes handed straight to GCMIntentService, the notification
 * each one posts, the open chat reacting to them, the received-messages list, and the exact text a
 * sent chat message carries to the server. chatDeAnaConLuis stores the user and beach in
 * preferences before building the chat activity with Luis as receiver. push wraps the extras in a
 * RECEIVE intent, runs the service and waits for a notification. Each message is written to the
 * server, through JSONParser or FichaPlayaTest.pedir, before its push, so the reload that the push
 * triggers can find it.
 */
package es.sw.playasdecadiz;

import static es.sw.playasdecadiz.FichaPlayaTest.pedir;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import es.sw.playasdecadiz.menu.options.ListaMensajesRecibidosActivity;
import es.sw.playasdecadiz.mostrar.ChatUsuariosPlayaActivity;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;
import es.sw.playasdecadiz.webservice.json.JSONParser;

public class MensajesTest extends PruebaConServidor {

	/**
	 * Application context shared by the preference writes, the system services and the intents
	 * built here.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void unPushDeChatRecargaElChatAbiertoYSuAvisoAbreLaConversacion() {
		ChatUsuariosPlayaActivity chat = chatDeAnaConLuis();
		ListView mensajes = (ListView) chat.findViewById(R.id.list_mensajes_usuario);
		// The conversation starts with one message, so the later count of 2 shows that the push
		// reloaded it.
		esperar(() -> mensajes.getAdapter() != null && mensajes.getAdapter().getCount() == 1);
		// Luis writes from his phone; the push reaches Ana while her chat is on top
		List<NameValuePair> datos = Arrays.asList(new BasicNameValuePair("idusuario_emisor", "2"),
				new BasicNameValuePair("idusuario_receptor", "1"), new BasicNameValuePair("idplaya", "2"),
				new BasicNameValuePair("mensaje", "Voy para la orilla"));
		// Stores Luis's message on the server first, so that the reload the push causes finds two
		// messages.
		new JSONParser().makeHttpRequest("//x/app/functions/insert_mensaje_usuario_en_playa.php", "GET", datos);
		// Reports the chat as the top activity of the only running task; with the chat on top the
		// test expects the push to reload it rather than just notify.
		ActivityManager.RunningTaskInfo tarea = new ActivityManager.RunningTaskInfo();
		tarea.topActivity = chat.getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(tarea));
		Notification aviso = push(new Intent().putExtra("id_emisor", "2").putExtra("id_receptor", "1")
				.putExtra("nombre_emisor", "Luis").putExtra("id_playa", "2").putExtra("message", "Voy para la orilla"));
		esperar(() -> mensajes.getAdapter().getCount() == 2);
		assertEquals("Luis", aviso.extras.getString(Notification.EXTRA_TITLE));
		// A push from another user on the beach switches the open chat to that user, title included
		pedir("registra_usuario", "nombre", "Marta", "email", "marta@example.com", "pass", "clave12");
		pedir("insert_mensaje_usuario_en_playa", "idusuario_emisor", "3", "idusuario_receptor", "1", "idplaya", "2", "mensaje", "Hola Ana");
		push(new Intent().putExtra("id_emisor", "3").putExtra("id_receptor", "1").putExtra("nombre_emisor", "Marta")
				.putExtra("id_playa", "2").putExtra("message", "Hola Ana"));
		// After the switch to Marta the list holds only her one message.
		esperar(() -> mensajes.getAdapter().getCount() == 1);
		assertEquals("Chat con Marta", chat.getSupportActionBar().getTitle());

		// The stored beach is cleared to 0 before the chat is built from the notification's saved
		// intent. The final wait for two messages therefore checks the conversation that the
		// intent itself leads to.
		PreferenciasUtils.saveIntAtribute(app, "MisPreferencias", "usuario_en_playa_id", 0);
		ChatUsuariosPlayaActivity desdeAviso = Robolectric.buildActivity(ChatUsuariosPlayaActivity.class,
				shadowOf(aviso.contentIntent).getSavedIntent()).setup().get();
		assertEquals("Chat con Luis", desdeAviso.getSupportActionBar().getTitle());
		ListView conversacion = (ListView) desdeAviso.findViewById(R.id.list_mensajes_usuario);
		esperar(() -> conversacion.getAdapter() != null && conversacion.getAdapter().getCount() == 2);
	}

	@Test
	public void unPushSinEmisorAvisaDeUnMensajeQueAbreLosMensajesRecibidos() {
		// A push with no extras has no emitter, so the notification shows the generic gcm_message
		// text and opens the received-messages list.
		Notification aviso = push(new Intent());
		assertEquals(app.getString(R.string.gcm_message), aviso.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(ListaMensajesRecibidosActivity.class.getName(),
				shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void losMensajesRecibidosSeDesplieganYPlieganConSuBoton() {
		conUsuarioAna();
		LoginFacebookActivity hub = abrirHub();
		shadowOf(hub).clickMenuItem(R.id.menu_mensajes);
		ListaMensajesRecibidosActivity recibidos = seguir(hub);
		ListView lista = (ListView) recibidos.findViewById(R.id.list);
		esperar(() -> lista.getAdapter() != null);
		// Ana has two received messages; the row at position 1 is the one inspected.
		assertEquals(2, lista.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, and its toggle is clicked
		// directly on that detached view.
		View fila = lista.getAdapter().getView(1, null, lista);
		assertEquals("Aviso de bandera roja", ((TextView) fila.findViewById(R.id.asunto)).getText().toString());
		assertEquals("03/08/2013", ((TextView) fila.findViewById(R.id.fecha)).getText().toString());
		View texto = fila.findViewById(R.id.expandable);
		assertEquals(View.GONE, texto.getVisibility());
		// Each click flips the expandable body, so it goes GONE, VISIBLE, GONE.
		fila.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.VISIBLE, texto.getVisibility());
		fila.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.GONE, texto.getVisibility());
	}

	@Test
	public void elTextoDelChatLlegaIntactoAlServidorConSusEspaciosYAcentos() {
		ChatUsuariosPlayaActivity chat = chatDeAnaConLuis();
		esperar(() -> ((ListView) chat.findViewById(R.id.list_mensajes_usuario)).getAdapter() != null);
		((EditText) chat.findViewById(R.id.input_mensaje_usuario)).setText("\u00bfNos vemos en la orilla? Llevo sombrilla");
		chat.findViewById(R.id.button_insert_mensaje).performClick();
		// The server records each push it forwards; the first is this chat message, addressed to
		// Luis's registration id reg-luis.
		esperar(() -> !servidor.pushes().isEmpty());
		Map<String, String> push = servidor.pushes().get(0);
		assertEquals("\u00bfNos vemos en la orilla? Llevo sombrilla", push.get("message"));
		assertEquals("reg-luis", push.get("registration_id"));
	}

	/** Ana on La Victoria, in the chat with Luis that a row of the users list opens. */
	private ChatUsuariosPlayaActivity chatDeAnaConLuis() {
		conUsuarioAna();
		// Both values are set before setup, because setup is when the chat first loads its
		// messages.
		PreferenciasUtils.saveIntAtribute(app, "MisPreferencias", "usuario_en_playa_id", 2);
		Intent conLuis = new Intent(app, ChatUsuariosPlayaActivity.class).putExtra("id_receptor", 2)
				.putExtra("nombre_receptor", "Luis");
		return Robolectric.buildActivity(ChatUsuariosPlayaActivity.class, conLuis).setup().get();
	}

	/** Hands a push, as GCM delivers it, to the app's GCMIntentService; returns the notification it posts. */
	private Notification push(Intent datos) {
		// The copy keeps every extra; the GCM receive action and the explicit class route the
		// intent to the app's service.
		Intent intent = new Intent(datos).setAction("com.google.android.c2dm.intent.RECEIVE")
				.setClassName(app, GCMIntentService.class.getName());
		// The service is created and then handed the intent through onStartCommand with start id
		// 1, the order in which the platform would call them.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onStartCommand(intent, 0, 1);
		NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting happens off the main thread, so this waits for the first notification and then
		// returns the one at index 0.
		esperar(() -> !shadowOf(avisos).getAllNotifications().isEmpty());
		return shadowOf(avisos).getAllNotifications().get(0);
	}
}
