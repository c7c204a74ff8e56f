/*
 * Holds the JSON key names and request constants also used by the list screens, getters and
 * setters for the parser, the raw playas array, the progress dialog and the list view, and the
 * conversion of one JSON record into a Lugar. It is a plain class, not an Activity, so callers
 * create it and hand it those objects through the setters. getLugarFromJson reads the same keys
 * and parses them the same way as in BaseListadosActivity, using its own private getDoubleValue.
 */
package es.sw.playasdecadiz.comun;

import android.app.ProgressDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMapasActivity {

	protected static final int CODIGO_PETICION = 100;

	// JSON Node names
	public static final String TAG_SUCCESS = "success";
	/**
	 * Static here, so they can be read through the class name without an instance.
	 */
	public static final String TAG_PLAYAS = "playas";
	public static final String TAG_CIUDADES = "ciudades";
	public static final String TAG_ID = "id";
	public static final String TAG_NAME = "nombre";
	public static final String TAG_DESC = "descripcion";
	public static final String TAG_ID_CITY = "id_ciudad";
	public static final String TAG_NAME_CITY = "nombre_ciudad";
	public static final String TAG_LAT = "latitud";
	public static final String TAG_LONG = "longitud";
	public static final String TAG_VALORA = "valoracion";
	public static final String TAG_TIPO_ARENA = "tipo_arena";
	public static final String TAG_GRADO_URBA = "grado_urba";
	public static final String TAG_GRADO_OCUPA = "grado_ocupa";
	public static final String TAG_COND_AGUA = "condiciones_agua";
	public static final String TAG_LONG_PLAYA = "longitud_playa";
	public static final String TAG_ANCHURA_MEDIA = "anchura_media";
	public static final String TAG_NUM_VOTOS = "num_votos";
	public static final String TAG_IMAGE_PREV = "imagen_previa";

	public static final String TAG_VAL_USER = "val_user";
	public static final String TAG_FECHA_USER = "fecha_user";
	public static final String TAG_ID_FAVO = "id_favo";
	public static final String TAG_ID_VISIT = "id_visit";

	static final int ADD = 0;
	static final int NAV_DELETE = 0;
	static final int NAV_EDIT = 1;
	static final int SEARCH = 3;

	// JSON parser class
	protected JSONParser jParser = new JSONParser();

	// playas JSONArray
	protected JSONArray playas = null;

	// Progress Dialog
	protected ProgressDialog pDialog;

	/**
	 * Wildcard type: any element type is accepted, and items read from it are known only as
	 * Object.
	 */
	protected ArrayAdapter<?> ciudadesAdapter;

	protected ListView listaAllLugares;

	protected ActionBar actionBar;

	public ProgressDialog getpDialog() {
		return pDialog;
	}

	public void setpDialog(ProgressDialog pDialog) {
		this.pDialog = pDialog;
	}

	public ListView getListaAllLugares() {
		return listaAllLugares;
	}

	public void setListaAllLugares(ListView listaAllLugares) {
		this.listaAllLugares = listaAllLugares;
	}

	public JSONParser getjParser() {
		return jParser;
	}

	public void setjParser(JSONParser jParser) {
		this.jParser = jParser;
	}

	/**
	 * Returns the array last set, or null if setPlayas was never called.
	 */
	public JSONArray getPlayas() {
		return playas;
	}

	public void setPlayas(JSONArray playas) {
		this.playas = playas;
	}

	/**
	 * Throws JSONException for a missing key and NumberFormatException when id, id_ciudad,
	 * num_votos or valoracion is not a number; coordinates and val_user fall back to 0.0 for empty
	 * or null text.
	 */
	public Lugar getLugarFromJson(JSONObject c) throws JSONException {
		// Storing each json item in variable
		String id = c.getString(TAG_ID);
		String name = c.getString(TAG_NAME);
		String desc = c.getString(TAG_DESC);
		String idCity = c.getString(TAG_ID_CITY);
		String nameCity = c.getString(TAG_NAME_CITY);

		Double lati = getDoubleValue(c.getString(TAG_LAT));
		Double longi = getDoubleValue(c.getString(TAG_LONG));
		String valor = c.getString(TAG_VALORA);
		String numVotos = c.getString(TAG_NUM_VOTOS);
		String tipoArena = c.getString(TAG_TIPO_ARENA);
		String gradoUrba = c.getString(TAG_GRADO_URBA);
		String gradoOcupa = c.getString(TAG_GRADO_OCUPA);
		String condAgua = c.getString(TAG_COND_AGUA);
		String longPlaya = c.getString(TAG_LONG_PLAYA);
		String anchuraMedia = c.getString(TAG_ANCHURA_MEDIA);
		String imagenPrevia = c.getString(TAG_IMAGE_PREV);

		Double valUser = getDoubleValue(c.getString(TAG_VAL_USER));
		String fechaUser = c.getString(TAG_FECHA_USER);
		String idFavo = c.getString(TAG_ID_FAVO);
		String idVisit = c.getString(TAG_ID_VISIT);

		// crear nuevo lugar
		Lugar lugar = new Lugar();

		// copiar cada valor al lugar
		lugar.set_id(Integer.valueOf(id));
		lugar.setNombre(name);
		lugar.setNombreCiudad(nameCity);
		lugar.setIdCiudad(Integer.valueOf(idCity));
		lugar.setDescripcion(desc);

		lugar.setLatitud(lati);
		lugar.setLongitud(longi);
		lugar.setValoracion(Float.valueOf(valor));

		lugar.setNumVotos(Integer.valueOf(numVotos));
		lugar.setTipoArena(tipoArena);
		lugar.setGradoUrba(gradoUrba);
		lugar.setGradoOcupa(gradoOcupa);

		lugar.setLongitudPlaya(longPlaya);
		lugar.setCondicionesAgua(condAgua);
		lugar.setAnchuraMedia(anchuraMedia);
		lugar.setImagenPrevia(imagenPrevia);
		// puede que sean null
		lugar.setValUser(valUser);
		lugar.setFechaUser(fechaUser);
		lugar.setIdFavorita(idFavo);
		lugar.setIdVisitada(idVisit);

		return lugar;
	}

	/**
	 * Private copy of the parser: null, empty text or text ending in "null" gives 0.0, "-6.29"
	 * gives -6.29, and other non-numeric text throws NumberFormatException.
	 */
	private Double getDoubleValue(String value) {
		// Devuelvo el double, o un 0 en caso de null
		return (value != null && !value.equals("") && !value.endsWith("null")) ? new Double(value) : new Double(0.0);
	}

}
