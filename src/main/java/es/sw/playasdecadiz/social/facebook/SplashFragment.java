/*
 * Shows the login screen and runs the login request. The "entrar" button first checks that both
 * fields are filled and that the password is 6 to 16 characters long. It then stores the email and
 * a SHA-256 hex digest of the password under "MisPreferencias" and starts LoginUsuario. That task
 * posts the form data in the background and leaves the server's code in the shared field success,
 * together with a list of user fields. onPostExecute acts on that code: 1 saves the user and opens
 * LoginFacebookActivity, 2 and 3 show specific errors, and anything else shows a generic one.
 */
package es.sw.playasdecadiz.social.facebook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.sw.playasdecadiz.EnviarPassActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.RegistrarActivity;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends Fragment {

	private EditText email;
	private EditText pass;
	private TextView enviarPass;
	private Button creaCuenta;
	private Button entra;
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; the field is how the two callbacks
	 * share the same dialog.
	 */
	private ProgressDialog pDialog;
	
	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	// array for JSON response
	JSONArray usuario = null;
	// json success tag
	private int success;

	// tags JSON response
	private static final String TAG_SUCCESS = "success";
	/**
	 * Keys read from each object of the "usuario" array; each object adds three strings to the
	 * result list, in the order id, name, surname.
	 */
	private static final String TAG_USER = "usuario";
	private static final String TAG_ID_USER = "id_usuario";
	private static final String TAG_NAME_USER = "nombre_usuario";
	private static final String TAG_LASTNAME_USER = "apellidos";

	TextView mDisplay;

	public SplashFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// If inflation throws, the exception is swallowed and the method returns this null, so the
		// fragment gets no view.
		View vista = null;

		try {
			vista = inflater.inflate(R.layout.splash, container, false);
		} catch (Exception e) {

		}

		return vista;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Lookups go through the hosting activity, which by this callback already contains the
		// view inflated in onCreateView.
		email = (EditText) getActivity().findViewById(R.id.edit_email_login);
		pass = (EditText) getActivity().findViewById(R.id.edit_pass_login);
		enviarPass = (TextView) getActivity().findViewById(
				R.id.texto_olvido_pass);
		creaCuenta = (Button) getActivity().findViewById(R.id.boton_crear_cuenta);
		entra = (Button) getActivity().findViewById(R.id.boton_entrar);
		enviarPass = (TextView) getActivity().findViewById(
				R.id.texto_olvido_pass);
	


		creaCuenta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						RegistrarActivity.class);
				startActivity(intent);
			}
		});
		
		// Llamada a la nueva activity de login mediante el boton entrar tras introducir email y pass
		entra.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The empty check runs before the length check; each failure shows its own toast
				// and no request is sent.
				if (comprobarInfo()) {
					if (comprobarLongPass()) {
						PreferenciasUtils.saveStringAtribute(getActivity(), "MisPreferencias", "email", email.getText().toString());
						// resumen turns the password into 64 hex characters before it is stored;
						// the request in doInBackground reads the field text itself.
						PreferenciasUtils.saveStringAtribute(getActivity(), "MisPreferencias", "pass", resumen(pass.getText().toString()));	
						// A new task object is needed on every click because an AsyncTask instance
						// can be executed only once.
						new LoginUsuario().execute();
					} else {
						Toast.makeText(
								getActivity().getApplicationContext(),
								getString(R.string.mens_error_password),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							getActivity().getApplicationContext(),
							getString(R.string.mens_error_todos_campos),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
				
		// Llamada a la nueva activity para enviar contraseña mediante el boton enviar contraseña
		enviarPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						EnviarPassActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Only forwards to the superclass; no request code is handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		
	}

	////////////// Si los datos no estan en blanco ///////////////////
	private boolean comprobarInfo() {
		boolean ok = false;
		if (!isEmpty(email.getText().toString()) && !isEmpty(pass.getText().toString())) {
			ok = true;
		}
		return ok;
	}
	/////////////// Comprobamos password //////////////////////////
	private boolean comprobarLongPass() {
		boolean ok = false;
		// Inclusive bounds on the character count: 6 or 16 characters pass, while 5 or 17 fail.
		if (pass.getText().length() >= 6 && pass.getText().length() <= 16) {
			ok = true;
		}
		return ok;
	}
	///////////// Comprobamos si el campo esta vacio //////////
		private boolean isEmpty(String campo) {
			boolean ok = false;
			if (campo.equals("") || campo.equals(null))
				ok = true;
			return ok;
		}
	///////////// Resumen SHA-256 de la contraseña, para no guardarla en claro //////////
		private static String resumen(String campo) {
			StringBuilder sb = new StringBuilder();
			try {
				// SHA-256 yields 32 bytes, and %02x writes each as two lowercase hex digits,
				// giving 64 characters; for example, byte 0x0a becomes "0a", not "a". If the
				// algorithm is unavailable, the exception is swallowed and the builder's current
				// contents are returned.
				for (byte b : MessageDigest.getInstance("SHA-256").digest(campo.getBytes(StandardCharsets.UTF_8)))
					sb.append(String.format("%02x", b));
			} catch (NoSuchAlgorithmException e) {
			}
			return sb.toString();
		}
		
	///////////////////////////////////// Cargar en POST LOGIN y TOKEN ///////////////////////
		
		class LoginUsuario extends AsyncTask<String, String, ArrayList<String>> {

			/**
			 * Before starting background thread Show Progress Dialog
			 * */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is not cancelable, so it blocks the screen until onPostExecute
				// dismisses it.
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Accediendo a cuenta...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			/**
			 * Logging the user in
			 * */
			protected ArrayList<String> doInBackground(String... args) {
				
				ArrayList<String> listaUsuario = new ArrayList<String>();
				success = 0; // sin una respuesta valida se muestra el error, no el resultado anterior
				try {

					// Building Parameters
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email", email.getText()
							.toString()));
					params.add(new BasicNameValuePair("pass", pass.getText()
							.toString()));
					// The push registration id is read from "id_push" and defaults to "0" when
					// none has been saved.
					params.add(new BasicNameValuePair("regID", PreferenciasUtils.getStringAtributePreferences(getActivity(), "MisPreferencias", "id_push", "0")));

					JSONObject json = jsonParser.makeHttpRequest("//beach-app.example/app/functions/login_usuario_new.php",
							"POST", params);

					Log.d("Registra usuarios", json.toString());

					// json success element
					success = json.getInt(TAG_SUCCESS);
					// Only code 1 makes the method read the user array; any other code returns the
					// empty list.
					if (success == 1) {

						// Nos traemos la informacion del usuario para guardar sus datos
						usuario = json.getJSONArray(TAG_USER);

						// Each row's three adds come after its three reads, so the list always
						// holds a multiple of three entries, even if a later row fails to parse.
						for (int i = 0; i < usuario.length(); i++) {
							JSONObject c = usuario.getJSONObject(i);

							String id_user = c.getString(TAG_ID_USER);
							String name = c.getString(TAG_NAME_USER);
							String lastname = c.getString(TAG_LASTNAME_USER);

							listaUsuario.add(id_user);
							listaUsuario.add(name);
							listaUsuario.add(lastname);
						}

						return listaUsuario;
					} 

				} catch (JSONException e) {
				} catch (RuntimeException e) {
				}
				// Parse and runtime errors are swallowed. If they happen before getInt, success
				// stays 0 and the generic error is shown; if they happen after a code of 1, the
				// list may still be empty.
				return listaUsuario;
			}

			/**
			 * After completing background task Dismiss the progress dialog **
			 * */
			@Override
			protected void onPostExecute(ArrayList<String> listaUsuario) {
				// dismiss the dialog once done
				pDialog.dismiss();
				// checking for success taggs
				if (success == 1) {

					// Guardamos el ID USUARIO, USER y APELLIDO
					if (!listaUsuario.isEmpty()) {
						PreferenciasUtils.saveStringAtribute(getActivity(), "MisPreferencias", "id_user", listaUsuario.get(0));
						PreferenciasUtils.saveStringAtribute(getActivity(), "MisPreferencias", "user", listaUsuario.get(1));
						PreferenciasUtils.saveStringAtribute(getActivity(), "MisPreferencias", "apellido", listaUsuario.get(2));

						// Guardamos el resto de datos tambien
						PreferenciasUtils.saveStringAtribute(getActivity(), "MisPreferencias", "email", email.getText().toString());
						PreferenciasUtils.saveStringAtribute(getActivity(), "MisPreferencias", "origen", "app");
					}
			        
			        Toast.makeText(getActivity(),
	                        getString(R.string.mens_info_login), Toast.LENGTH_SHORT).show();
			        
			        // This runs for code 1 whether or not any user data was saved above.
			        Intent intent = new Intent(getActivity(), LoginFacebookActivity.class);
		            startActivity(intent);
					
				} else if(success == 2){
					// Mensaje Usuario no existe
					Toast.makeText(getActivity(),
	                        getString(R.string.mens_error_usuario_no_exite), Toast.LENGTH_SHORT).show();
				} else if(success == 3) {
					// Mensaje de password erroneo
					Toast.makeText(getActivity(),
	                        getString(R.string.mens_error_password_mal), Toast.LENGTH_SHORT).show();
				} 
				else {
					// Covers every other code, including the 0 left by a failed or unparsable
					// request.
					Toast.makeText(getActivity(), getString(R.string.mens_error_intenta_mas_tarde),
							Toast.LENGTH_SHORT).show();
				}
				

			}

		}

}
