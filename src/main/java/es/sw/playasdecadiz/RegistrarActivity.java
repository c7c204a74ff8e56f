package es.sw.playasdecadiz;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrarActivity extends SherlockActivity {
	
	private ProgressDialog pDialog;
	
	private Button registra;
	private EditText nombre;
	private EditText apellidos;
	private EditText email;
	private EditText pass;
	private EditText passConfirm;
	private int success; 
	
	// Elementos GCM
    TextView mDisplay;
    AsyncTask<Void, Void, Void> mRegisterTask;
    
    // JSON parser class
    JSONParser jsonParser = new JSONParser();
    
    // Tags
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_USUARIO = "usuario";
    private static final String TAG_ID_USUARIO = "id_usuario";
    JSONArray usuario = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    // Tema Sherlock para versiones anteriores a Ice Cream Sandwich
			setTheme(R.style.Theme_Sherlock);
		} 
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.splash_crear_cuenta);
        
        // recuperamos los campos del formulario
        nombre = (EditText)findViewById(R.id.edit_nombre);
        apellidos = (EditText)findViewById(R.id.edit_apellidos);
        email = (EditText)findViewById(R.id.edit_email);
        pass = (EditText)findViewById(R.id.edit_pass);
        passConfirm = (EditText)findViewById(R.id.edit_pass_confirm);
        registra = (Button)findViewById(R.id.boton_registra);
        
        
        // Colocación para GCM
        mDisplay = (TextView) findViewById(R.id.display);

        checkNotNull(CommonUtilities.SERVER_URL, "SERVER_URL");
        checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);
        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(this);
        registerReceiver(mHandleMessageReceiver, new IntentFilter(
                CommonUtilities.DISPLAY_MESSAGE_ACTION));
        
        ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.login_registro);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP ^ ActionBar.DISPLAY_SHOW_TITLE ^ ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setIcon(R.drawable.ic_home);
		
        registra.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (comprobarInfo() == true)
				{
					if (comprobarPass() == true)
					{
						if(comprobarLongPass() == true)
						{
							// guardamos todos los datos escritos en el formulario en el fichero xml de las preferencias
							PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "user", nombre.getText().toString());
							PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "apellido", apellidos.getText().toString());
							PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "email", email.getText().toString());
							PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "pass", pass.getText().toString());
							PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "origen", "app");
							
							registrarEnGCM();
							
						} // end if
						else
						{ 
							Toast.makeText(getApplicationContext(), 
									"La contrase\ufffda debe contener entre 6 y 16 caracteres", Toast.LENGTH_SHORT).show();
						} // end else
					} // end if
					else
					{ 
						Toast.makeText(getApplicationContext(), 
						"La confirmaci\ufffdn de contrase\ufffda no es correcta", Toast.LENGTH_SHORT).show();
					} // end else
				} // end if
				else
				{
					Toast.makeText(getApplicationContext(), 
							"Rellene todos los datos", Toast.LENGTH_SHORT).show();
				} // end else
				
			} // end void
		}); // end setOnClick
        
    } // end void onCreate
	
	/**
	 * Metodo encargado de la petición de registro en google cloud messaging (GCM)
	 * comprueba si ya está registrado automaticamente
	 */
	public void registrarEnGCM()
	{
		final String regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            // Registers application on GCM.
            GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        } else {
            // Device is already registered on GCM.
            mDisplay.append(getString(R.string.already_registered) + "\n");
            // Login
            String user = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "user", "no_session");
    		String apellido = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "apellido", "no_session");
    		String email = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "email", "no_session");
    		String pass = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "pass", "no_session");
    		String origen = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "origen", "no_session");
    		String lista[] = new String[]{user, apellido, email, pass, origen, regId};
    		
    		new RegistrarUsuario().execute(lista);
    		return; // la pantalla de acceso se abre con el resultado del registro (onPostExecute)
        }
        
        Intent splashActivity = new Intent(getApplicationContext(), LoginFacebookActivity.class);
		splashActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(splashActivity);
		
	}// end void
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			GCMRegistrar.unregister(this);
			finish();
		} // end if
		return super.onOptionsItemSelected(item);
	} // end boolean onOptionsItemSelected
	
	/**
	 * Comprobar que los datos obligatorios estén rellenos
	 * @return boolean
	 */
	private boolean comprobarInfo()
	{
		boolean condicion = true;
		
		if (isEmpty(nombre.getText().toString()))
		{
			condicion = false;
		} // end if
		if (isEmpty(apellidos.getText().toString()))
		{
			condicion = false;
		} // end if
		if (isEmpty(email.getText().toString()))
		{
			condicion = false;
		} // end if
		if (isEmpty(pass.getText().toString()))
		{
			condicion = false;
		} // end if
		if (isEmpty(passConfirm.getText().toString()))
		{
			condicion = false;
		} // end if
		return condicion;
	} // end boolean
	
	/**
	 * Comprobar que los datos de contraseña coincidan
	 * @return boolean
	 */
	private boolean comprobarPass()
	{
		return pass.getText().toString().equals(passConfirm.getText().toString());
		
	} // end boolean
	
	/**
	 * Comprobar que la longitud de la password esté entre 6 y 16 caracteres
	 * @return boolean
	 */
	private boolean comprobarLongPass()
	{
		return pass.getText().length() >= 6 && pass.getText().length() <= 16;
	} // end boolean

	/**
	 * Verifica si está vacio el string
	 * @param atributo
	 * @return
	 */
	private boolean isEmpty(String atributo)
	{
		if (atributo.equals("") || atributo.equals(null))
			return true;
		else
			return false;
			
	} // end boolean
	
	//***************************** Funciones para Google Cloud Messaging *************************	
	 /**
     * Classe de petición asincrona para registrar un usuario en la BD
     * */
    class RegistrarUsuario extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
        	String id_usuario = new String(); 
        	success = 0; // sin una respuesta valida se muestra el error, no el resultado anterior

            try {
            	
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
            	
            	String url = CommonUtilities.url_registra;
            	url += "?nombre=" + URLEncoder.encode(args[0], "UTF-8"); // indicamos el nombre del usuario de la query
            	url += "&apell=" + URLEncoder.encode(args[1], "UTF-8"); // indicamos el apellido del usuario de la query
            	url += "&email=" + URLEncoder.encode(args[2], "UTF-8"); // indicamos el email del usuario de la query
            	params.add(new BasicNameValuePair("pass", args[3])); // la contraseña va en el cuerpo de la petición POST
            	url += "&origen=" + URLEncoder.encode(args[4], "UTF-8"); // indicamos el origen del registro de la query
            	
                // getting JSON string from URL
                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
                
                // Check your log cat for JSON reponse
                Log.d("Registra usuarios", json.toString());
                
                success = json.getInt(TAG_SUCCESS);
                
                if (success == 1) {
                    // Si se ha creado el usuario registramos su id en GCM
                	usuario = json.getJSONArray(TAG_USUARIO);
                    // recorremos los usuarios devueltos
                    for (int i = 0; i < usuario.length(); i++) {
                        JSONObject c = usuario.getJSONObject(i);
                        id_usuario = c.getString(TAG_ID_USUARIO);
                        
                        // Building Parameters
                        List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                        params1.add(new BasicNameValuePair("idUsuario", id_usuario));
                        params1.add(new BasicNameValuePair("regGCM", args[5]));
                        String urlGCM = CommonUtilities.url_registra_GCM;
                		
                        // getting JSON string from URL
                        JSONObject jsonGCM = jsonParser.makeHttpRequest(urlGCM, "GET", params1);
                        
                        success = jsonGCM.getInt(TAG_SUCCESS);
                    }
                } //end if
            } catch (JSONException e) {
            } catch (RuntimeException e) {
            } catch (UnsupportedEncodingException e) {
            } 
           
            return id_usuario;
        } // end String

        /**
         * Después de terminar la tarea en segundo plano, actualizamos la interfaz de usuario
         * */
        protected void onPostExecute(String idUsuario) {
            // Actualizamos en el fichero de preferencias el id del usuario
        	if (success == 1)
        	{
        		PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "id_user", idUsuario);
        		Toast.makeText(getApplicationContext(), 
    					"Se ha registrado correctamente!", Toast.LENGTH_SHORT).show();
        		Intent splashActivity = new Intent(getApplicationContext(), LoginFacebookActivity.class);
    			splashActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(splashActivity);
        	} // end if
        	else if (success == 2)
        	{
        		Toast.makeText(getApplicationContext(), 
						"Este email ya est\ufffd registrado", Toast.LENGTH_SHORT).show();
        	} // end else
        	else
        	{
        		Toast.makeText(getApplicationContext(), 
						"Hubo un error. Int\ufffdntelo m\ufffds tarde", Toast.LENGTH_SHORT).show();
        	} // end else
        } // end void
    } // end AsyncTask
	
	/**
     * Receiver that receives messages.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            mDisplay.append(newMessage + "\n");
        }
    }; // end BroadcastReceiver
    
    /**
     * 
     * Método que comprueba que el valor de configuración no sea nulo
     * 
     */
    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(
                    getString(R.string.error_config, name));
        } // end if
    } // end void

    @Override
    protected void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        } // end if
        unregisterReceiver(mHandleMessageReceiver);
        GCMRegistrar.onDestroy(this);
        super.onDestroy();
    } // end void
	//*****************************************************************************************
} // end class
