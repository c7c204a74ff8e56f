/*
 * Lists the beaches for disabled users for the stored user. onCreate reads the saved user id; when
 * it is the default 0, it shows a toast and hands LoginFacebookActivity to the inherited
 * navegarAlFrenteActivity, and otherwise it starts LoadAllPlayas. The task fills the inherited
 * adapter from the reply's playas array on a background thread. Its onPostExecute then attaches
 * that adapter to the list or shows a connection error.
 */
package es.sw.playasdecadiz;

import android.app.ProgressDialog;
import android.content.Intent;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ListaMinusvalidosActivity extends BaseListadosActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Below Android 4.0 the Sherlock theme is set before super.onCreate and setContentView so
		// that it applies to the inflated views.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme (R.style.Theme_Sherlock);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listado_minus);
	    	    
	    listaAllLugares = (ListView) findViewById(R.id.list_minus);
	    
	    ActionBar ab = getSupportActionBar();
	    ab.setTitle(getResources().getString(R.string.nav_listado));
	    ab.setSubtitle(getResources().getString(R.string.eti_minus));
	    ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
	    
	    getSupportActionBar().setIcon(R.drawable.ic_home);
	    
	    // Obtenemos el id del usuario y comprobamos si es correcto
	    String idUsuario = PreferenciasUtils.getStringAtributePreferences(
										getApplicationContext(), 
										"MisPreferencias", 
										"id_user", 
										"0");
	    // 0 is the fallback used when no id is saved, so it is treated as not logged in and no
	    // request is made.
	    if (!idUsuario.equals("0")){
			// Realizando la tarea asincrona
			new LoadAllPlayas().execute(idUsuario);
		}else{
			CharSequence text = getResources().getString(R.string.login_id_erroneo);
			int duration = Toast.LENGTH_LONG;
			Toast.makeText(getApplicationContext(), text, duration).show();
			navegarAlFrenteActivity(LoginFacebookActivity.class, null);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon finishes the activity, returning to whatever started it; the item still
        // goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Tarea asincrona en background que carga todas las playas para minusválidos.
	 *
	 */
	class LoadAllPlayas extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The non-cancellable dialog stays until onPostExecute dismisses it.
			pDialog = new ProgressDialog(ListaMinusvalidosActivity.this);
			pDialog.setMessage("Cargando el listado de playas. Por favor espere...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			
			
		}

		protected String doInBackground(String... args) {
			String error = "0";
			
			// The list is built only once per activity; an existing adapter skips the request and
			// reports success.
			if (adapter != null) {
				return error;
			}

			// The request and its log line sit outside the try, so only failures while reading the
			// reply below set the flag to 1.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// Obtenemos el idUsuario del usuario para saber sus preferencias
			params.add(new BasicNameValuePair("idUsuario", args[0]));

			// Realizar conexion
			JSONObject json = jParser.makeHttpRequest("//beaches.example/app/functions/get_playas_minus.php",
					"GET", params);
			Log.d("All Products: ", json.toString());
		
			try {
				// Comprobamos si el JSON obtenido tiene los resultados
				if (json.getInt("success") == 1) {
					playas = json.getJSONArray("playas");
					// Sized to the number of beaches in the reply before the rows are added.
					adapter = new ListAdapter(playas.length(),
												getApplicationContext());
					for (int i = 0; i < playas.length(); i++) {
						JSONObject c = playas.getJSONObject(i);
						Lugar lugar = getLugarFromJson(c);

						adapter.addItem(lugar);
					}
				}else{
					// Si no tiene resultados, navegamos hacia atras
					Intent i = new Intent(getApplicationContext(), MostrarLugarActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			} catch (JSONException e) {
				// Either exception sets the flag to 1; onPostExecute then shows the connection
				// error toast in place of the list.
				error = "1";
			} catch (RuntimeException ee) {
				error = "1";
			}
			return error;
		}

		@Override
		protected void onPostExecute(final String error) {
			// Runs on the UI thread; the dialog is closed first, then flag 0 attaches the adapter
			// and any other value shows the error toast.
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
}
