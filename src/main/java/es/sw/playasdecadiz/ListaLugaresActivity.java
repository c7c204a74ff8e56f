/*
 * Shows every beach on two tabs: a plain list and a list grouped by city. onCreate sets up the
 * tabs, then starts LoadAllProducts with the stored user id, which falls back to 0 when none is
 * saved. On a background thread the task fills the inherited adapter and listaCiudades from the
 * beach reply. While ciudadesList is empty it also fetches the city names into it. Selecting the
 * Ciudades tab builds a ListAdapterCiudad from those two lists, and selecting Orden attaches the
 * shared adapter again, so the grouped view depends on the task having already filled both lists.
 */
package es.sw.playasdecadiz;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.comun.BaseListadosActivity;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaLugaresActivity extends BaseListadosActivity implements ActionBar.TabListener{
	
	private LinearLayout layoutPlayas;
	private LinearLayout layoutCiudades;
	
	//Variables para generar un listado por ciudades.
	private List<Lugar> listaCiudades = new ArrayList<Lugar>();
	/**
	 * Raw array from the last city reply; only its nombre_ciudad values are kept, copied into
	 * ciudadesList.
	 */
	JSONArray ciudades = null;
	/**
	 * City names in server order; the grouped tab emits one header row per entry, and the task
	 * requests cities only while this list is empty.
	 */
	private List<String> ciudadesList = new ArrayList<String>();
	
	/**
	 * Replaced by a new instance each time the Ciudades tab is selected.
	 */
	ListAdapterCiudad adapterCiudad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Below Android 4.0 the Sherlock theme is applied before super.onCreate and
		// setContentView, because a theme set after the views are inflated does not style them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme (R.style.Theme_Sherlock);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listado_lugar);
        
        layoutPlayas = (LinearLayout)findViewById(R.id.layout_playas);
        layoutCiudades = (LinearLayout)findViewById(R.id.layout_ciudades);
        
        listaAllLugares = (ListView) findViewById(R.id.list_lugares);
        // Starts each activity instance with no city names, so the task requests them again.
        ciudadesList = new ArrayList<String>();
        
        actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.nav_listado));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

		getSupportActionBar().setIcon(R.drawable.ic_home);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// These labels also act as the keys that onTabSelected compares, so a rename here needs
		// the same change there.
		String nameTabs[] = {"Orden", "Ciudades"};

		generateTabs(nameTabs);

		// Obtenemos el idUsuario del usuario para saber sus preferencias
		String idUsuario = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(), "MisPreferencias", "id_user", "0");
		// No check is made on the id here, so with no stored user the request carries idUsuario 0.
		new LoadAllProducts().execute(idUsuario);
	}
	
	/**
	 * Generar el elemento de la ciudad.
	 * @param nombreCiudad	El nombre de la ciudad.
	 * @param lista	Los lugares de una ciudad.
	 */
	private void generarElementoCiudad(String nombreCiudad, List<Lugar> lista){
		// A city header is a Lugar with id 0 carrying only the city name; its beaches follow it,
		// so a city with 2 beaches adds 3 rows: header, beach, beach.
		Lugar lugar = new Lugar();
		lugar.set_id(0);
		lugar.setNombre(nombreCiudad);
		
		adapterCiudad.addItem(lugar);
		
		for (Lugar playa : lista) {
			adapterCiudad.addItem(playa);
		}
	}
	
	/**
	 * Shows the flat list and hides the grouped one; the Ciudades branch of onTabSelected does the
	 * reverse.
	 */
	private void mostrarListaPlayas(){
		layoutPlayas.setVisibility(View.VISIBLE);
		layoutCiudades.setVisibility(View.GONE);
	}
	
	/**
	 * Obtiene el listado de lugares de una ciudad.
	 * @param ciudad	El nombre de la ciudad.
	 * @return Devuelve un listado de playas de una ciudad determinada.
	 */
	public List<Lugar> getListByCity(String ciudad){
		// Linear scan of every loaded beach with an exact, case-sensitive name match, keeping
		// server order; a city with no beaches yields an empty list and later only its header row.
		List<Lugar> listaPlayasCiudad = new ArrayList<Lugar>();
		
		for (Lugar lugar : listaCiudades) {
			if (lugar.getNombreCiudad().equals(ciudad)) {
				listaPlayasCiudad.add(lugar);
			}
		}
		return listaPlayasCiudad;
	}
	
	/**
	 * Generar los tabs del menu.
	 * @param nombreTabs	Los nombre de los tabs. Ciudad y orden.
	 */
	public void generateTabs(String nombreTabs[]){
		// Every tab reports to this activity, so all tab events reach onTabSelected and the two
		// empty handlers below.
		for (String nombre : nombreTabs) {
			Tab newTab = getSupportActionBar().newTab();
			newTab.setText(nombre);
			newTab.setTabListener(this);
			getSupportActionBar().addTab(newTab);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // The home icon closes this screen, returning to the previous activity on the back stack;
        // the item is still passed to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
	
		// Tabs are told apart by their text, which has to match the names given to generateTabs.
		if (tab != null && tab.getText().equals("Ciudades")) {
			
			layoutPlayas.setVisibility(View.GONE);
			layoutCiudades.setVisibility(View.VISIBLE);
			
			// The list is built from whatever listaCiudades and ciudadesList hold right now, so
			// selecting the tab before the task finishes shows fewer rows or none.
			ListView listaPlayas = new ListView(this);
			listaPlayas.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			listaPlayas.setDivider(null);
			listaPlayas.setDividerHeight(0);
			// Capacity is one header per city plus one row per beach, e.g. 4 cities and 15 beaches
			// give 19.
			adapterCiudad = new ListAdapterCiudad(listaCiudades.size() + ciudadesList.size(), this);
			
			for (String nombreCiudad : ciudadesList) {
				generarElementoCiudad(nombreCiudad, getListByCity(nombreCiudad));
			}
			
			listaPlayas.setAdapter(adapterCiudad);
			layoutCiudades.addView(listaPlayas);
		}
		else if (tab != null && tab.getText().equals("Orden")) {
			// Reattaches the adapter built by the task; until the load completes it can still be
			// null.
			listaAllLugares.setAdapter(adapter);
			mostrarListaPlayas();
		}
	}
	
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {}
	
	/**
	 * Tarea asincrona para cargar todos los lugares de la aplicación.
	 *
	 */
	class LoadAllProducts extends AsyncTask<String, String, String> {
		JSONObject jsonObject = new JSONObject();
		
		/**
		 * Se muestra el mensaje de carga antes de comenzar.
		 */
        @Override
        protected void onPreExecute() {
        	
            super.onPreExecute();
            
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            pDialog = new ProgressDialog(ListaLugaresActivity.this);
            pDialog.setMessage("Cargando el listado de playas. Por favor espere...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            

        }
        @Override
		protected String doInBackground(String... args) {
			// Result flag read by onPostExecute: 0 means success, 1 means a JSON or runtime
			// exception was caught.
			String error = "0";

			// The load runs only while no adapter exists; otherwise the task returns 0
			// immediately.
			if (adapter == null) {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					params.add(new BasicNameValuePair("idUsuario", args[0]));
					
					JSONObject json = jParser.makeHttpRequest("//beaches.example/app/functions/get_all_playas.php",
							"GET", params);
					
					Log.d("Todas las playas: ", json.toString());
					

					// A reply whose success is not 1 builds no adapter but leaves the flag at 0.
					if (json.getInt("success") == 1) {
						playas = json.getJSONArray("playas");
						adapter = new ListAdapter(playas.length(),getApplicationContext());
						
						for (int i = 0; i < playas.length(); i++) {
							JSONObject c = playas.getJSONObject(i);
							Lugar lugar = getLugarFromJson(c);
							adapter.addItem(lugar);
							// Each beach also goes into listaCiudades, which getListByCity filters
							// for the grouped tab.
							listaCiudades.add(lugar);
						}
					}
					
					/* Crear una lista en el listado de lugares que se registraron. */
					if (ciudadesList.isEmpty()) {
						
						// Runs even when the beach reply lacked success 1, but an exception in the
						// beach step jumps past it to the catch blocks.
						List<NameValuePair> paramsCity = new ArrayList<NameValuePair>();
						
						json = jParser.makeHttpRequest("//beaches.example/app/functions/get_all_ciudades.php",
								"GET", paramsCity);
						
						Log.d("All Cities: ", json.toString());
						
						if (json.getInt("success") == 1) {
							ciudades = json.getJSONArray("ciudades");
							
							for (int i = 0; i < ciudades.length() ; i++) {
								JSONObject c = ciudades.getJSONObject(i);
								String nameCity = c.getString("nombre_ciudad");
								ciudadesList.add(nameCity);
							}
							
							// The same names are also exposed through the inherited
							// ciudadesAdapter, using spinner_item rows.
							ciudadesAdapter = new ArrayAdapter<String>(getApplicationContext(),
									R.layout.spinner_item, ciudadesList);
						}
					}
					/* Fin */

				} catch (JSONException e) {
					e.printStackTrace();
					error = "1";
				} catch (RuntimeException ee) {
					ee.printStackTrace();
					error = "1";
				}
			}
			return error;
		}


        @Override
		protected void onPostExecute(final String error) {
			// onPostExecute runs on the UI thread, so the dialog closes before the list or the
			// error toast appears.
			pDialog.dismiss();
			
			runOnUiThread(new Runnable() {
				public void run() {
					// Flag 0 attaches the adapter to the flat list; any other value shows the
					// connection error toast.
					if (error.equals("0"))
						listaAllLugares.setAdapter(adapter);

					else {
						Toast.makeText(getApplicationContext(),
								R.string.error_conexion, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * These lifecycle overrides only delegate to the base class.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
