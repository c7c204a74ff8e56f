package es.sw.playasdecadiz.mostrar.servicios;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.ProgressDialogFragment;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.ComunUtilidades;
import es.sw.playasdecadiz.objects.Comentarios;
import es.sw.playasdecadiz.objects.Servicios;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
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

public class Tab2Comentarios extends Fragment {
	EditText input;
	Button botonInsert;
	// Progress Dialog
	private ProgressDialogFragment pDialog;
	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	private ListComentariosAdapter adapter;
	Point p;
	private Servicios servicio;
	JSONArray comentarios = null;
	private ListView listaAllComments;
	String error = "0";
	String idUsuario;
	String idServ;

	// comentarios
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_COMMENT= "comentarios";
	private static final String TAG_COMMENT_IN = "comentario";

	private static final String TAG_ID = "id_comentario";
	private static final String TAG_DATE = "fecha_creacion";
	private static final String TAG_USER = "nombre_usuario";

	/**
	 * Constructor del fragmento
	 * 
	 */
	public Tab2Comentarios() {

	}

	/**
	 * Inflar el layout en la vista de este fragmento
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflar el layout mostrar_tab4 para este fragmento
		return (container == null) ? null : (RelativeLayout) inflater.inflate(
				R.layout.mostrar_tab4, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (this.getActivity().getIntent().getExtras() != null) {
			servicio = this.getActivity().getIntent().getExtras()
					.getParcelable("servicio");
		}
		botonInsert = (Button) getActivity().findViewById(R.id.button_insert);
		input = (EditText) getActivity().findViewById(R.id.input_comentario);
		final String idUsuario = PreferenciasUtils.getStringAtributePreferences(getActivity(), "MisPreferencias","id_user", "0");

		/**
		 * Evento listener del boton
		 */
		botonInsert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (input.getText() != null
						&& !input.getText().toString().equals("")) {
					// Creating new comment in background thread
					String[] args = { input.getText().toString(), idUsuario };
					new CreateNewComment().execute(args);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(botonInsert, 0);
				}
			}
		});

		/**
		 * Controlar los cambios en el input
		 */
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!ComunUtilidades.isStringEmpty(input.getText().toString())) {
					botonInsert
							.setBackgroundResource(R.drawable.button_cancel_background);
					botonInsert.setEnabled(true);
				} else {
					botonInsert
							.setBackgroundResource(R.drawable.button_disabled_background);
					botonInsert.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Obtenemos la lista de comentarios de la actividad
		listaAllComments = (ListView) getActivity().findViewById(
				R.id.list_comments);
		new LoadAllComments().execute();

	}

	private void scrollMyListViewToBottom() {
		listaAllComments.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				listaAllComments.setSelection(adapter.getCount() - 1);
			}
		});
	}

	/**
	 * Background Async Task to Create new comment
	 * */
	class CreateNewComment extends AsyncTask<String, Comentarios, Comentarios> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialogFragment("Guardando comentarios...");
			pDialog.setCancelable(false);
			pDialog.show(getFragmentManager(), "cargando");
		}

		/**
		 * Creating a new comment
		 * */
		protected Comentarios doInBackground(String... args) {
			Comentarios comentario = null;
			error = "0";
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// El texto del comentario va codificado en la URL
			String comentarioCodificado;
			try {
				comentarioCodificado = URLEncoder.encode(args[0], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				comentarioCodificado = args[0];
			}

			// Forma de la llamada al webservice
			String url = "//app-host.example/app/functions/insert_comentario_serv.php";
			// Llamada al servicio pasador parametros
			url += "?comentario=" + comentarioCodificado;
			url += "&idserv=" + servicio.get_id();
			url += "&idusuario=" + args[1];

			try {
				jsonParser = new JSONParser();
				// Obtenemos los datos en modo GET
				JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);

				// Vemos si ha habido error a la hora de crear el comentario
				Log.d("Create Response", json.toString());
				int success;
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {

					comentarios = json.getJSONArray(TAG_COMMENT_IN);
					for (int i = 0; i < comentarios.length(); i++) {
						int id = comentarios.getJSONObject(i).getInt(TAG_ID);
						String coment = args[0];
						String fecha = ComunUtilidades.getTodayString();
						String user = PreferenciasUtils
								.getStringAtributePreferences(getActivity(),
										"MisPreferencias", "user", "anonimo");
						comentario = new Comentarios(id, coment, fecha, user);
					}

				} else {
					if (success == 2) {
						error = "2";
					}
				}
			} catch (JSONException e) {
				error = "1";
			} catch (RuntimeException re) {
				error = "1";
			}

			return comentario;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(final Comentarios comentario) {
			// Tras salir de la pantalla no queda nada que actualizar
			if (getActivity() == null)
				return;
			// también con la pantalla parada y su estado guardado
			getFragmentManager().beginTransaction().remove(pDialog).commitAllowingStateLoss();

			// updating UI from Background Thread
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					if (error.equals("0") && comentario != null) {
						adapter.addItem(comentario);
						scrollMyListViewToBottom();

					} else {
						if (error.equals("2")) {
							Toast.makeText(getActivity(),
									R.string.error_coment_serv_duplicado,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), R.string.error_conexion,
									Toast.LENGTH_SHORT).show();
						}
					}

				}
			});

		}

	}

	protected class ListComentariosAdapter extends BaseAdapter {
		private ArrayList<Comentarios> comentarios = new ArrayList<Comentarios>();
		private LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		public final ViewHolder holder = new ViewHolder();
		/** Context */
		private Context context;
		boolean auto;

		public ListComentariosAdapter(int size, Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Anyade un elemento a la lista
		 * 
		 * @param objeto
		 * */
		public void addItem(Comentarios objeto) {
			comentarios.add(objeto);
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return comentarios.size();
		}

		@Override
		public Comentarios getItem(int position) {
			return comentarios.get(position);
		}

		public void setItem(int position, Comentarios comentario) {
			comentarios.set(position, comentario);
		}

		@Override
		public long getItemId(int position) {
			return comentarios.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.listado_control_comentarios,
					null);
			view.setClickable(true);

			holder.idComentario = (TextView) view
					.findViewById(R.id.id_comentario);
			holder.txtTitulo = (TextView) view.findViewById(R.id.titulo_celda);
			holder.txtNombre = (TextView) view
					.findViewById(R.id.subtitulo_celda);
			holder.txtFecha = (TextView) view.findViewById(R.id.fecha_celda);

			holder.idComentario
					.setText(String.valueOf(this.getItem(position).getId()));
			holder.txtTitulo.setText(this.getItem(position).getComentario());
			holder.txtNombre.setText(this.getItem(position).getNombreUsuario());
			holder.txtFecha.setText(this.getItem(position).getFecha());

			view.setTag(holder);

			return view;
		}

	}

	class LoadAllComments extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialogFragment("Cargando comentarios. Por favor espere...");
			pDialog.setCancelable(false);
			pDialog.show(getFragmentManager(), "cargando");
		}

		/**
		 * getting all comments from url
		 * */
		protected String doInBackground(String... args) {
			String error = "0";
			try {
				if (adapter == null) {

					// Built parameters
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id", String
							.valueOf(servicio.get_id())));

					// getting JSON string from URL
					JSONObject json = jsonParser.makeHttpRequest(
							"//app-host.example/app/functions/get_comentarios_serv.php", "GET",
							params);

					// Check your log cat for JSON reponse
					Log.d("Comentarios: ", json.toString());

					// Checking for SUCCESS TAG
					int success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						// devolvemos al proceso que nos llamo
						comentarios = json.getJSONArray(TAG_COMMENT);
						adapter = new ListComentariosAdapter(comentarios.length(), Tab2Comentarios.this.getActivity());
						// looping through all comments
						for (int i = 0; i < comentarios.length(); i++) {
							JSONObject c = comentarios.getJSONObject(i);
							// Almacenamos cada uno en el objeto
							int id = c.getInt(TAG_ID);
							String coment = c.getString("comentario");
							String fecha = ComunUtilidades.formatDateString(c.getString(TAG_DATE),null, "dd/MM/yyyy");
							String user = c.getString(TAG_USER);
							Comentarios comentario = new Comentarios(id,coment, fecha, user);
							// Lo incluimos en el adapter y asi se muestra en la
							// lista
							adapter.addItem(comentario);
						}

					} else {
						// no comments found
						adapter = new ListComentariosAdapter(0, getActivity());
					}
				}
			} catch (JSONException e) {
				error = "1";
			} catch (RuntimeException re) {
				error = "1";
			} catch( Exception ex){
				error = "1";
			}

			return error;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(final String error) {
			if (getActivity() == null)
				return;
			// dismiss the dialog after getting all comments, also with the screen stopped and its state saved
			getFragmentManager().beginTransaction().remove(pDialog).commitAllowingStateLoss();
			// updating UI from Background Thread
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (error.equals("0")) {
						listaAllComments.setAdapter(adapter);
					} else {
						// Lista vacía, para que los comentarios nuevos se añadan a ella
						adapter = new ListComentariosAdapter(0, getActivity());
						listaAllComments.setAdapter(adapter);
						Toast.makeText(getActivity(), R.string.error_conexion,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		}

	}

	/**
	 * Clase estatica con parametros
	 * 
	 */
	public static class ViewHolder {
		private TextView idComentario;
		private TextView txtTitulo;
		private TextView txtNombre;
		private TextView txtFecha;

	}
}
