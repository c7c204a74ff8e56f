/*
 * Loads the user's received messages from a web service and shows them in an expandable list.
 * onCreate reads the stored user id and starts LoadMensajes. Its doInBackground fetches the JSON
 * and fills the adapterMens and mensajes fields with a new ListMensajeAdapter. onPostExecute then
 * runs on the UI thread and either attaches that adapter to list or shows a connection-error
 * toast. The adapter renders each Mensaje through a ViewHolder into a row inflated from
 * expandable_list_item.
 */
package es.sw.playasdecadiz.menu.options;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.BaseActivity;
import es.sw.playasdecadiz.comun.ComunUtilidades;
import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.objects.Mensaje;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaMensajesRecibidosActivity extends BaseActivity {
	
	
	ActionSlideExpandableListView list;
	ListMensajeAdapter adapterMens;
		
		/**
		 * Parser used by LoadMensajes to make the GET request and return the response as a
		 * JSONObject.
		 */
		public JSONParser jParserMens = new JSONParser();
		
		/**
		 * Holds the most recently parsed message array; it is written on the background thread.
		 */
		private JSONArray mensajes;
		
		// JSON Node names
		public final String TAG_SUCCESS = "success";
		public final String TAG_MENSAJES = "mensajes";
		public final String TAG_ID = "id_mensaje";
		public final String TAG_ID_USUARIO = "id_usuario";
		public final String TAG_ASUNTO = "asunto";
		public final String TAG_TEXTO = "texto";
		public final String TAG_FECHA_ENVIO = "fecha_envio";
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On API levels below Ice Cream Sandwich, the Sherlock theme is applied before
		// super.onCreate and setContentView, so the inflated views pick it up.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(R.style.Theme_Sherlock);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_expandable_list);
		
		list = (ActionSlideExpandableListView) findViewById(R.id.list);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.eti_mis_mensajes);
		actionBar.setSubtitle(R.string.eti_mis_mensajes_sub);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setIcon(R.drawable.ic_home);
		
		// If no id has been stored under "id_user" in "MisPreferencias", the string "0" is sent as
		// the user id.
		String idUsuario = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(), "MisPreferencias", "id_user", "0");
		
		new LoadMensajes().execute(idUsuario);
		
		
	
		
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
	
	
	/**
	 * Returns "0" when the request and parsing finish, and "1" when a JSONException or
	 * RuntimeException escapes.
	 */
	class LoadMensajes extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		//Metodo que se ejecuta en background 
		@Override
		protected String doInBackground(String... args) {
			
			//Utilizamos una constante de exito para ver si el proceso se ejecuta 
			String exito = "0";
			JSONObject json = new JSONObject();

			try {
				
				// parametros que se le pasan a la url 
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idUsuario", args[0]));

				// Obtenemos los mensajes de la url 
				json = jParserMens.makeHttpRequest(CommonUtilities.url_mensajes_recibidos, "GET", params);

				// Check your log cat for JSON reponse
				Log.d("Mensajes: ", json.toString());
				
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any other success value throws nothing: exito stays "0" and adapterMens is not
				// assigned here, so onPostExecute shows no toast.
				if (success == 1) {
					// Getting Array of Mensajes
					mensajes = json.getJSONArray(TAG_MENSAJES);
					adapterMens = new ListMensajeAdapter(mensajes.length(),getApplicationContext());
					
					// looping through All mensajes
					for (int i = 0; i < mensajes.length(); i++) {
						JSONObject c = mensajes.getJSONObject(i);
						
						// Guardamos cada json item en variable
						String id = c.getString(TAG_ID);
						String idUsuario = c.getString(TAG_ID_USUARIO);
						String asunto = c.getString(TAG_ASUNTO);
						String texto = c.getString(TAG_TEXTO);
						// The send date is reformatted to dd/MM/yyyy before it is stored in the
						// Mensaje.
						String fecha = ComunUtilidades.formatDateString(c.getString(TAG_FECHA_ENVIO),null,"dd/MM/yyyy");
						
						//Creamos el objeto mensaje
						Mensaje mens = new Mensaje(Integer.valueOf(id),Integer.valueOf(idUsuario),asunto,texto,fecha);
						
						// Items are appended in the same order as the JSON array, so row positions
						// match array indexes.
						adapterMens.addItem(mens);
					
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
				exito = "1";

			} catch (RuntimeException ex){
				ex.printStackTrace();
				exito = "1";
			}
			
			return exito;
		}

		protected void onPostExecute(String exito) {
			
			// For example, "0" with a built adapter fills the list, while "1" only shows the error
			// toast.
			if (exito.equals("0")){
				if (adapterMens !=null) {
					list.setAdapter(adapterMens);
				}
			}
			else {
				Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
				
			}
		}

	}
	
	public class ListMensajeAdapter extends BaseAdapter {

		public ListMensajeAdapter(int count, Context _context) {
            super();
            context = _context;
            inflater = LayoutInflater.from(context);
            
            
        }
		private ArrayList<Mensaje> mensajes = new ArrayList<Mensaje>();
		/**
		 * Field initializers run before the constructor body, which then reassigns inflater from
		 * the passed context.
		 */
		private LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private Context context;
		/**
		 * One holder is shared by all rows, so after each getView its fields point to the views of
		 * the most recently built row.
		 */
		public final ViewHolder holder = new ViewHolder();
		
		public void addItem(Mensaje mensaje) {
			mensajes.add(mensaje);
			notifyDataSetChanged();
		}
		
		
		@Override
		public int getCount() {
			return mensajes.size();
		}

		@Override
		public Mensaje getItem(int position) {
			return mensajes.get(position);
		}

		public void setItem(int location, Mensaje mensaje) {
			mensajes.set(location, mensaje);
			
		}
		
		@Override
		public long getItemId(int position) {
			// The row id is the message id parsed from id_mensaje.
			return mensajes.get(position).get_id();
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View row = inflater.inflate(R.layout.expandable_list_item, null);
			row.setClickable(true);
			
			
			holder.asunto = (TextView) row.findViewById(R.id.asunto);
			holder.mensaje = (TextView) row.findViewById(R.id.mensaje);
			holder.fecha = (TextView) row.findViewById(R.id.fecha);
			
			holder.asunto.setText(getItem(position).getAsunto());
			holder.mensaje.setText(getItem(position).getTexto());
			holder.fecha.setText(getItem(position).getFechaEnvio());
			row.setTag(holder);
			
			return row;
		}
		
		 
	 }

	/**
	 * The fields are private, but ListMensajeAdapter can set them because both are nested in the
	 * same outer class.
	 */
	public static class ViewHolder {
		private TextView asunto;
		private TextView mensaje;
		private TextView fecha;
	}
}
