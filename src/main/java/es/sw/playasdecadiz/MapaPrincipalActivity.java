/*
 * Shows the province's beaches as markers on a web map and opens a beach's detail screen when its
 * marker is used. onCreate reads the stored user id and starts LoadAllProducts, which shows a
 * progress dialog and downloads the beach list as JSON into listaPlayas in the background. On
 * success it calls setupMapa. setupMapa loads the map page in a WebView and, once the page has
 * finished, passes every beach's coordinates and name to the page's drawMarkers function and
 * dismisses the dialog. The page calls back through the "Android" bridge with a beach name, and
 * the action bar menu opens the visited, favourite and voted lists.
 */
package es.sw.playasdecadiz;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.comun.BaseListadosActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasFavoritasActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasVisitadasActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasVotadasActivity;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MapaPrincipalActivity extends BaseListadosActivity {

	private WebView webView;

	/**
	 * The background task fills this list, and the page-finished callback and the JavaScript
	 * bridge read it on other threads. doInBackground only downloads while the list is empty, so a
	 * second run of the task keeps the beaches already loaded.
	 */
	private List<Lugar> listaPlayas = new ArrayList<Lugar>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setTheme(R.style.Theme_Sherlock);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapa_tiempo);
		
		//** Obtenemos una referencia a la ActionBar
		final ActionBar actionBar = getSupportActionBar();

		//** Modificamos el título y su subtitulo
		actionBar.setTitle("Playas");
		actionBar.setSubtitle("Provincia de C\ufffddiz");
		
		//** Mostramos título y subtítulo, flecha home y logo al pulsar sobre él.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
		| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		
		actionBar.setIcon(R.drawable.ic_home);

	
		// If no id has been stored, "0" is sent as the idUsuario request parameter.
		String idUsuario = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(), "MisPreferencias", "id_user", "0");
		
		new LoadAllProducts().execute(idUsuario);

	}

	// Escapa barras y comillas para poder insertar el texto en una cadena JavaScript
	private static String escaparJs(String texto) {
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added before each quote would be doubled too and end the string early. For example,
		// L'Arenal becomes L\'Arenal.
		return texto.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	private void setupMapa() {
		webView = (WebView) findViewById(R.id.webview);
	
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavascriptInterface(this), "Android");

		// The client is set before the page is requested, so onPageFinished fires for the map page
		// itself.
		webView.setWebViewClient(new WebViewClient() { 
			@Override 
			public void onPageFinished(WebView view, String url) { 
				// Sin playas no hay marcadores que dibujar
				if (listaPlayas.isEmpty()) {
					pDialog.dismiss();
					return;
				}

				String latitudes ="new Array(";
				String longitudes = "new Array(";
				String nombres ="new Array(";

				// The loop stops one short so that every element but the last gets a trailing ", "
				// and the last one closes the array with ")". For example, two beaches give new
				// Array('36.5', '36.6').
				for(int i=0; i<listaPlayas.size()-1; i++){

					latitudes += "'"+listaPlayas.get(i).getLatitud()+"', ";
					longitudes += "'"+listaPlayas.get(i).getLongitud()+"', ";	
					nombres += "'"+escaparJs(String.valueOf(listaPlayas.get(i).getNombre()))+"', ";
				}

				latitudes += "'"+listaPlayas.get(listaPlayas.size()-1).getLatitud()+"')";
				longitudes += "'"+listaPlayas.get(listaPlayas.size()-1).getLongitud()+"')";
				nombres += "'"+escaparJs(String.valueOf(listaPlayas.get(listaPlayas.size()-1).getNombre()))+"')";

				// A javascript: URL runs the call inside the loaded page, and the trailing void(0)
				// stops the expression's value from replacing the page content.
				webView.loadUrl("javascript:drawMarkers("+latitudes+", "+longitudes+
				", "+nombres+
				");void(0)");


				pDialog.dismiss();
				
			} 
		});
		
		// abrimos la página del mapa para añadir los marcadores
		webView.loadUrl("https://coastguide.example/app/functions/googlemap/map_principal.html");
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.actionbar_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// The home arrow closes this screen and each list item opens its own activity; every case
		// then falls through to the superclass handler.
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.menu_mis_visitas) {
			Intent intent = new Intent(this, ListaMisPlayasVisitadasActivity.class);
			startActivity(intent);
		} else if (itemId == R.id.menu_mis_favoritas) {
			Intent intent = new Intent(this, ListaMisPlayasFavoritasActivity.class);
			startActivity(intent);
		} else if (itemId == R.id.menu_mis_votadas) {
			Intent intent = new Intent(this, ListaMisPlayasVotadasActivity.class);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * The instance is registered as "Android" in setupMapa, so the page's scripts can call
	 * sendToAndroid.
	 */
	public class JavascriptInterface
	{
		Context mContext;


		/** Instantiate the interface and set the context */
		JavascriptInterface(Context c) {
			mContext = c;
		}

		/** Open the beach whose name the web page sends */
		public String sendToAndroid(String message) {
			// The first beach whose name exactly equals the message is opened. A name with no
			// match does nothing, and the method always returns null to the page.
			for(int i=0; i<listaPlayas.size(); i++)
				if(listaPlayas.get(i).getNombre().equals(message)){
					navegarAlFrenteActivity(MostrarLugarActivity.class, listaPlayas.get(i)); 
					break;
				}
			
			return null;
		}
	}



	class LoadAllProducts extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MapaPrincipalActivity.this);
			pDialog.setMessage("Cargando el listado de playas. Por favor espere...");
			pDialog.setIndeterminate(false);
			// The user cannot cancel the dialog; it stays up until onPageFinished dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all beaches from url
		 * */
		@Override
		protected String doInBackground(String... args) {
			// "0" means success and "1" means a JSON parsing error or any RuntimeException, for
			// example a NullPointerException if the request returned no object.
			String error = "0";

			if(listaPlayas.isEmpty()){
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idUsuario", args[0]));
				// getting JSON string from URL
				JSONObject json = jParser.makeHttpRequest("//coastguide.example/app/functions/get_all_playas.php", "GET", params);

				try{
					// Checking for SUCCESS TAG
					int success = json.getInt("success");

					// If success is any value other than 1, the list stays empty and error stays
					// "0", so the map still loads, only without markers.
					if (success == 1) {
						// products found
						// Getting Array of Products
						playas = json.getJSONArray("playas");

						// looping through All Products
						for (int i = 0; i < playas.length(); i++) {
							JSONObject c = playas.getJSONObject(i);
							Lugar lugar = getLugarFromJson(c);
							listaPlayas.add(lugar);
						}
					}
				} catch (JSONException e) {
					error = "1";
				} catch (RuntimeException e) {
					error = "1";
				} 
			}
			
			return error;
		}

		/**
		 * After completing background task show the map or the error
		 * **/
		@Override
		protected void onPostExecute(final String error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// On "1" the screen shows a connection-error toast and closes instead of
					// building the map.
					if(error.equals("0")){
						setupMapa();
					} else{
						Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});

		}
	}



}
