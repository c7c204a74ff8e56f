/*
 * Shows the logged-in user's favourite beaches. onCreate checks the saved user id; if it is the
 * default 0, it shows a toast and passes LoginFacebookActivity to the inherited
 * navegarAlFrenteActivity. Otherwise LoadAllProducts sends the id to the server on a background
 * thread, turns each entry of the playas array into a Lugar through getLugarFromJson, and adds it
 * to the inherited adapter. Its onPostExecute attaches that adapter to the list, or shows a
 * connection error when the result flag is 1.
 */
package es.sw.playasdecadiz;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.comun.BaseListadosActivity;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaPlayasFavoritasActivity extends BaseListadosActivity {
	
	/**
	 * Declared here, this field hides the inherited field of the same name, so the task stores the
	 * reply's array in this one.
	 */
	JSONArray playas = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Below Android 4.0 the Sherlock theme has to be set before super.onCreate and
		// setContentView for it to style the views.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme (R.style.Theme_Sherlock);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listado_lugar);
	    
	    listaAllLugares = (ListView) findViewById(R.id.list_lugares);
	    
	    actionBar = getSupportActionBar();
	    // The title is a literal string here, not a string resource.
	    actionBar.setTitle("Mis playas favoritas");
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
	    getSupportActionBar().setIcon(R.drawable.ic_home);

	    // Obtenemos el idUsuario del usuario para saber sus preferencias
	    String idUsuario = PreferenciasUtils.getStringAtributePreferences(
												getApplicationContext(), 
												"MisPreferencias", 
												"id_user", 
												"0");
	    
	    // 0 is the fallback returned when no id is saved, so it is read as not logged in and the
	    // login screen is shown instead of loading.
	    if (!idUsuario.equals("0")){
	    	// Cargar todas las playas en un hilo de segundo plano
			new LoadAllProducts().execute(idUsuario);
		}else{
			CharSequence text = getResources().getString(R.string.login_id_erroneo);
			int duration = Toast.LENGTH_LONG;
			Toast.makeText(getApplicationContext(), text, duration).show();
			navegarAlFrenteActivity(LoginFacebookActivity.class, null);
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon finishes this activity, returning to the previous one; the item still goes
        // to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


	/**
	 * Tarea en background que carga todos las playas favoritas de un usuario.
	 *
	 */
	class LoadAllProducts extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancellable, so the dialog blocks the screen until onPostExecute dismisses it.
			pDialog = new ProgressDialog(ListaPlayasFavoritasActivity.this);
			pDialog.setMessage("Cargando el listado de playas. Por favor espere...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String error = "0";
	
			// An existing adapter means the list was already built, so the request is skipped and
			// the flag stays 0.
			if (adapter != null) {
				return error;
			}
	
			// The request sits inside the try, so a runtime failure while connecting also becomes
			// flag 1.
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// Obtenemos el idUsuario del usuario para saber sus preferencias
				params.add(new BasicNameValuePair("idUsuario", args[0]));
				
				// Realizar conexion
				JSONObject json = jParser.makeHttpRequest("//beaches.example/app/functions/get_playas_favoritas.php",
						"GET", params);
				Log.d("All Products: ", json.toString());
			
				// Comprobamos si el JSON obtenido tiene los resultados
				if (json.getInt("success") == 1) {
					playas = json.getJSONArray("playas");
					// Sized to the reply's beach count; rows are then added in server order.
					adapter = new ListAdapter(playas.length(),
												getApplicationContext());
					for (int i = 0; i < playas.length(); i++) {
						JSONObject c = playas.getJSONObject(i);
						
						Lugar lugar = getLugarFromJson(c);
						adapter.addItem(lugar);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				error = "1";
			} catch (RuntimeException ee) {
				ee.printStackTrace();
				error = "1";
			}
			return error;
		}
	
		@Override
		protected void onPostExecute(final String error) {
			// Runs on the UI thread; the dialog closes first, then flag 0 attaches the adapter and
			// anything else shows the error toast.
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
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
