package es.sw.playasdecadiz.mostrar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.ProgressDialogFragment;

import es.sw.playasdecadiz.MostrarLugarActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.ComunUtilidades;
import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.objects.Comentarios;
import es.sw.playasdecadiz.objects.Lugar;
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

public class Tab4Comentarios extends Fragment{

	private Lugar lugar;

	String idPlaya;
	String idUsuario;

    // Progress Dialog
    private ProgressDialogFragment pDialog;
	
    // JSON parser class
    JSONParser jsonParser = new JSONParser();
    
    private ListView listaAllComments;
    
    private EditText input;
    private Button botonInsert;
    private LinearLayout principal;
    
    private ListComentariosAdapter adapter;
    
    // array de comentarios
    JSONArray comentarios = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (container == null) {
            return null;
        }
        RelativeLayout root = (RelativeLayout)inflater.inflate(R.layout.mostrar_tab4, container, false);
        return root;        
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		lugar = ((MostrarLugarActivity)getActivity()).getLugar();
		
		listaAllComments = (ListView) getActivity().findViewById(R.id.list_comments);
		botonInsert = (Button) getActivity().findViewById(R.id.button_insert);
		input = (EditText) getActivity().findViewById(R.id.input_comentario);
		principal = (LinearLayout) getActivity().findViewById(R.id.layout_principal);
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	         @Override
	         public boolean onEditorAction(TextView v, int actionId,
	        		 KeyEvent event) {
	        	 boolean handled = false;
	        	 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	        	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
	        	    imm.hideSoftInputFromWindow(botonInsert.getWindowToken(), 0);
	        	    handled = true;
	        	 }
	        	 return handled;
	         }
	    }); 		
		
		//añade un listener al edittext para que si se introduce texto se modifiquen 
        //los parámetros del botón insertar comentario para que se active
        input.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!ComunUtilidades.isStringEmpty(input.getText().toString())) {
                	botonInsert.setBackgroundResource(R.drawable.button_cancel_background);
                	botonInsert.setEnabled(true);
                } else {
                	botonInsert.setBackgroundResource(R.drawable.button_disabled_background);
                	botonInsert.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) { }
        });
	        
        //obtiene el valor del usuario
        final String idUsuario = PreferenciasUtils.getStringAtributePreferences(getActivity(), "MisPreferencias", "id_user", "0");
		
		botonInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
    			if(input.getText() != null && !input.getText().toString().equals("")) {
	                // creates a new comment in background thread
	                new CreateNewComment().execute(
	                	input.getText().toString(),
	                	idUsuario
	                );
	                
	                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.showSoftInput(botonInsert, 0);
	                
	                ((MostrarLugarActivity)getActivity()).getTabWidget().setVisibility(View.VISIBLE);
    			}
            }
        });

		principal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(botonInsert.getWindowToken(), 0);
            }
        });

        adapter = new ListComentariosAdapter(0, getActivity());
        
        // carga todos los comentarios en segundo plano
        new LoadAllComments().execute();
        
	}

	/** Al introducir un nuevo post realiza scroll hasta el final */
	private void scrollMyListViewToBottom() {
		listaAllComments.post(new Runnable() {
			@Override
			public void run() {
		        listaAllComments.setSelection(adapter.getCount() - 1);
			}
		});
	}
	
    // static variables para los nodos de respuesta de JSON
    private static final String TAG_SUCCESS = "success",
    		TAG_COMMENT = "comentarios",
    		TAG_COMMENT_IN = "comentario",
    		TAG_ID = "id_comentario",
    		TAG_USER = "nombre_usuario",
    		TAG_DATE = "fecha_creacion";	
	
	class CreateNewComment extends AsyncTask<String, String, Comentarios> {

		String error = "0";
		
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
		 * Inseta nuevo comentario
		 * */
		protected Comentarios doInBackground(String... args) {
			Comentarios comentario = null;

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// el comentario se codifica para que sea válido dentro de la url
			String url;
			try {
				url = CommonUtilities.url_create_comment+"?comentario="+URLEncoder.encode(args[0], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				error = "1";
				return comentario;
			}
			url = url+"&idplaya="+String.valueOf(lugar.get_id());
			url = url+"&idusuario="+args[1];
	
			try {
				jsonParser = new JSONParser();
				JSONObject json = 
						jsonParser.makeHttpRequest(url,
						"GET", params);
		
				// check log cat fro response
				Log.d("Create Response", json.toString());
		
				// check for success tag
				int success = json.getInt(TAG_SUCCESS);
	
				if (success == 1) {
					// comentario creado correctamente
		            comentarios = json.getJSONArray(TAG_COMMENT_IN);

					// recojo los comentarios de mi json y los paso al array de objetos
					for(int i = 0; i < comentarios.length(); i++){
						int id = comentarios.getJSONObject(i).getInt(TAG_ID);
						String coment = args[0];
						String fecha = ComunUtilidades.getTodayString();
				        String user = PreferenciasUtils.getStringAtributePreferences(getActivity(), "MisPreferencias", "user", "anonimo");
						comentario = new Comentarios(id, coment, fecha, user);
					}
				} else if (success == 2) {
					// comentario ya añadido
					error = "2";
				}
		
			} catch (JSONException e) {
				error = "1";
			} catch (RuntimeException e) {
				error = "1";
			}
	
			return comentario;
		}

		@Override
		protected void onPostExecute(final Comentarios comentario) {
			// si se ha salido de la pantalla, el fragmento ya no tiene actividad ni diálogo que cerrar
			if (getActivity() == null)
				return;
			// quita el diálogo una vez obtenidos los datos
			pDialog.dismiss();

			//actualiza la lista
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					
					if(error.equals("0") && comentario != null) {
						//añade al adapter
						adapter.addItem(comentario);
		        		scrollMyListViewToBottom();
					} else if(error.equals("2")) {
						//mensaje si comentario duplicado
			        	Toast.makeText(getActivity(), R.string.error_coment_duplicado,Toast.LENGTH_LONG).show();
					} else {
						//aviso al usuario si no hay conexión
			        	Toast.makeText(getActivity(), R.string.error_conexion,Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		}
	}
	
    /**
     * Clase para pasar a los valores
     **/
    public static class ViewHolder {
            private TextView idComentario
            , txtTitulo
            , txtNombre
            , txtFecha;
    }
	
	protected class ListComentariosAdapter extends BaseAdapter {

	  public final Tab4Comentarios.ViewHolder holder = new ViewHolder();

	  private ArrayList<Comentarios> comentarios = new ArrayList<Comentarios>();

	  private LayoutInflater inflater = (LayoutInflater) Tab4Comentarios.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	  private Context	context;

	  boolean	auto;

	  public ListComentariosAdapter(int lista, Context context) {
	    this.context = context;
	    inflater = LayoutInflater.from(context);
	  }

	  public void addItem(Comentarios comentario) {
	    comentarios.add(comentario);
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

	  public void setItem(int position, Comentarios item) {
		  comentarios.set(position, item);
	  }

	  @Override
	  public long getItemId(int position) {
	    return comentarios.get(position).getId();
	  }

	  @SuppressLint("InflateParams") @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View vi = inflater.inflate(R.layout.listado_control_comentarios, null);
		vi.setClickable(true);

	    holder.idComentario = (TextView) vi.findViewById(R.id.id_comentario);
	    holder.txtTitulo = (TextView) vi.findViewById(R.id.titulo_celda);
	    holder.txtNombre = (TextView) vi.findViewById(R.id.subtitulo_celda);
	    holder.txtFecha = (TextView) vi.findViewById(R.id.fecha_celda);

	    holder.idComentario.setText(String.valueOf(getItem(position).getId()));
	    holder.txtTitulo.setText(getItem(position).getComentario());
	    

        holder.txtNombre.setText(getItem(position).getNombreUsuario());
	    holder.txtFecha.setText(getItem(position).getFecha());

	    vi.setTag(holder);
		return vi;
	}
	}
	
	
	/**
	 * Recoge los comentarios.
	 * */
	class LoadAllComments extends AsyncTask<String, String, String> {
	
		/**
		 * Antes de iniciar el background
		 * Carga el diálogo
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialogFragment("Cargando comentarios. Por favor espere...");
			pDialog.setCancelable(false);
			pDialog.show(getFragmentManager(), "cargando");
		}
	
		/**
		 * Obtiene todos los comentarios de la playa desde la url
		 * */
		protected String doInBackground(String... args) {
			
			String response = "0";
			
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", String.valueOf(lugar.get_id())));
		
				// obtendo el json socket
				JSONObject json = jsonParser.makeHttpRequest(CommonUtilities.url_all_comentarios, "GET", params);
		
				// Cargando Comentarios creados...
				Log.d("Comentarios: ", json.toString());
		
				// check for success tag
				int success = json.getInt(TAG_SUCCESS);
	
				if (success == 1) {
		            // Si existen comentarios
		
		            // vuelca el json al array de comentarios
		            comentarios = json.getJSONArray(TAG_COMMENT);

					// recojo los comentarios de mi json y los paso al array de objetos
					for(int i = 0; i < comentarios.length(); i++){
						JSONObject c = comentarios.getJSONObject(i);
						
						int id = c.getInt(TAG_ID);
				        String coment = c.getString(TAG_COMMENT_IN);
				        String sFecha = "dd/MM/yyyy";
				        String fecha = ComunUtilidades.formatDateString(c.getString(TAG_DATE), null, sFecha);
				        String user = c.getString(TAG_USER);
						// creo el objeto comentario
						Comentarios comentario = new Comentarios(id, coment, fecha, user);
			        	//añade al adapter
						adapter.addItem(comentario);
					}
				}
	
			} catch (JSONException e) {
				response = "1";
			} catch (RuntimeException e) {
				response = "1";
			} catch (Exception e) {
				response = "1";
			}
		
			return response;
		}
	
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(final String response) {
			if (getActivity() == null)
				return;
			// quita el diálogo una vez obtenidos los datos
			pDialog.dismiss();

			// Actualiza la lista
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					
					if(response.equals("0")) {
						listaAllComments.setAdapter(adapter);
					} else {
						//aviso al usuario si no hay conexión

			        	Toast.makeText(getActivity(), R.string.error_conexion,Toast.LENGTH_SHORT).show();
					}
				}
			});
	
		}
	}
}
