// Stand-in for the GCM client library's GCMRegistrar (Google's push service is not rebuilt here):
// keeps the registration id in the app's SharedPreferences and hands new ids to <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACCION_REGISTRO = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACCION_MENSAJE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PREFERENCIAS = "gcm_registro";
	private static final String CLAVE_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** Esta máquina se acepta siempre. */
	public static void checkDevice(Context context) {
	}

	/** El manifiesto se acepta siempre. */
	public static void checkManifest(Context context) {
	}

	/** El id guardado, o "" si no hay ninguno. */
	public static String getRegistrationId(Context context) {
		return preferencias(context).getString(CLAVE_ID, "");
	}

	/** Crea un id nuevo y se lo entrega al servicio de la app, como haría la plataforma. */
	public static void register(Context context, String... senderIds) {
		Intent intent = intentServicio(context, ACCION_REGISTRO);
		intent.putExtra("registration_id", "APA91-" + UUID.randomUUID());
		context.startService(intent);
	}

	/** Avisa al servicio de la app de que el dispositivo se ha dado de baja. */
	public static void unregister(Context context) {
		Intent intent = intentServicio(context, ACCION_REGISTRO);
		intent.putExtra("unregistered", context.getPackageName());
		context.startService(intent);
	}

	/** Nada en la app registra el dispositivo en el servidor de demo. */
	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		preferencias(context).edit().putString(CLAVE_ID, regId).commit();
	}

	/** Intent dirigido a <paquete>.GCMIntentService. */
	static Intent intentServicio(Context context, String accion) {
		Intent intent = new Intent(accion);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		return intent;
	}

	private static SharedPreferences preferencias(Context context) {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}
}
