/*
 * Static helpers that read, write and remove string and int values in a named, app-private
 * SharedPreferences file, plus the key names used with them. Every public method first reloads the
 * shared static prefs field for the given context and file name, then reads from it or edits it.
 * Writes go through commit().
 */
package es.sw.playasdecadiz.preferencias;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenciasUtils {

	/**
	 * Shared by all calls and overwritten by each one, so it holds whichever file was opened last.
	 * Callers go through the methods rather than reading it directly.
	 */
	protected static SharedPreferences prefs;
	
	// campos utilizados
	public static final String origen="origen";
	
	public static final String preferencias="MisPreferencias";
	
	public static final String location_lon="longitud";
	public static final String location_lat="latitud";
	
	public static final String usuario_en_playa = "usuario_en_playa";
	public static final String usuario_en_playa_nombre = "usuario_en_playa_nombre";
	public static final String usuario_en_playa_id = "usuario_en_playa_id";
	
	public static final String user = "user";
	public static final String pass = "pass";
	public static final String idUser = "id_user";
	public static final String apellido = "apellido";
	public static final String email = "email";
	
	public static final String ID_PUSH = "id_push";
	public static final String ID_PUSH_ERROR = "id_push_error";

	private static void getMyPreferences(Context context, String nombre)
	{
		// MODE_PRIVATE makes the file readable and writable only by this app.
		prefs = context.getSharedPreferences(nombre, Context.MODE_PRIVATE);
	}
	
	public static String getStringAtributePreferences(Context context, String nombre, String atributo,  String defecto)
	{
		getMyPreferences(context, nombre);
		// Returns defecto when the key is absent; SharedPreferences throws ClassCastException if
		// the key holds a non-string value.
		return prefs.getString(atributo, defecto);
	}
	
	public static void saveStringAtribute(Context context, String nombre, String atributo, String dato)
	{
		getMyPreferences(context, nombre);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(atributo, dato);
		// commit() writes to disk synchronously on the calling thread; its boolean success result
		// is discarded here.
		editor.commit();	
	}
	
	public static int getIntAtributePreferences(Context context, String nombre, String atributo,  int defecto)
	{
		getMyPreferences(context, nombre);
		// As with strings, defecto comes back for a missing key, and a non-int stored value makes
		// getInt throw ClassCastException.
		return prefs.getInt(atributo, defecto);
	}
	
	public static void saveIntAtribute(Context context, String nombre, String atributo, int dato)
	{
		getMyPreferences(context, nombre);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(atributo, dato);
		editor.commit();	
	}
	
	public static void removeStringAtribute(Context context, String nombre, String atributo)
	{
		getMyPreferences(context, nombre);
		SharedPreferences.Editor editor = prefs.edit();
		// Editor.remove deletes the key whatever type its value has, so this also clears int
		// entries.
		editor.remove(atributo);
		editor.commit();	
	}
	
}
