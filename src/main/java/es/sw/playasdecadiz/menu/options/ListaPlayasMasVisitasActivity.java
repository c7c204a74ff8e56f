package es.sw.playasdecadiz.menu.options;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.BaseListadosActivity;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaPlayasMasVisitasActivity extends BaseListadosActivity {	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView to take effect. Only
		// versions below Ice Cream Sandwich switch to the Sherlock theme.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    		setTheme(R.style.Theme_Sherlock);
    	}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado_lugar);
        
        //Lista con todos los objetos Lugar
    	listaAllLugares = (ListView) findViewById(R.id.list_lugares);		
    	
    	actionBar = getSupportActionBar();
				
		actionBar.setTitle(R.string.eti_mas_visitas);
		
		// DISPLAY_HOME_AS_UP makes the home icon send android.R.id.home, which
		// onOptionsItemSelected handles by finishing.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        
		//Cambiar el logo de la ActionBar
		getSupportActionBar().setIcon(R.drawable.ic_home);
		
		//Obtengo el id que hay en las preferencias
		String idUsuario = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(), "MisPreferencias", "id_user", "0");								
				
		//Ahora utilizamos el AsyncTask para poder cargar todas las playas en background 		
		new LoadAllPlayas().execute(idUsuario);
			
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {				
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Do not launch the normal parent activity because we don't want
	            // to pass it an Intent and restart it.
	            // Instead, just finish the current activity, which will pop
	            // it back to the previous one in the stack.
	            finish();	          
	            break;
        }
        
        // Home still falls through to the base class, whose result is returned for every item.
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Loads the list for the user id passed as args[0]. It returns "1" on failure, and
	 * onPostExecute shows the adapter for any other value.
	 */
	class LoadAllPlayas extends AsyncTask<String, String, String> {		
			  				
		/**
		* Before starting background thread Show Progress Dialog
		* */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListaPlayasMasVisitasActivity.this);
			pDialog.setMessage("Cargando el listado de playas. Por favor espere...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		/**
		* getting all beaches from url
		* */
		@Override
		protected String doInBackground(String... args) {
	
			String estado="0";
			
			//Comprobar si ya tenemos los datos almacenados en el adapter.
			
			if(null!=adapter){
				return null;
			}
			
			JSONObject json = new JSONObject();
		
			try {
					// Building Parameters
				  	List<NameValuePair> params = new ArrayList<NameValuePair>();
				  	
				  	//Obtengo el id que tiene el usuario logueado.
				  	String idUsuario = args[0];
				  	params.add(new BasicNameValuePair("idUsuario", idUsuario));
				  	
					// getting JSON string from URL
					json = jParser.makeHttpRequest("//beaches.example/app/functions/get_playas_mas_visitas.php", "GET", params);
					
					// Check your log cat for JSON reponse
					Log.d("Todas las playas: ", json.toString());
					
					// Checking for SUCCESS TAG
					int success = json.getInt("success");
					
					// A success other than 1 does not count as an error: estado stays "0", adapter
					// stays null, and the list is emptied without a toast.
					if (success == 1) {
						// beaches found
						
						playas = json.getJSONArray("playas");
						
						// The adapter is created only here, sized from the array and filled in the
						// server's order. An empty array gives an empty list.
						adapter = new ListAdapter(playas.length(),getApplicationContext());
						
						// looping through all beaches
						for (int i = 0; i < playas.length(); i++) {
							JSONObject c = playas.getJSONObject(i);
							
							Lugar lugar = getLugarFromJson(c);
							
							adapter.addItem(lugar);
						}
						
					} 
										
			} catch (JSONException e) {
				e.printStackTrace();
				estado="1";
			} catch(RuntimeException e){
				// Runtime failures in the request or the parsing are reported as "1", the same as
				// JSON errors, so the user gets the connection toast instead of a crash.
				e.printStackTrace();
				estado="1";
			}
				
			return estado;
		}
		
		/**
		* After completing background task Dismiss the progress dialog
		* ***/
		@Override
		protected void onPostExecute(String estado) {
			// dismiss the dialog after getting all beaches
			pDialog.dismiss();
			
			if(!estado.equals("1")){
				listaAllLugares.setAdapter(adapter);
			}
			else{				
				Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
			}			
			
		}		
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}  

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
