package es.sw.playasdecadiz.mostrar;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.ComunUtilidades;
import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.objects.MensajeUsuarioEnPlaya;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUsuariosPlayaActivity extends SherlockActivity {

	private ListMensajesUsuarioAdapter adapter;
	ListView listaAllMensajes;
	EditText mensaje;
	Button botonInsert;

	int idusuarioReceptor;
	String nombreReceptor;

	JSONParser jsonParser = new JSONParser();
	JSONArray usuarioEnPlaya = null;

	JSONArray mensajesUsuarios;

	/**
	 * Tag para el nombre de las propiedades de los elementos del JSON que se
	 * espera recibir con los mensajes de los usuarios.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJES_USUARIOS = "mensajes_usuarios";
	private static final String TAG_TEXTO_MENSAJE = "texto_mensaje";
	private static final String TAG_ID_USUARIO_EMISOR = "id_usuario_emisor";
	private static final String TAG_ID_USUARIO_RECEPTOR = "id_usuario_receptor";
	private static final String TAG_NOMBRE_USUARIO_EMISOR = "nombre_usuario_emisor";
	private static final String TAG_NOMBRE_USUARIO_RECEPTOR = "nombre_usuario_receptor";
	private static final String TAG_ID_PLAYA = "id_playa";
	private static final String TAG_FECHA_ENTRADA = "fecha_entrada";

	/** Preference Keys para almacenar las preferencias **/
	private final static String preferencesName = "MisPreferencias";

	private static final int NUM_CARACTERES_MENSAJE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ActionBar actionBar;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_usuarios);
		actionBar = getSupportActionBar();

		mensaje = (EditText) findViewById(R.id.input_mensaje_usuario);
		botonInsert = (Button) findViewById(R.id.button_insert_mensaje);
		listaAllMensajes = (ListView) findViewById(R.id.list_mensajes_usuario);

		// Comprobamos si el campo de texto lleva contenido

		mensaje.addTextChangedListener(new TextWatcher() {

			// Cuando cada vez cambia el texto
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Si el campo del mensaje no está vacío, habilitamos el botón para enviar
				if (ComunUtilidades.isStringEmpty(mensaje.getText().toString()) == false) {
					botonInsert.setBackgroundResource(R.drawable.boton_enviar_comentario);
					botonInsert.setEnabled(true);
				} else {
					botonInsert.setBackgroundResource(R.drawable.boton_enviar_comentario);
					botonInsert.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// codigo por defecto no usado
			}

			/**
			 * Sobreescribe la función por defecto del observador del cambio del campo de texto.
			 *
			 */
			public void afterTextChanged(Editable s) {
				// codigo por defecto no usado
			}
		});

		// Agregamos el listener al boton de enviar mensaje
		botonInsert.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				/**
				 * Asignamos el texto del mensaje recuperado del campo de texto
				 **/
				String mensajeEnviar = mensaje.getText().toString();
				// Creamos una clase AsyncTask para enviar
				// el mensaje a través de un servicio web
				new EnviarMensaje().execute(mensajeEnviar);

			}
		});
		if (getIntent().getExtras() != null) {

			if (getIntent().getExtras().getInt("pushmsg") > 0) {

				PreferenciasUtils.saveIntAtribute(this, preferencesName, "usuario_en_playa_id", getIntent().getExtras()
						.getInt("id_playa_push"));
				idusuarioReceptor = getIntent().getExtras().getInt("id_emisor_push");
				nombreReceptor = getIntent().getExtras().getString("nombre_emisor_push");

			} else {

				idusuarioReceptor = getIntent().getExtras().getInt("id_receptor");
				nombreReceptor = getIntent().getExtras().getString("nombre_receptor");
			}

			actionBar.setTitle(String.format("Chat con %s", nombreReceptor));
			new GetMensajesUsuariosEnPlaya().execute();
		}

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		getSupportActionBar().setIcon(R.drawable.ic_home);
		// android.support.v4.content.LocalBroadcastManager para comunicar y enviar informacion de
		// broadcast dentro de una misma aplicacion
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter(CommonUtilities.EVENTO_RECIBIR_MENSAJE));

	}

	@Override
	protected void onDestroy() {
		// Quitamos el registro del receptor de broadcast del LocalBroadcastManager
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Inflamos el menu menu_refresh en el action bar.
	 **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Manejador de evento para el proceso click del action bar.
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// App icon en el action bar clicked; vuelve a la pantalla anterior.
			finish();
			break;
		case R.id.menu_refresh:
			// Refrescamos la lista de mensajes
			new GetMensajesUsuariosEnPlaya().execute();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent

			String message = intent.getStringExtra("message");
			Log.d("receiver", "Got message: " + message);
			actualizarMensajes(intent.getExtras().getInt("id_playa"), intent.getExtras().getInt("id_emisor"),
					intent.getExtras().getString("nombre"));

		}
	};

	// Actualizo los mensajes con unos nuevos valores.
	public void actualizarMensajes(int idplaya, int idreceptor, String nombreReceptor) {

		PreferenciasUtils.saveIntAtribute(this, preferencesName, "usuario_en_playa_id", idplaya);
		idusuarioReceptor = idreceptor;
		this.nombreReceptor = nombreReceptor;
		getSupportActionBar().setTitle(String.format("Chat con %s", nombreReceptor));
		new GetMensajesUsuariosEnPlaya().execute();

	}

	/**
	 * Controla el scroll hacia la parte inferior del listview dónde se encuentran los mensajes.
	 * 
	 **/
	private void scrollMyListViewToBottom() {
		listaAllMensajes.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				listaAllMensajes.setSelection(adapter.getCount() - 1);
			}
		});
	}

	// Insertar mensaje
	class EnviarMensaje extends AsyncTask<String, MensajeUsuarioEnPlaya, MensajeUsuarioEnPlaya> {

		String error = "0";

		/** Progress Dialog de esta tarea */
		private ProgressDialog pDialog;

		/**
		 * Mostrar el dialogo de espera de la aplicacion
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ChatUsuariosPlayaActivity.this);
			pDialog.setMessage("Enviando mensaje...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Creando mensaje
		 * */
		protected MensajeUsuarioEnPlaya doInBackground(String... args) {

			MensajeUsuarioEnPlaya mens = null;
			String iduser = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(), preferencesName,
					"id_user", "ERROR");
			String nombreUser = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(),
					preferencesName, "user", "ERROR");
			int idplaya = PreferenciasUtils.getIntAtributePreferences(getApplicationContext(), preferencesName,
					"usuario_en_playa_id", 0);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String fecha = dateFormat.format(new Date());
			// Enviamos los parametros
			/*
			 * 1.- idusuario_emisor = id del usuario 2.- idplaya = id playa del usuario conectado 3.-
			 * idreceptor = id destinatario 4.- fecha = fecha del mensaje
			 */

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String url = "//beachchat.example/app/functions/insert_mensaje_usuario_en_playa.php";

			try {
				url = url + "?idusuario_emisor=" + iduser;
				url = url + "&idusuario_receptor=" + idusuarioReceptor;
				url = url + "&idplaya=" + idplaya;
				url = url + "&mensaje=" + URLEncoder.encode(args[0], "UTF-8");
				url = url + "&fecha_entrada=" + URLEncoder.encode(fecha, "UTF-8");
				url = url + "&nombre_receptor=" + URLEncoder.encode(nombreReceptor, "UTF-8");

				jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
				Log.d("Create Response", json.toString());
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {

					error = "1";

					if (adapter == null) {
						adapter = new ListMensajesUsuarioAdapter(1, ChatUsuariosPlayaActivity.this);
					}

					mens = new MensajeUsuarioEnPlaya(Integer.valueOf(iduser), idusuarioReceptor, nombreUser,
							nombreReceptor, idplaya, args[0], fecha);

					// Solicitamos al servidor el envío de la notificación push del mensaje.
					String url_enviar_push = "//beachchat.example/app/functions/insert_mensaje_usuario_en_playa_enviar_push_android.php";
					url_enviar_push = url_enviar_push + "?idusuario_emisor=" + iduser;
					url_enviar_push = url_enviar_push + "&idusuario_receptor=" + idusuarioReceptor;
					url_enviar_push = url_enviar_push + "&idplaya=" + idplaya;
					url_enviar_push = url_enviar_push + "&mensaje=" + URLEncoder.encode(args[0], "UTF-8");
					url_enviar_push = url_enviar_push + "&fecha_entrada=" + URLEncoder.encode(fecha, "UTF-8");
					url_enviar_push = url_enviar_push + "&nombre_emisor=" + URLEncoder.encode(nombreUser, "UTF-8");
					url_enviar_push = url_enviar_push + "&nombre_receptor=" + URLEncoder.encode(nombreReceptor, "UTF-8");

					jsonParser = new JSONParser();
					JSONObject json_enviar_push = jsonParser.makeHttpRequest(url_enviar_push, "GET", params);
					Log.d("Create Response", json_enviar_push.toString());
				} else if (success == 2) {
					error = "2";
				}
			} catch (UnsupportedEncodingException e) {
				error = "0";
			} catch (JSONException e) {

				error = "0";

			} catch (RuntimeException re) {
				error = "0";
			}

			return mens;
		}

		/**
		 * Despues de acabar la llamada en el objeto. Actualizando la UI
		 */
		@Override
		protected void onPostExecute(final MensajeUsuarioEnPlaya mens) {
			// dismiss the dialog once updating the UI is done
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					if (error.equals("1") && mens != null) {

						listaAllMensajes.setAdapter(adapter);
						adapter.addItem(mens);

						scrollMyListViewToBottom();

						// Dejamos el texto de mensaje a ""
						mensaje.setText("");

					} else if (error.equals("2")) {

						Toast.makeText(getApplicationContext(), R.string.error_coment_serv_duplicado, Toast.LENGTH_LONG)
								.show();

					} else {

						Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	class GetMensajesUsuariosEnPlaya extends AsyncTask<String, Integer, Integer> {

		/** Progress Dialog de esta tarea */
		private ProgressDialog pDialog;

		/** Mensajes cargados; pasan al adapter de la lista en el hilo UI */
		private ListMensajesUsuarioAdapter mensajesCargados;

		/**
		 * Mostrando el dialogo de espera de la aplicacion
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ChatUsuariosPlayaActivity.this);
			pDialog.setMessage("Obteniendo mensajes...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Cargando todos los mensajes del usuario en la playa. En segundo plano.
		 * */
		protected Integer doInBackground(String... args) {

			// Construimos los parametros para el web service.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Valor por defecto con el que se inicializar el id de usuario.
			String iduser = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(), preferencesName,
					"id_user", "ERROR");
			// id_playa conectados al servicio
			int idplaya = PreferenciasUtils.getIntAtributePreferences(getApplicationContext(), preferencesName,
					"usuario_en_playa_id", 0);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String url = "//beachchat.example/app/functions/get_mensajes_usuarios_en_playa.php";

			url = url + "?id_usuario_emisor=" + iduser;
			url = url + "&id_usuario_receptor=" + idusuarioReceptor;
			url = url + "&id_playa=" + String.valueOf(idplaya);

			int success;
			try {
				jsonParser = new JSONParser();
				JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
				Log.d("Create Response", json.toString());
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {

					mensajesUsuarios = json.getJSONArray(TAG_MENSAJES_USUARIOS);

					mensajesCargados = new ListMensajesUsuarioAdapter(mensajesUsuarios.length(), getApplicationContext());

					for (int i = 0; i < mensajesUsuarios.length(); i++) {
						JSONObject c = mensajesUsuarios.getJSONObject(i);

						int idusuario_emisor = c.getInt(TAG_ID_USUARIO_EMISOR);
						int idusuario_receptor = c.getInt(TAG_ID_USUARIO_RECEPTOR);

						String nombreEmisor = c.getString(TAG_NOMBRE_USUARIO_EMISOR);
						String nombreReceptor = c.getString(TAG_NOMBRE_USUARIO_RECEPTOR);

						String texto = c.getString(TAG_TEXTO_MENSAJE);
						String fecha = c.getString(TAG_FECHA_ENTRADA);

						MensajeUsuarioEnPlaya mensaje = new MensajeUsuarioEnPlaya(idusuario_emisor, idusuario_receptor,
								nombreEmisor, nombreReceptor, idplaya, texto, fecha);

						mensajesCargados.addItem(mensaje);

					}
				}
			} catch (JSONException e) {
				success = 0;
			}
			return success;

		}

		/**
		 * Despues de cargar los mensajes de los usuarios en background, cerramos el dialogo de
		 * espera y mostramos la lista.
		 * */
		@Override
		protected void onPostExecute(Integer result) {

			if (pDialog.isShowing())
				pDialog.dismiss();
			if (result == 1) {
				adapter = mensajesCargados;
				listaAllMensajes.setAdapter(adapter);

			} else if (result == 0) {

				Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();

			}

		}
	}

	/**
	 * Clase para manejar los elementos pintados en la lista de los mensajes del chat.
	 */
	protected class ListMensajesUsuarioAdapter extends BaseAdapter {
		private ArrayList<MensajeUsuarioEnPlaya> mensajes = new ArrayList<MensajeUsuarioEnPlaya>();
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		boolean auto;
		public final ViewHolder holder = new ViewHolder();
		private Context context;

		public ListMensajesUsuarioAdapter(int size, Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);

		}

		public void addItem(MensajeUsuarioEnPlaya comentario) {
			mensajes.add(comentario);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mensajes.size();
		}

		@Override
		public MensajeUsuarioEnPlaya getItem(int position) {
			return mensajes.get(position);
		}

		public void setItem(int position, MensajeUsuarioEnPlaya comentario) {
			mensajes.set(position, comentario);
		}

		@Override
		public long getItemId(int position) {
			return mensajes.get(position).getIdUsuarioEmisor();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Valor por defecto con el que se inicializar el id de usuario.
			String iduser = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(), preferencesName,
					"id_user", "ERROR");

			// Usamos una plantilla distinta para los mensajes propios y para los recibidos

			String nombre = "";
			View v = null;

			if (isEmisor(getItem(position).getIdUsuarioEmisor(), Integer.valueOf(iduser))) {

				v = inflater.inflate(R.layout.item_mensaje_emisor, null);
				nombre = "Yo";
			} else {
				v = inflater.inflate(R.layout.item_mensaje_receptor, null);
				nombre = nombreReceptor;

			}

			v.setClickable(true);

			// Inicializamos las variables del holder para poder setear el contenido de la lista
			holder.idComentario = (TextView) v.findViewById(R.id.id_comentario);
			holder.txtTitulo = (TextView) v.findViewById(R.id.titulo_celda);
			holder.txtSubtitulo = (TextView) v.findViewById(R.id.subtitulo_celda);
			holder.txtFecha = (TextView) v.findViewById(R.id.fecha_celda);

			// Seteamos las variables del holder
			holder.txtTitulo.setText(getItem(position).getTextoMensaje());

			String fecha = ComunUtilidades.formatDateString(getItem(position).getFechaEntrada(), null,
					"dd/MM/yyyy HH:mm:ss");

			holder.txtSubtitulo.setText(nombre);
			holder.txtFecha.setText(fecha);

			Typeface font = Typeface.createFromAsset(context.getAssets(), "MaiandraGD.ttf");
			holder.txtTitulo.setTypeface(font);
			v.setTag(holder);

			return v;
		}

		private boolean isEmisor(int idEmisor, int idUsuario) {
			if (idEmisor == idUsuario) {
				return true;
			} else {
				return false;
			}
		}
	};

	public static class ViewHolder {
		private TextView idComentario;
		private TextView txtTitulo;
		private TextView txtSubtitulo;
		private TextView txtFecha;
	}

}
