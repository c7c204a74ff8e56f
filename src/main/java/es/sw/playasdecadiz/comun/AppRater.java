package es.sw.playasdecadiz.comun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the starts of the home screen and, every LANZAMIENTOS starts, offers to rate the app in
 * the market. "Más tarde" starts the count again; "No, gracias" and "Valorar" end the offers.
 */
public class AppRater {

	private static final String PREFS = "apprater";
	private static final String CONTADOR = "contador_lanzamientos";
	private static final String NO_MOSTRAR = "no_mostrar";
	private static final int LANZAMIENTOS = 5;

	public static void app_launched(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(NO_MOSTRAR, false))
			return;

		int contador = prefs.getInt(CONTADOR, 0) + 1;
		prefs.edit().putInt(CONTADOR, contador).commit();
		if (contador >= LANZAMIENTOS)
			mostrarDialogo(context, prefs);
	}

	private static void mostrarDialogo(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle("Valora la aplicaci\u00f3n")
				.setMessage("Si te gusta la aplicaci\u00f3n, \u00bfnos dedicas un momento para valorarla? Gracias por tu ayuda.")
				.setPositiveButton("Valorar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(NO_MOSTRAR, true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton("M\u00e1s tarde", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putInt(CONTADOR, 0).commit();
					}
				})
				.setNegativeButton("No, gracias", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(NO_MOSTRAR, true).commit();
					}
				})
				.show();
	}
}
