package es.sw.playasdecadiz.viewpager;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.sw.playasdecadiz.MostrarLugarActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.ComunUtilidades;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page fragment for one place (Lugar), showing either the main info layout or the extra-details
 * layout depending on the layout id in mContent.
 */
public final class TestFragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_LUGAR = "TestFragment:Lugar";
    private static final String TAG_CARAC = "carac";
    private static final String TAG_ID = "id";
    private static final String TAG_SUCCESS = "success";
    
    private static final int[] ITEM_DRAWABLES = { R.drawable.email,
	    R.drawable.facebook, R.drawable.twitter };
    
    JSONParser jsonParser = new JSONParser();
    
    //Propiedades para la playa
    private int mContent;
    private Lugar lugar;

    private TextView votos;//Numero de votos que tiene la playa.
    private TextView nombre;//Nombre de la playa.
    private TextView descripcion;//Descripción de la playa.
	private RatingBar rating;//Valoración de la playa.
	private TextView tipoArena;
	private TextView gradoUrba;
	private TextView gradoOcupa;
	private TextView condiciones;
	private TextView longPlaya;
	private TextView anchura;
    
    //Para el rating
    private int numVotos;
    private float valoracion;
    private String id;
    private int success;
   
    
    
    // Caracteristicas sobre las playas:
    JSONArray caracJSON = null;
	List<Integer> listaCarac= new ArrayList<Integer>();
	
	
	//Otros métodos:
    public static TestFragment newInstance(Object content, Lugar lugar) {
        TestFragment fragment = new TestFragment();
        // content must be a boxed layout resource id; any other type throws ClassCastException
        // here.
        fragment.mContent = (Integer)content;
        fragment.lugar = lugar;
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContent and lugar are not put into the fragment arguments, so after recreation they only
        // survive through the values written in onSaveInstanceState.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getInt(KEY_CONTENT);
            lugar = savedInstanceState.getParcelable(KEY_LUGAR);
        }
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated and the fragment has no view. Both layouts must
        // have a RelativeLayout root or the cast fails.
        RelativeLayout layout = container == null ? null : (RelativeLayout)inflater.inflate(mContent, container, false);
        return layout;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // "0" is the user id sent with a vote when no user id is stored in preferences.
        this.id = PreferenciasUtils.getStringAtributePreferences(getActivity(),
				"MisPreferencias",
				"id_user", "0");
        
        // Views are looked up through the activity's view tree, so this must run after the
        // fragment view is attached, which onActivityCreated guarantees.
        if(mContent == R.layout.mostrar_tab0){
        	loadInfoPlaya1();
        }
        else if(mContent == R.layout.mostrar_tab0_extra){
        	loadInfoPlaya2();
        }
    }
    
    /**
	 * Load de la información de la playa en Layout principal.
	 */
	private void loadInfoPlaya1() {
		try {
			
			this.votos = (TextView) getActivity().findViewById(R.id.texto_votos); //NUMERO DE VOTOS
			this.nombre = (TextView) getActivity().findViewById(R.id.eti_nombre);
			this.descripcion = (TextView) getActivity().findViewById(R.id.eti_desc);
			
			votos.setText("(" + lugar.getNumVotos() + " votos)");//Para que salga algo más que un número sin explicar
			this.nombre.setText(lugar.getNombre());
			
			//cambiamos la fuente al nombre:
	    	Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
	    			"MaiandraGD.ttf");
	    	this.nombre.setTypeface(font);
			
			this.descripcion.setText(lugar.getDescripcion());
			
			//Valoración si el user no ha valorado ya la playa:
			this.rating = (RatingBar) getActivity().findViewById(R.id.rating);
			this.rating.setRating(lugar.getValoracion());
			// A stored non-zero user rating means this user has already voted, so the bar is
			// locked.
			if (this.lugar.getValUser() != null
					&& this.lugar.getValUser() != 0 
					&& !this.lugar.getValUser().equals("null"))//comprobamos
					{
				this.rating.setEnabled(false);
			} else {
				this.rating.setEnabled(true);
			}
			this.rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				public void onRatingChanged(RatingBar ratingBar,
						float rating, boolean fromUser) {

					((MostrarLugarActivity) getActivity()).getLugar()
							.setValUser((double) rating);
					// calculateRating must run before the task starts: RatingPlaya posts the
					// valoracion and numVotos fields that it updates.
					calculateRating(rating);
					(new RatingPlaya()).execute(id, String.valueOf(rating));

				}
			});
			
			int itemCount = ITEM_DRAWABLES.length;
	        for (int i = 0; i < itemCount; i++) {
	            ImageView item = new ImageView(getActivity());
	            item.setImageResource(ITEM_DRAWABLES[i]);
	        }
			
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * Load de la información de la playa en segundo Layout
	 */
	private void loadInfoPlaya2() {
		this.tipoArena = (TextView) getActivity().findViewById(R.id.texto_tipo_arena);
		this.gradoUrba = (TextView) getActivity().findViewById(R.id.texto_grado_urba);
		this.gradoOcupa = (TextView) getActivity().findViewById(R.id.texto_grado_ocupa);
		this.condiciones = (TextView) getActivity().findViewById(R.id.texto_condiciones);
		this.longPlaya = (TextView) getActivity().findViewById(R.id.texto_longitud_playa);
		this.anchura = (TextView) getActivity().findViewById(R.id.texto_anchura);
		this.tipoArena.setText(lugar.getTipoArena());
		this.gradoUrba.setText(lugar.getGradoUrba());
		this.gradoOcupa.setText(lugar.getGradoOcupa());
		this.condiciones.setText(lugar.getCondicionesAgua());
		this.longPlaya.setText(lugar.getLongitudPlaya().toString());
		this.anchura.setText(lugar.getAnchuraMedia().toString());
		(new LoadCaracteristicas()).execute();
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, mContent);
        outState.putParcelable(KEY_LUGAR, lugar);
    }
    
    /**
	 * Refresca el layout con la nueva valoración tras la votación del usuario.
	 * 
	 * @param valorUser
	 *            Valoración del usuario obtenida del RatingBar
	 */
	private void calculateRating(float valorUser) {
		// New average = (votes * average + new vote) / (votes + 1), rounded half-up to one
		// decimal. Example: 4 votes averaging 3.5 plus a 5 gives 19 / 5 = 3.8; 2 votes at 4.0 plus
		// a 3 gives 11 / 3 = 3.67, shown as 3.7.
		this.numVotos = lugar.getNumVotos();
		float valoracionTemp = this.lugar.getValoracion();

		float tempCALC;
		// Realizar el calculo de la valoración media (valTemp es el cálculo de
		// la valoración media actual).
		tempCALC = ((this.numVotos * valoracionTemp) + valorUser)
				/ (this.numVotos + 1);
		// Valoración *.0 para que quede la valoración media con una decimal.
		BigDecimal bd = new BigDecimal(tempCALC); 
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		this.valoracion = bd.floatValue(); //ahora sí lo convertimos a float...
		// Sumamos 1 al número de votos
		this.numVotos++;
		// Cambiar valores
		((MostrarLugarActivity) getActivity()).getLugar().setValoracion(
				this.valoracion);
		((MostrarLugarActivity) getActivity()).getLugar().setNumVotos(
						this.numVotos);
		// Poner los votos para que se actualice inmediatamente
		this.votos.setText("("
				+ ((MostrarLugarActivity) getActivity()).getLugar()
						.getNumVotos() + " votos)");
	}
    
    /**
 	 * Muestra los iconos de las características en filas de 7.
 	 */
    public void setupCaract(){
    	try {
			LinearLayout ll1 = (LinearLayout) getActivity().findViewById(R.id.layout_caract1);
			LinearLayout ll2 = (LinearLayout) getActivity().findViewById(R.id.layout_caract2);
			LinearLayout ll3 = (LinearLayout) getActivity().findViewById(R.id.layout_caract3);
			// Icons fill rows of 7: 16 ids give 7, 7 and 2. Everything past the 14th goes into the
			// third row, so 25 ids put 11 there. An empty list adds nothing.
			if (this.listaCarac.size() < 7) {
				for (int i = 0; i < this.listaCarac.size(); i++) {
						ll1.addView(getImage(ComunUtilidades.chooseDrawable(this.listaCarac
								.get(i))));
				}
			} else if ((this.listaCarac.size() >= 7)
					&& (this.listaCarac.size() < 14)) {
				for (int i = 0; i < 7; i++) {
						ll1.addView(getImage(ComunUtilidades.chooseDrawable(this.listaCarac
								.get(i))));
				}
				for (int i = 7; i < this.listaCarac.size(); i++) {
						ll2.addView(getImage(ComunUtilidades.chooseDrawable(this.listaCarac
								.get(i))));
				}
			} else if (this.listaCarac.size() >= 14) {
				for (int i = 0; i < 7; i++) {
						// Añadir imagen en caract1
						ll1.addView(getImage(ComunUtilidades.chooseDrawable(this.listaCarac
								.get(i))));
				}
				for (int i = 7; i < 14; i++) {
						ll2.addView(getImage(ComunUtilidades
								.chooseDrawable(this.listaCarac.get(i))));
				}
				for (int i = 14; i < this.listaCarac.size(); i++) {
						ll3.addView(getImage(ComunUtilidades.chooseDrawable(this.listaCarac
								.get(i))));
				}
			}
		} catch (NullPointerException e) {
			Log.e("TestFragment", "Error al mostrar las características", e);
		} catch (Exception e) {
			Log.e("TestFragment", "Error al mostrar las características", e);
		}
    }
    
    /**Obtener imagen por ID
 	 */
    private ImageView getImage(int id) {
		ImageView imageView1_temp = new ImageView(getActivity()
				.getApplicationContext());
		imageView1_temp.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		imageView1_temp.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView1_temp
				.setImageDrawable(getResources().getDrawable(id));

		return imageView1_temp;
	}
    
    /**
	 * AsynkTask para cargar las características de la playa.
	 */
	class LoadCaracteristicas extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		
		/**
		 * Cargar las características de la playa del JSON
		 * */
		protected String doInBackground(String... args) {
			String error = "0"; //Para saber si se produjo un error o no
			// A non-empty list skips the request and still returns "0", so onPostExecute redraws
			// the icons from the ids already loaded.
			if (listaCarac.isEmpty()) {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				JSONObject json = new JSONObject();
				try {
                    Bundle todosParametros = getActivity().getIntent().getExtras();
                    // lugar is replaced by the "lugar" parcelable from the activity's intent
                    // extras before its id is sent.
                    lugar = todosParametros.getParcelable("lugar");
					// Producir peticion con metodo GET de la caracteristicas de
					// la playa
					params.add(new BasicNameValuePair(
							"id",
							String.valueOf(lugar.get_id())));

					// Obtener respuesta
                    json = jsonParser.makeHttpRequest("//api.example/app/functions/get_caract_playa.php",
                            "GET", params);
					
					Log.d("Servicios de la playa: ", json.toString());
					
					// Comprobar si es correcto o error
					if (json.getInt(TAG_SUCCESS) == 1) {
						// Obtener array de JSON
						caracJSON = json
								.getJSONArray(TAG_CARAC);
						
						// Bluce for recorrer el JSON
						for (int i = 0; i < caracJSON.length(); i++) {
							JSONObject caract = caracJSON
									.getJSONObject(i);
							// Guardar datos de cada elemento json en variables
							Integer id = Integer.valueOf(caract
									.getInt(TAG_ID));
							// Añadir datos a la lista
							listaCarac.add(id);
						}
					}
				} 
				catch (JSONException e) {
					// "1" makes onPostExecute skip setupCaract.
					error="1";
				} 
				catch (RuntimeException e) {
					error="1";
				} catch (Exception e) {
					error="1";
				}
			}
			return error;
		}

		/**
		 * Despues de completar la tarea en segundo plando, actualizar el layout.
		 **/
		protected void onPostExecute(final String error) {
			// Once the user has left the screen, the fragment has no activity left to update.
			if (getActivity() == null)
				return;
			// onPostExecute already runs on the UI thread, so this Runnable runs straight away.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (error != null && error.equals("0")){
					// Mostrar características en el layout
					setupCaract();
					}
				}
			});
		}

	}
	
	/**
	 * Posts the user's vote together with the locally recalculated average and vote count.
	 */
	class RatingPlaya extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Producir peticion con metodo POST para actualizar la valoración.
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Produce API call with method POST with the values
			params.add(new BasicNameValuePair("id",
					String.valueOf(lugar.get_id())));
			params.add(new BasicNameValuePair(
					"valoracion", String
							.valueOf(valoracion)));
			params.add(new BasicNameValuePair(
					"numVotos", String
							.valueOf(numVotos)));
			params.add(new BasicNameValuePair(
					"idUsuario", args[0]));
			// args[0] is the user id and args[1] the chosen rating. When no rating is passed, the
			// vote count is sent in its place.
			params.add(new BasicNameValuePair(
					"valUsuario", args.length > 1 ? args[1] : String
							.valueOf(numVotos)));
			JSONObject json = jsonParser.makeHttpRequest(
					"//api.example/app/functions/rating_playa.php",
					"POST", params);
			
			Log.d("Valorar", json.toString());

			// Comprobar si es correcto o error
			success = json.getInt(TAG_SUCCESS);
	
			} 
			catch (JSONException e) {
			}
			catch (RuntimeException e) {
			}
			return null;
		}

		protected void onProgressUpdate(Integer valoracion) {
		}

		/**
		 * Mostrar Toast
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			// Only success == 1 locks the bar, so after any other result the user can vote again.
			if (success == 1) {
				Toast.makeText(getActivity(), "Gracias por votar!",
						Toast.LENGTH_SHORT).show();
				rating.setEnabled(false);
			} else {
				Toast.makeText(getActivity(), "Hubo un error. Int\ufffdntelo m\ufffds tarde",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
