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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.comun.BaseListadosActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasFavoritasActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasVisitadasActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasVotadasActivity;
import es.sw.playasdecadiz.objects.Lugar;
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

/*
 * Se lanza al seleccionar uno o varios atributos, y pinchar en ver playas por atributos
 * */

public class ListaAtributosActivity  extends BaseListadosActivity{

	private List<String>  			listaAtributos = new ArrayList<String>();

	/***
	 * Método que se ejecuta al iniciar la actividad
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// --------------------------
		// ANDROID 2.X
		// --------------------------
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(R.style.Theme_Sherlock);}
		// --------------------------
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listado_lugar);
		//-------------------------------------------------------------------------
		// LISTADO DE ATRIBUTOS POR LOS QUE SE VA A FILTRAR
		//-------------------------------------------------------------------------		
		if(getIntent().getExtras()!=null){
			for(String a :getIntent().getExtras().getStringArrayList("lista_at")){
				listaAtributos.add(a);			
			}
		}
		//-------------------------------------------------------------------------
		// Listado vacío de Lugares
		//-------------------------------------------------------------------------
		listaAllLugares = (ListView) findViewById(R.id.list_lugares);	
		//-------------------------------------------------------------------------
		// Configuración de la parte superior del activity
		//-------------------------------------------------------------------------
		actionBar = getSupportActionBar();
		actionBar.setTitle("Listado de playas");
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_home);	
		//-------------------------------------------------------------------------
		// Se carga la lista de todas las playas
		//-------------------------------------------------------------------------
		String idUsuario = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(),"MisPreferencias","id_user","0");
		if(!idUsuario.equals("0")){
			// cargar todas las playas de forma asíncrona
			new LoadAllPlayasAtributos().execute(idUsuario);
		}else{
			// advertir al usuario que se ha producido un error
			Toast.makeText(getApplicationContext(), R.string.login_id_erroneo, Toast.LENGTH_LONG).show();
			// llevar al usuario a la pantalla de login
			navegarAlFrenteActivity(LoginFacebookActivity.class,null);											
		}
	}
	
	/*
	 * Acción a realizar al crear el action bar
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.actionbar_list, menu);	
		return true;
	}
	/*
	 * Acción a realizar el hacer clic en alguna de las opciones del action bar
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Al hacer clic en el botón home del action bar, se realiza la acción correspondiente
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.menu_mis_visitas) {
			startActivity(new Intent(this, ListaMisPlayasVisitadasActivity.class));
		} else if (item.getItemId() == R.id.menu_mis_favoritas) {
			startActivity(new Intent(this, ListaMisPlayasFavoritasActivity.class));
		} else if (item.getItemId() == R.id.menu_mis_votadas) {
			startActivity(new Intent(this, ListaMisPlayasVotadasActivity.class));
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
	
	/***
	 * Task asíncrono para cargar todas las playas en segundo plano
	 */
	class LoadAllPlayasAtributos extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListaAtributosActivity.this);
			pDialog.setMessage("Cargando el listado de playas. Por favor espere...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		protected String doInBackground(String... args) {

			// si el adaptador aún no existe, entonces rellenarlo
			if(adapter==null)
			{   JSONObject atributos = new JSONObject();
				String filtro =  new String();
				playas = new JSONArray();
				JSONParser jsonParser = new JSONParser();
				// atributos separados por puntos
				for(int i=0;i<listaAtributos.size()-1;i++){
					filtro += (listaAtributos.get(i))+".";
				}
				filtro += (listaAtributos.get(listaAtributos.size()-1));
				// Realizar petición a la base de datos
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("filter",filtro));
					params.add(new BasicNameValuePair("idUsuario",args[0]));
					atributos = jsonParser.makeHttpRequest( "//beachapp.example/app/functions/get_playas_by_atributos.php", "POST", params);
					Log.d("Todas playas por atributos: ", atributos.toString());
					// Comprobar tag de éxito - OK
					if (atributos.getInt("success") == 1) {
						// Lista lugares playas
						playas = atributos.getJSONArray("playas");
						// Construir el adaptador de la lista
						adapter = new ListAdapter(playas.length(),getApplicationContext());
						// loop con todos los lugares
						for (int i = 0; i < playas.length(); i++) {
							// Resto de los datos del Json (objetos de java)
							JSONObject c      = playas.getJSONObject(i);
							Lugar lugar = getLugarFromJson(c);
							// añadir item en el listado  
							adapter.addItem(lugar);							
						}	
					}else{
						// el éxito no es 1
						return "1";
					}
				} catch (JSONException e) {
					return "1";
				}
				  catch (RuntimeException e) {
					return "1";
				}
			}
			return "0";
		}

		/**
		 * Tarea después de terminar la carga de playas en background
		 * Actualiza el UI con los datos del JSON
		 */
		protected void onPostExecute(final String error) {
				// cerrar dialogo
				pDialog.dismiss();
				// Actualizar el UI en el Hilo de java con los resultados.
				runOnUiThread(new Runnable() {
					public void run() {
						// actualizar los items que son visibles en la vista
						if(error.equals("0")){
							// establecer el adaptador
						    listaAllLugares.setAdapter(adapter);						    
						}else{
							// no se han obtenido los datos correctamente
							Toast.makeText(getApplicationContext(),R.string.error_conexion,  Toast.LENGTH_SHORT).show();
						}
					}
				});
		}
	}
	
	

}
