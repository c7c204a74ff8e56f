package es.sw.playasdecadiz;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.comun.ComunUtilidades;
import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlayasActivity extends SherlockActivity {
	private LinearLayout layoutIzq;
	private LinearLayout layoutDer;
	private Button botonBuscar;
	private ProgressDialog pDialog;
	private HashMap<Integer, String> listaCaract = new HashMap<Integer, String>();
	private List<String> listaSelect = new ArrayList<String>();

	JSONParser jParserAtributos = new JSONParser();
	JSONArray caract = null;
	
	// Tags que debe llamar a la función PHP
	private final static String TAG_CARACT = "caracteristicas";
	private final static String TAG_ID = "id";
	private final static String TAG_NAME = "nombre_carac";
	private final static String TAG_SUCCESS = "success";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Tema Sherlock para versiones anteriores a Ice Cream Sandwich
			setTheme(R.style.Theme_Sherlock);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_playa);
		
		// Preparamos el actionbar
		ActionBar ab = getSupportActionBar();
		ab.setTitle("Busqueda de playas");
		ab.setSubtitle("Seleccione los atributos");
		ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
				^ ActionBar.DISPLAY_SHOW_TITLE ^ ActionBar.DISPLAY_SHOW_HOME
				^ ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setIcon(R.drawable.ic_home);

		layoutIzq = (LinearLayout) findViewById(R.id.ll_izq);
		layoutDer = (LinearLayout) findViewById(R.id.ll_der);
		botonBuscar = (Button) findViewById(R.id.bot_buscar);

		// Creamos un onclick en el boton buscar
		botonBuscar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Segun se pulse en el boton buscar tenemos que guardar en una
				// lista que atributos tiene el usuario marcados
				// para despues mostrar la lista de playas
				// filtradas

				listaSelect = new ArrayList<String>();

				// primero el layout de la derecha
				for (int i = 0; i < layoutDer.getChildCount(); i++) {

					LinearLayout linearCheck = (LinearLayout) layoutDer
							.getChildAt(i);
					CheckBox check = (CheckBox) linearCheck.getChildAt(1);

					if (check.isChecked()) {
						listaSelect.add(String.valueOf(check.getId()));
					} // end if
				} // end for

				// después el layout de la izquierda
				for (int i = 0; i < layoutIzq.getChildCount(); i++) {

					LinearLayout linearCheck = (LinearLayout) layoutIzq
							.getChildAt(i);
					CheckBox check = (CheckBox) linearCheck.getChildAt(1);

					if (check.isChecked()) {
						listaSelect.add(String.valueOf(check.getId()));
					} // end if
				} // end for

				// si al final no hemos seleccionado nada
				// deberá aparecer un mensaje de error
				// y si no enviaremos la lista a ListaAtributosActivity
				if (listaSelect.isEmpty()) {
					Toast.makeText(getApplicationContext(),
							"Seleccione alg\ufffdn atributo", Toast.LENGTH_SHORT)
							.show();
				} else {

					// Lanzamos una lista con las playas que coinciden
					Intent listaPlaya = new Intent(getApplicationContext(),
							ListaAtributosActivity.class);
					listaPlaya.putStringArrayListExtra("lista_at",
							(ArrayList<String>) listaSelect);
					startActivity(listaPlaya);
				} // end else
			}
		});

		// metemos los datos de la selección de características
		new LoadAllCaracteristicas().execute();
	} // end void onCreate

	private void setupChecks() {

		Iterator<Map.Entry<Integer, String>> it = listaCaract.entrySet()
				.iterator();
		int i = 0;

		while (it.hasNext()) {
			Map.Entry<Integer, String> e = it.next();

			// creamos el checkbox
			CheckBox check = new CheckBox(this);
			check.setText(e.getValue().toString());
			check.setTextSize(1, 8);
			check.setId(Integer.valueOf(e.getKey().toString()));

			// metemos los parámetros en un linearlayout horizontal
			LinearLayout linearHori = new LinearLayout(getApplicationContext());
			linearHori.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			linearHori.setLayoutParams(LLParams);

			ImageView imagen = new ImageView(getApplicationContext());
			imagen.setLayoutParams(LLParams);
			imagen.setImageResource(ComunUtilidades.chooseDrawable(e.getKey()));

			linearHori.addView(imagen);
			linearHori.addView(check);

			// vemos si es un numero par para colocarlo en el lado derecho
			if (esPar(i)) {
				layoutDer.addView(linearHori);
			} // end if
			else {
				layoutIzq.addView(linearHori);
			} // end else

			i++;

		} // end whille

	} // end void

	// nos dice si esun número es pàr
	public boolean esPar(int x) {
		return x % 2 == 0;
	} // end boolean

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	} // end boolean

	/**
	 * Clase asincrona para leer todas las características
	 * */
	class LoadAllCaracteristicas extends AsyncTask<String, String, String> {

		/**
		 * Antes de comenzar la petición a la URL debemos mostrar un diálogo de
		 * progreso
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SearchPlayasActivity.this);
			pDialog.setMessage("Cargando atributos de b\ufffdsqueda. Por favor espere...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Cogemos todas las características mediante petición asincrona
		 * */
		@Override
		protected String doInBackground(String... args) {

			if (listaCaract.isEmpty()) {
				try {
					// Building Parameters
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// getting JSON string from URL
					JSONObject json = jParserAtributos.makeHttpRequest(CommonUtilities.url_all_caract,
							"GET", params);

					// Check your log cat for JSON reponse
					Log.d("All Products: ", json.toString());

					// Checking for SUCCESS TAG
					int success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						// Si existen características, las cogemos todas
						caract = json.getJSONArray(TAG_CARACT);

						// looping through All caracts
						for (int i = 0; i < caract.length(); i++) {
							JSONObject c = caract.getJSONObject(i);

							// Storing each json item in variable
							int id = c.getInt(TAG_ID);
							String name = c.getString(TAG_NAME);

							listaCaract.put(id, name);
						} // end for
					} // end if
					else {
						// Si no hay ninguna característica, redireccionamos
						// a MostrarLugarActivity

						Intent i = new Intent(getApplicationContext(),
								MostrarLugarActivity.class);
						// Closing all previous activities
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} // end else
				} catch (JSONException | RuntimeException e) {
					// Error de conexión con el servicio web; el aviso se muestra en el hilo de la interfaz
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
						}
					});
				}
			} // end if

			return null;
		}

		/**
		 * Después de terminar la tarea en segundo plano, actualizamos la
		 * interfaz de usuario
		 * */
		protected void onPostExecute(String file_url) {
			// Cerramos el diálogo
			pDialog.dismiss();

			runOnUiThread(new Runnable() {
				public void run() {
					// Creamos los checkbox con las características
					setupChecks();
				}
			});
		}
	} // end class LoadAllCaracteristicas

} // end class SearchPlayasActivity
