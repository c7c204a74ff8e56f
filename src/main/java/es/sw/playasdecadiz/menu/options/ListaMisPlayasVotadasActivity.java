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
import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaMisPlayasVotadasActivity extends BaseListadosActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate so the Sherlock theme applies on platforms below API 14.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(R.style.Theme_Sherlock);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listado_lugar);
		
		listaAllLugares = (ListView) findViewById(R.id.list_lugares);
		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.eti_mis_votos);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setIcon(R.drawable.ic_home);
		
		// "0" is sent as the user id when none is stored.
		String idUsuario = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(), "MisPreferencias", "id_user", "0");
	
		new LoadAllPlayas().execute(idUsuario);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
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
	
	
	class LoadAllPlayas extends AsyncTask<String, String, String> {
		//Metodo que se ejecuta antes de la descarga mostrando la progressdialog
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListaMisPlayasVotadasActivity.this);
			pDialog.setMessage("Cargando el listado de playas. Por favor espere...");
			pDialog.setIndeterminate(false);
			// Not cancelable: the dialog stays up until onPostExecute dismisses it, on success and
			// on failure alike.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		//Metodo que se ejecuta en background 
		@Override
		protected String doInBackground(String... args) {
			
			//Utilizamos una constante de exito para ver si el proceso se ejecuta 
			String error = "0";

			// Downloads only while adapter is null; otherwise no request is made, "0" is returned
			// and the existing adapter is set on the list again.
			if (adapter ==null){
				
				JSONObject json = new JSONObject();
				try {
					
					// Obtenemos las playas
					// parametros que se le pasan a la url 
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("idUsuario", args[0]));
	
					// Obtenemos los lugares de la url 
					json = jParser.makeHttpRequest(CommonUtilities.url_mis_playas_votadas, "GET", params);
	
					// Check your log cat for JSON reponse
					Log.d("Todas las playas: ", json.toString());
					
					// Checking for SUCCESS TAG
					int success = json.getInt("success");
	
					// Any other success value leaves adapter null and still returns "0", so the
					// list gets a null adapter and no toast.
					if (success == 1) {
						// lugares found
						// Getting Array of Lugares
						playas = json.getJSONArray("playas");
						// Built and filled here, attached only in onPostExecute.
						adapter = new ListAdapter(playas.length(),getApplicationContext());
						
						
						// looping through All lugares
						for (int i = 0; i < playas.length(); i++) {
							JSONObject c = playas.getJSONObject(i);
							
							// Guardamos cada json item en variable
							Lugar lugar = getLugarFromJson(c);
							adapter.addItem(lugar);
						
						}
	
					} 
	
				} catch (JSONException e) {
					e.printStackTrace();
					// "1" makes onPostExecute show the connection error toast instead of setting
					// the adapter.
					error = "1";
	
				} catch (RuntimeException ex){
					ex.printStackTrace();
					error = "1";
				}
			}
			
			return error;
		}

		/**
		 * This already runs on the UI thread, so runOnUiThread executes the Runnable immediately,
		 * after the dialog is dismissed.
		 */
		@Override
		protected void onPostExecute(final String error) {
			// dismiss the dialog
			pDialog.dismiss();
			// updating UI from Background Thread
			 runOnUiThread(new Runnable() {
				public void run() {
					
					if (error.equals("0")){
						// updating listview
						listaAllLugares.setAdapter(adapter);
					}
					else {
						Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
						
					}
				}
			});

		}

	}
}
