package es.sw.playasdecadiz;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;

import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SherlockActivity {
	// Progress Dialog
	private ProgressDialog pDialog;

	// Instancia de JSONParser para realizar conexion con WebService
	JSONParser jsonParser = new JSONParser();

	// Instancias de la clase EditText
	private EditText email;
	private EditText pass;

	// Instancia de la clase Button
	private Button acceder;

	private TextView enviarPass;

	private int success; // Representa el error que se haya producido en caso de existir

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_USER = "usuario";
	private static final String TAG_ID_USER = "id_usuario";
	private static final String TAG_NAME_USER = "nombre_usuario";
	private static final String TAG_LASTNAME_USER = "apellidos";

	// jSON Array
	JSONArray usuario = null;

	TextView mDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(R.style.Theme_Sherlock);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_login);

		// Instanciamos EditText
		email = (EditText) findViewById(R.id.edit_email_login);
		pass = (EditText) findViewById(R.id.edit_pass_login);

		// Instanciamos Button
		acceder = (Button) findViewById(R.id.boton_login);

		// Instanciamos TextView
		enviarPass = (TextView) findViewById(R.id.texto_olvido_pass);

		final com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.login_acceso);
		actionBar.setDisplayOptions(com.actionbarsherlock.app.ActionBar.DISPLAY_SHOW_HOME | com.actionbarsherlock.app.ActionBar.DISPLAY_HOME_AS_UP | com.actionbarsherlock.app.ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setIcon(R.drawable.ic_home);

		acceder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (comprobarInfo()) {
					if (comprobarLongPass()) {
						registrarEnGCM();
					} else {
						Toast.makeText(getApplicationContext(), "La contraseña debe contener entre 6 y 16 caracteres", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Rellene todos los datos", Toast.LENGTH_SHORT).show();
				}

			}
		});

		enviarPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), EnviarPassActivity.class);
				startActivity(intent);
			}

		});

	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Comprueba si se ha introducido algun dato siendo obligatorios.
	 * 
	 * @return true si el email y la contraseña estan rellenos, false en caso contrario.
	 */
	private boolean comprobarInfo() {
		if (!this.isEmpty(email.getText().toString()) && !this.isEmpty(pass.getText().toString())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Comprobamos la longitud de la contraseña. Mínimo 6 caract. max. 16 max.
	 * 
	 * @return true en caso de cumplir el número de caracteres, false en caso contrario.
	 */
	private boolean comprobarLongPass() {
		if (pass.getText().length() >= 6 && pass.getText().length() <= 16) {
			return true;
		}
		return false;
	}

	/**
	 * Indica si la cadena esta vacia.
	 * 
	 * @param campo cadena a comprobar
	 * @return true si la cadena esta vacia, false en caso contrario.
	 */
	private boolean isEmpty(String campo) {
		if (campo.equals("") || campo.equals(null)) {
			return true;
		} else {
			return false;
		}
	}

	public void registrarEnGCM() {
		final String regId = GCMRegistrar.getRegistrationId(this);

		if (regId.equals("")) {
			// Register with GCM
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		} else {
			String usuario = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "user", "no_session");
			String apellidos = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "apellido", "no_session");
			String email = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "email", "no_session");
			String pass = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "pass", "no_session");
			String origen = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "origen", "no_session");
			String[] datos = { usuario, apellidos, email, pass, origen, regId };

			new LoginUsuario().execute(datos);
			return; // la pantalla siguiente se abre con el resultado del acceso (onPostExecute)

		}

		Intent intent = new Intent(getApplicationContext(), LoginFacebookActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/*** Background Async ***/
	class LoginUsuario extends AsyncTask<String, String, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Progress Dialog
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Accediendo a cuenta...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected ArrayList<String> doInBackground(String... args) {

			// Building parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Lista con los datos del usuario devueltos por el servidor
			ArrayList<String> listaUsuario = new ArrayList<String>();
			success = 0; // sin una respuesta valida se muestra el error, no el resultado anterior
			try {

				// Creamos un array de tipo NameValuePair y le añadimos los campos
				// necesarios
				params.add(new BasicNameValuePair("email", email.getText().toString()));
				params.add(new BasicNameValuePair("pass", pass.getText().toString()));
				params.add(new BasicNameValuePair("regID", args[5]));

				// getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest("//beaches-app.example/app/functions/login_usuario_new.php", "POST", params);

				Log.d("Registra usuarios", json.toString());
				// Obtenemos el resultado de la comprobación
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					usuario = json.getJSONArray(TAG_USER);

					// Recorremos el Array JSON
					for (int i = 0; i < usuario.length(); i++) {
						JSONObject c = usuario.getJSONObject(i);

						// Conseguimos la información
						String id_user = c.getString(TAG_ID_USER);
						String name = c.getString(TAG_NAME_USER);
						String lastname = c.getString(TAG_LASTNAME_USER);

						// Añadimos los datos al arraylist
						listaUsuario.add(id_user);
						listaUsuario.add(name);
						listaUsuario.add(lastname);
					}
					return listaUsuario;
				}
			} catch (JSONException e) {
			} catch (RuntimeException j) {

			}
			return listaUsuario;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * */
		@Override
		protected void onPostExecute(ArrayList<String> listaUsuario) {
			pDialog.dismiss();
			if (success == 1) {

				// Añadimos todas las preferencias del usuario una vez logueado
				if (!listaUsuario.isEmpty()) {
					PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "id_user", listaUsuario.get(0));
					PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "user", listaUsuario.get(1));
					PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "apellido", listaUsuario.get(2));
					PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "email", email.getText().toString());
					PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "origen", "app");
				}

				Toast.makeText(getApplicationContext(), "Se ha registrado correctamente!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getApplicationContext(), LoginFacebookActivity.class);
				startActivity(intent);
			} else if (success == 2) {
				Toast.makeText(getApplicationContext(), "El usuario introducido no existe", Toast.LENGTH_SHORT).show();
			} else if (success == 3) {
				Toast.makeText(getApplicationContext(), "La contrase\ufffda no es correcta", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Hubo un error. Int\ufffdntelo m\ufffds tarde", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

}
