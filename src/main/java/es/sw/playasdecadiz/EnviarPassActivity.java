/*
 * Asks the server for a user's data using the email typed into a simple form. Pressing the button
 * checks that the field is not empty and then runs the EnviarPass task. That task shows a blocking
 * progress dialog, sends a GET request with the email and gathers the pass value of each returned
 * user object. The background step writes the shared success field that onPostExecute reads, and
 * any result other than 1 shows an error toast and closes the screen.
 */
package es.sw.playasdecadiz;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnviarPassActivity extends SherlockActivity {
	private ProgressDialog  pDialog;
	JSONParser 				                jsonParser    = new JSONParser();
	private EditText 	 				    email;
	private Button									    enviar;
	// datos del usuario Json
	JSONArray usuario = null;
	// nodos json
	private static final String 			 TAG_SUCCESS = "success";
	private static final String 			 TAG_USER = "usuario";
	private static final String 			 TAG_PASS = "pass";
	/**
	 * Written by doInBackground on a worker thread and read by onPostExecute afterwards; 1 means
	 * the server reported success.
	 */
	private int										success;	

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	
	  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      	setTheme(R.style.Theme_Sherlock);}
      super.onCreate(savedInstanceState);
      setContentView(R.layout.splash_recordar_pass);
      email = (EditText) findViewById(R.id.edit_email_login);
      //
      enviar = (Button) findViewById(R.id.boton_login);
      //-------------------------------------------------------
      // Configuración de la parte superior del activity
      //-------------------------------------------------------
      ActionBar actionBar = getSupportActionBar();
      actionBar.setTitle(R.string.login_acceso);
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
       
      actionBar.setIcon(R.drawable.ic_home);
      //
      //-------------------------------------------------------
      // Configuración de los botones
      //-------------------------------------------------------
    		//enviar
	       	enviar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// comprobar campos vacios
					if(comprobarInfo()){
							// A new task instance is needed for each click, since an AsyncTask can
							// be executed only once.
							new EnviarPass().execute();
					}
					else{
						Toast.makeText(getApplicationContext(), "Rellene todos los datos", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
  }
  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Al hacer clic en el botón home del action bar, se realiza la acción correspondiente
		if (item.getItemId() == android.R.id.home) {
			 finish();
		}
		return super.onOptionsItemSelected(item);
	}  

	/**
	 * Only the email field is required, and whitespace counts as content, so a single space passes
	 * this check.
	 */
	private boolean comprobarInfo(){
		  return !isEmpty(email.getText().toString()); 
	}
	
	private boolean isEmpty(String cadena){
		return cadena.equals("")||cadena.equals(null);
	}
	
	/**
	 * The result is the list of pass strings, which stays empty unless the server reports success.
	 */
	class EnviarPass extends AsyncTask<String, String, ArrayList<String>> {			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EnviarPassActivity.this);
			pDialog.setMessage("Accediendo a cuenta. Por favor espere...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		protected ArrayList<String>  doInBackground(String... args) {
			ArrayList<String> listaUsuario = new ArrayList<String>();			
			success = 0; // sin una respuesta valida se muestra el error, no el resultado anterior
			try {
				// construir parámetros
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", email.getText().toString()));
				// acceder via http con una petición GET
				JSONObject json = jsonParser.makeHttpRequest( "//beachapp.example/app/functions/get_info_usuario.php", "GET", params);
				Log.d("Registra usuarios", "Respuesta recibida");
				// checa el tag success - OK
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// datos del usuario
					usuario = json.getJSONArray(TAG_USER);
					// Each entry adds one string, so for a reply with two users the list holds
					// their two pass values in array order.
					for (int i = 0; i < usuario.length(); i++) {						
						JSONObject c = usuario.getJSONObject(i);
						String id_pass = c.getString(TAG_PASS);	
						// añadir item en el listado
						listaUsuario.add(id_pass);	
					}
				}
			} catch (JSONException e) {
				// manejador de error
			} catch (RuntimeException e) {
			}
			return listaUsuario;
		}

		/**
		 * On success the screen stays open with no further change; on any other value the toast is
		 * shown and finish closes the screen.
		 */
		protected void onPostExecute(ArrayList<String> result) {
			// cerrar dialogo
			pDialog.dismiss();
			// Actualizar el UI en el hilo con los resultados.
					if(success != 1){
						Toast.makeText(getApplicationContext(), "Hubo un error. Int\ufffdntelo m\ufffds tarde", Toast.LENGTH_SHORT).show();
						finish();
	 				}
			}
	}	
}
