/*
 * Shows the users currently registered at a beach, loaded from a web service, and lets the user
 * open a chat with any of them. onCreate sets up the action bar and starts a LoadUsuarios task,
 * and the refresh menu item starts another one. The task reads the stored user id and beach id
 * from preferences and sends them as GET parameters. It builds a fresh ListUsuariosAdapter from
 * the JSON reply off the UI thread, then attaches it to the ListView in onPostExecute. pDialog,
 * usuarios and adapterUsuario are activity fields shared between the activity and its task.
 */
package es.sw.playasdecadiz.mostrar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.BaseActivity;
import es.sw.playasdecadiz.comun.ComunUtilidades;
import es.sw.playasdecadiz.objects.UsuarioEnPlaya;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaUsuariosPlayaActivity extends BaseActivity{

	ProgressDialog pDialog;
	ListView list;
    
    /**
     * Built by the background task and attached in onPostExecute; each successful load creates a
     * new instance, so a refresh replaces the rows instead of appending to them.
     */
    ListUsuariosAdapter adapterUsuario;

	/**
	 * Holds the users array from the latest successful reply and is overwritten on each load.
	 */
	private JSONArray usuarios = null;

	// JSON node names
	public final String TAG_SUCCESS = "success";
	public final String TAG_MESSAGE = "message";
	public final String TAG_USUARIOS = "usuarios";
	public final String TAG_ID_USUARIO = "id_usuario";
	public final String TAG_ID_PLAYA = "id_playa";
	public final String TAG_NOMBRE_USUARIO = "nombre_usuario";
	public final String TAG_CODIGOC2DM = "CodigoC2DM";
	public final String TAG_FECHA_LLEGADA = "fecha_llegada";
	
	// JSON Parser instance
    public JSONParser jParser = new JSONParser();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		//Sherlock theme on devices older than Ice Cream Sandwich
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The theme is set before super.onCreate and setContentView so that it applies to the
			// views being inflated.
			setTheme(R.style.Theme_Sherlock);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_usuarios_en_playa);
		
		list = (ListView) this.findViewById(R.id.lista_usuarios);

		//Añadir action bar
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setTitle(R.string.eti_usuarios_en);
		
		if(this.getIntent().getExtras() != null)
			actionBar.setSubtitle(this.getIntent().getExtras().getString("nombre_playa"));
		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		
		getSupportActionBar().setIcon(R.drawable.ic_home);
		
		// The load starts on every creation of the activity, so it also runs again when the
		// activity is recreated.
		new LoadUsuarios().execute();
	}
	
	/* Listen for option item selections so that we receive a notification
     * 
     * @param item The selected item.
     * @return boolean Return false to allow normal menu processing to
     *         proceed, true to consume it here.
     */  
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes this screen and refresh reloads the list; in both cases the method still
		// returns whatever the superclass returns.
		switch (item.getItemId()) {
		/* Up navigates to parent activity */
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_refresh:
			new LoadUsuarios().execute();
		}
		return super.onOptionsItemSelected(item);
	}

	/** Handle the Android menu button being clicked
    *
    * @param menu The menu that is to be shown.
    * @return boolean Return false to allow normal menu processing to
    *         proceed, true to consume it here.
    */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.menu_actualizar_usuarios, menu);
    	// Returning true makes the inflated menu visible.
    	return true;
	}

	class LoadUsuarios extends AsyncTask<String, Integer, Integer> {

		/**
		 * Set on every failure path and shown as a toast when the task's result is not 1.
		 */
		String mensError;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListaUsuariosPlayaActivity.this);
			pDialog.setMessage("Cargando usuarios situados en esta playa...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss the dialog while the request is running.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all users on the beach from url
		 * */
		protected Integer doInBackground(String... args) {
			// Stays 0 if anything throws before the flag is read, which sends onPostExecute down
			// the error-toast path.
			int success = 0;
			JSONObject resultado = new JSONObject();
			// Building Parameters
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// If the keys are missing, the defaults send id_usuario=0 and id_playa=0 to the
				// service.
				String id_user = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(), "MisPreferencias", "id_user", "0");
				int usuarioEnPlaya = PreferenciasUtils.getIntAtributePreferences(getApplicationContext(), "MisPreferencias", "usuario_en_playa_id", 0);
				
				params.add(new BasicNameValuePair(TAG_ID_USUARIO, id_user));
				// The beach id comes from preferences, not from the intent extra used for the
				// subtitle.
				params.add(new BasicNameValuePair(TAG_ID_PLAYA, String.valueOf(usuarioEnPlaya)));
				
				// Extraemos los datos con GET
				JSONObject json = jParser.makeHttpRequest(
						"//beaches-app.example/app/functions/get_usuarios_en_playa.php", "GET", params);

				// Check your log cat for JSON reponse
				Log.d("Mensajes: ", json.toString());

				// Comprobamos los datos recibidos
				success = json.getInt(TAG_SUCCESS);
				// Only a flag of 1 is treated as success; any other value reads the server's
				// message, and a reply without one throws and falls back to the connection-error
				// text.
				if (success == 1) {
					usuarios = json.getJSONArray(TAG_USUARIOS);
					adapterUsuario = new ListUsuariosAdapter(usuarios.length(), getApplicationContext());
					
					// Guardamos los datos en el adaptador
					for (int i = 0; i < usuarios.length(); i++) {
						JSONObject c = usuarios.getJSONObject(i);
						int id_usuario = c.getInt(TAG_ID_USUARIO);
						int id_playa = c.getInt(TAG_ID_PLAYA);
						String nombre = c.getString(TAG_NOMBRE_USUARIO);
						String codigo = c.getString(TAG_CODIGOC2DM);
						String fecha = c.getString(TAG_FECHA_LLEGADA);
						// Rewrites the arrival date in the dd/MM/yyyy HH:mm:ss form that each row
						// displays.
						fecha = ComunUtilidades.formatDateString(fecha, null, "dd/MM/yyyy HH:mm:ss");
						UsuarioEnPlaya usuario = new UsuarioEnPlaya(id_usuario, id_playa, nombre, codigo, fecha);
						// If an entry fails to parse, the loop ends in the catch block, but
						// success is already 1. The rows added so far are still shown and no toast
						// appears.
						adapterUsuario.addItem(usuario);
					}
				} else {
					mensError = json.getString(TAG_MESSAGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mensError = getString(R.string.error_conexion);
			} catch (RuntimeException e) {
				e.printStackTrace();
				mensError = getString(R.string.error_conexion);
			}

			// Resultados obtenidos
			return success;
		}

		/**
		 * After completing background task dismiss the progress dialog and show
		 * the data in UI
		 * */
		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is dismissed only if it is still on screen.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (result == 1) { // Hay usuarios
				if (adapterUsuario != null) {
					// updating listview
					list.setAdapter(adapterUsuario);
				}
			} else {
				Toast.makeText(getApplicationContext(), mensError, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Backs the list with an ArrayList of UsuarioEnPlaya filled through addItem; row ids are the
	 * users' ids.
	 */
	public class ListUsuariosAdapter extends BaseAdapter {

		// Atributos
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<UsuarioEnPlaya> usuarios = new ArrayList<UsuarioEnPlaya>();
		/**
		 * A single holder is shared by every row; each getView call points its fields at the row
		 * just inflated and tags that row with it.
		 */
		public final ViewHolder holder = new ViewHolder();

		/********* Constructor *********/
		public ListUsuariosAdapter(int tam, Context con) {

			this.context = con;
			inflater = LayoutInflater.from(context);
		}

		// Add item
		public void addItem(UsuarioEnPlaya item) {
			usuarios.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return usuarios.size();
		}

		@Override
		public UsuarioEnPlaya getItem(int position) {
			return usuarios.get(position);
		}

		public void setItem(int position, UsuarioEnPlaya item) {
			usuarios.set(position, item);
		}

		@Override
		public long getItemId(int position) {
			// Uses the user id as the row id, so two rows for the same user would share an id.
			return usuarios.get(position).getIdUsuario();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.list_usuarios_en_playa, null);
			view.setClickable(true);

			holder.usuario = (TextView) view.findViewById(R.id.nombre_usuario);
			holder.fecha = (TextView) view.findViewById(R.id.fecha_llegada);
			holder.fondo = (RelativeLayout) view.findViewById(R.id.fondo_item_usuario);
			
			holder.usuario.setText(getItem(position).getNombreUsuario());
			holder.fecha.setText(getItem(position).getFechaLlegada());
			// The click is attached to the row's background layout, and the final position
			// identifies the user whose row was tapped.
			holder.fondo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), ChatUsuariosPlayaActivity.class);
					// Passes the tapped user's id and name to the chat activity as the receiver.
					i.putExtra("id_receptor", usuarios.get(position).getIdUsuario());
					i.putExtra("nombre_receptor", usuarios.get(position).getNombreUsuario());
					startActivity(i);
				}
			});

			view.setTag(holder);

			return view;
		}
	}

	/*****************************************************
	 *****************************************************
	 * CLASE ViewHolder | GUARDA LAS REFERENCIAS DE LAS
	 * VISTAS CONSTRUIDAS EN ITEMVIEW
	 *****************************************************
	 *****************************************************/
	public static class ViewHolder {
		/**
		 * These references are filled in getView for the row currently being built.
		 */
		private TextView usuario;
		private TextView fecha;
		private RelativeLayout fondo;
	}
}
