/*
 * Builds a home screen with navigation buttons, two tabs listing the most visited beaches and the
 * news, and a panel for the beach the user is checked into, which is kept in the "MisPreferencias"
 * preferences. onCreateView inflates the layout and starts the first beach load, and
 * onActivityCreated then finds the views through the host activity, wires the buttons and sets up
 * the tabs, whose change listener starts a new load for the selected tab. Each load task runs an
 * HTTP GET that returns JSON, fills a new adapter in a static field on the background thread, and
 * attaches it on the UI thread when its error string is "0". The check-out task clears the
 * check-in preferences once the server reports success, and configurarEstoyEn reads those same
 * preferences to show or hide the panel.
 */
package es.sw.playasdecadiz.social.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import es.sw.playasdecadiz.CondicionesLegalesActivity;
import es.sw.playasdecadiz.MapaPlayasCercanasActivity;
import es.sw.playasdecadiz.MostrarLugarActivity;
import es.sw.playasdecadiz.OfflineActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.SearchPlayasActivity;
import es.sw.playasdecadiz.camara.PhotoIntentActivity;
import es.sw.playasdecadiz.comun.AppRater;
import es.sw.playasdecadiz.comun.BaseListadosActivity;
import es.sw.playasdecadiz.comun.ComunUtilidades;
import es.sw.playasdecadiz.mostrar.ListaUsuariosPlayaActivity;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.objects.Noticias;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.social.SocialActivity;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionFragment extends SherlockFragment {

	/**
	 * Key of the integer status in the check-out response; a value of 1 means success.
	 */
	private static final String TAG_SUCCESS = "success";
	private AdView adView;
	/**
	 * Display options for the shared ImageLoader, built in onActivityCreated.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// Playas JSONArray
	protected JSONArray playas = null;
	/**
	 * Static, so every instance of this fragment shares them; each load task replaces the adapter
	 * with a new instance in doInBackground and attaches it to its list in onPostExecute.
	 */
	public static ListAdapterFav adapter;
	public static ListAdapterNoticia adapterNoticia;
	public static int THEME = R.style.Theme_Sherlock;
	private ListView listaNoticias;
	private ImageButton cercanas, buscar, foto, creditos, meVoyPlaya,chatPlaya;
	private TextView noticias, visitas, estoyEnPlaya;
	private LinearLayout layoutEstoyEn;
	/**
	 * Instantiated directly and used here only for its jParser, its TAG_SUCCESS and TAG_PLAYAS
	 * keys, its listaAllLugares field and its getLugarFromJson helper.
	 */
	BaseListadosActivity baseListadosActivity = new BaseListadosActivity();
	JSONParser jsonParser = new JSONParser();
	/**
	 * Shared by DeleteUsuarioEnPlaya and LoadNoticias: each onPreExecute replaces it, and
	 * onPostExecute dismisses whichever dialog is current.
	 */
	private ProgressDialog pDialog;
	private ImageButton bannerCliente;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.main, container, false);
		// When no user id is stored, "0" is sent as the idUsuario parameter.
		String idUsuario = PreferenciasUtils.getStringAtributePreferences(
				getActivity(), "MisPreferencias", "id_user",
				"0");
		// The tab change listener is registered only after tab 0 is already selected, so it never
		// fires for the first tab; this call loads the Visitadas list instead.
		new LoadMasVisitadas().execute(idUsuario);
		return view;
	}

	/**
	 * The flag value 1 shows the panel with the stored beach name, or "Error!" if no name is
	 * stored, and any other value hides it. It dereferences layoutEstoyEn and estoyEnPlaya, so it
	 * may run only after onActivityCreated has assigned them; onResume calls it again so the panel
	 * is re-evaluated every time the fragment resumes.
	 */
	private void configurarEstoyEn() {

		if (PreferenciasUtils.getIntAtributePreferences(getActivity(),
				"MisPreferencias", "usuario_en_playa", 0) == 1) {
			layoutEstoyEn.setVisibility(View.VISIBLE);
			// Example: a stored name of Bolonia gives the text "Estoy en la playa 'Bolonia'".
			estoyEnPlaya
					.setText(String
							.format("Estoy en la playa \'%s\'",
									PreferenciasUtils
											.getStringAtributePreferences(
													getActivity(),
													"MisPreferencias",
													"usuario_en_playa_nombre",
													"Error!")));

		} else {
			layoutEstoyEn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AppRater.app_launched(getActivity());

		adView = SocialActivity.startAdview(getActivity());

		// Initialises the singleton ImageLoader with a default configuration built from the
		// application context; the imageLoader field refers to the same singleton.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity().getApplicationContext()).build();
		ImageLoader.getInstance().init(config);

		// A placeholder drawable replaces empty or failed URIs, images are cached in memory and on
		// disc, and RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ico_weather_na)
				.showImageOnFail(R.drawable.ico_weather_na).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// Views are looked up through the activity, which works because the view returned by
		// onCreateView is attached by now. The list is stored on baseListadosActivity so
		// LoadMasVisitadas can set its adapter.
		baseListadosActivity.listaAllLugares = (ListView) getActivity()
				.findViewById(R.id.main_list);

		listaNoticias = (ListView) getActivity().findViewById(
				R.id.lista_noticias);

		cercanas = (ImageButton) getActivity().findViewById(R.id.boton_cercanas);
		// Each of the four navigation buttons opens a single activity through navegarBotones.
		cercanas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navegarBotones(MapaPlayasCercanasActivity.class);
			}
		});

		buscar = (ImageButton) getActivity().findViewById(R.id.boton_search);
		buscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navegarBotones(SearchPlayasActivity.class);
			}
		});

		foto = (ImageButton) getActivity().findViewById(R.id.boton_foto);
		foto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navegarBotones(PhotoIntentActivity.class);
			}
		});

		creditos = (ImageButton) getActivity().findViewById(R.id.boton_creditos);	    
		creditos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				navegarBotones(CondicionesLegalesActivity.class);				
			}
		});

		TabHost tabs = (TabHost) getActivity().findViewById(
				android.R.id.tabhost);
		// A TabHost found by id must be set up before tabs are added to it.
		tabs.setup();

		// The tags "Visitadas" and "Noticias" are also the ids the change listener compares, so
		// renaming one means updating the other.
		TabHost.TabSpec spec = tabs.newTabSpec("Visitadas");
		spec.setContent(R.id.tab1);
		spec.setIndicator("Visitadas");
		tabs.addTab(spec);

		spec = tabs.newTabSpec("Noticias");
		spec.setContent(R.id.tab2);
		spec.setIndicator("Noticias");
		tabs.addTab(spec);


		tabs.setCurrentTab(0);
		
		// A new task starts on every switch, so a tab's data is fetched again each time it is
		// shown. Any tag other than "Visitadas" loads the news, and LoadNoticias ignores the user
		// id it receives.
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("Visitadas")) {
					String idUsuario = PreferenciasUtils
							.getStringAtributePreferences(getActivity(),
									"MisPreferencias", "id_user",
									"0");
					new LoadMasVisitadas().execute(idUsuario);
				} else {
					String idUsuario = PreferenciasUtils
							.getStringAtributePreferences(getActivity(),
									"MisPreferencias", "id_user",
									"0");
					new LoadNoticias().execute(idUsuario);
				}
			}
		});
		

		// These must be assigned before configurarEstoyEn runs just below.
		layoutEstoyEn = (LinearLayout) getActivity().findViewById(
				R.id.layout_estoy_aqui);
		estoyEnPlaya = (TextView) getActivity().findViewById(
				R.id.texto_estoy_aqui);
		meVoyPlaya = (ImageButton) getActivity().findViewById(
				R.id.button_me_voy);
		chatPlaya = (ImageButton) getActivity().findViewById(R.id.button_chat);

		configurarEstoyEn();

		// Check-out goes through the server first; the panel is hidden only when the response
		// reports success.
		meVoyPlaya.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DeleteUsuarioEnPlaya().execute();
			}
		});

		// Opens the user list for the checked-in beach, passing its stored id (default 0) and name
		// (default "Error!") as extras.
		chatPlaya.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentChat = new Intent(getActivity(),
						ListaUsuariosPlayaActivity.class);
				intentChat
				.putExtra(
						"id_playa",
						PreferenciasUtils
						.getIntAtributePreferences(
								getActivity(),
								"MisPreferencias",
								"usuario_en_playa_id",
								0));
				intentChat
				.putExtra(
						"nombre_playa",
						PreferenciasUtils
						.getStringAtributePreferences(
								getActivity(),
								"MisPreferencias",
								"usuario_en_playa_nombre",
								"Error!"));
				startActivity(intentChat);
			}
		});

	}

	
	@Override
	public void onResume() {
		super.onResume();
		configurarEstoyEn();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Starts the given activity class with no extras.
	 */
	public void navegarBotones(Class<?> clase) {
		Intent intent = new Intent(getActivity(), clase);
		startActivity(intent);
	}
	/**
	 * Returns true when an active network is connected; otherwise it opens OfflineActivity and
	 * returns false. Both branches overwrite the initial value of res.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		boolean res = true;
		if (netInfo != null && netInfo.isConnected()) {
			res = true;
		} else {
		    Intent intent = new Intent(getActivity().getApplicationContext(), OfflineActivity.class);
            startActivity(intent);
			res = false;
		}
		return res;
	}

	/**
	 * Ignores its arguments: the user id, the beach id and the end time are all read or built
	 * inside doInBackground. A result of 1 clears the check-in state, and any other value shows a
	 * connection error toast.
	 */
	class DeleteUsuarioEnPlaya extends AsyncTask<String, Integer, Integer>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Conectando con la playa...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Integer doInBackground(String... args) {
			// Check for success tag
			int success = 0;
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// If no user id is stored, the literal "ERROR" is sent as idusuario.
			String iduser= PreferenciasUtils.getStringAtributePreferences(getActivity(), "MisPreferencias", "id_user", "ERROR");

			// Formats the end time as year-month-day with a 24-hour clock, in the device's default
			// time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// The query parameters are appended straight to the URL string, so the params list
			// passed to the request stays empty.
			String url = "//beaches.example/app/functions/delete_usuario_en_playa.php";
			url+= "?idusuario="+iduser;
			url+= "&idplaya="+String.valueOf(PreferenciasUtils.getIntAtributePreferences(getActivity(), "MisPreferencias", "usuario_en_playa_id", 0));
			url+= "&fecha_fin="+String.valueOf(dateFormat.format(new Date()));

			// A JSONException leaves success at 0, which onPostExecute reports as a connection
			// error.
			try {
				jsonParser = new JSONParser();

				// getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(url, "GET",
						params);
				// check log cat for response
				Log.d("Create Response", json.toString());

				// check for success tag
				success = json.getInt(TAG_SUCCESS);

			} catch (JSONException e) {
			}
			return success;
		}

		@Override
		protected void onPostExecute(Integer result) {

			pDialog.dismiss();
			// Only 1 counts as success. Resetting the flag and the id to 0 and the name to "NO"
			// means configurarEstoyEn hides the panel from then on.
			if(result == 1){
				PreferenciasUtils.saveIntAtribute(getActivity(),	"MisPreferencias", "usuario_en_playa",0);
				PreferenciasUtils.saveIntAtribute(getActivity(),	"MisPreferencias", "usuario_en_playa_id",0);
				PreferenciasUtils.saveStringAtribute(getActivity(),	"MisPreferencias", "usuario_en_playa_nombre","NO");
				layoutEstoyEn.setVisibility(View.GONE);
			}else{
				Toast.makeText(
						getActivity(),
						R.string.error_conexion,
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Sends the request with no parameters. On success it builds a new adapterNoticia; if success
	 * is not 1, error stays "0" and onPostExecute attaches whatever adapterNoticia already holds,
	 * which is null if none was built yet.
	 */
	class LoadNoticias extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Cargando noticias...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// error stays "0" unless a JSONException or RuntimeException is thrown while
			// requesting or reading the response, in which case it becomes "1".
			String error = "0";
			JSONObject json = new JSONObject();
			
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// getting JSON string from URL

				json = baseListadosActivity.jParser
						.makeHttpRequest(
								"//beaches.example/app/functions/get_all_noticias.php",
								"GET", params);
				Log.d("Noticias: ", json.toString());
				// Checking for SUCCESS TAG

				int success = json.getInt(baseListadosActivity.TAG_SUCCESS);

				if (success == 1) {
					JSONArray noticias = json.getJSONArray("noticias");
					// The size argument is accepted but not used by the constructor.
					adapterNoticia = new ListAdapterNoticia(
							noticias.length(), getActivity());

					// looping through all news items
					for (int i = 0; i < noticias.length(); i++) {
						// Each item must contain all six keys; a missing key makes getInt or
						// getString throw, which aborts the whole load with error "1".
						JSONObject c = noticias.getJSONObject(i);

						int id = c.getInt("id_noticia");
						String categoria =  c.getString("nombre_categoria");
						String asunto = c.getString("asunto");
						String texto = c.getString("texto_noticia");
						String fecha = c.getString("fecha_noticia");
						String web = c.getString("web");

						Noticias noticia = new Noticias(id,categoria,asunto,texto,fecha,web);						
						
						// The adapter is not attached to any list while it is being filled here;
						// onPostExecute attaches it.
						adapterNoticia.addItem(noticia);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				error = "1";
			} catch (RuntimeException e) {
				e.printStackTrace();
				error = "1";
			}

			return error;
		}

		@Override
		protected void onPostExecute(final String error) {
			try {

				// onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable
				// at once. The surrounding catch swallows any exception, for example when
				// getActivity() returns null after the fragment has been detached.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (error.equals("0")) {
							listaNoticias.setAdapter(adapterNoticia);

						} else {
							Toast.makeText(getActivity(),
									R.string.error_conexion,
									Toast.LENGTH_SHORT).show();
						}
					}

				});
				pDialog.dismiss();
			} catch (Exception e2) {

			}

		}

	}
	
	/**
	 * Like LoadNoticias, but it sends the user id, shows no progress dialog and builds each row
	 * from getLugarFromJson plus the image URL.
	 */
	class LoadMasVisitadas extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String error = "0";
			JSONObject json = new JSONObject();
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// args[0] is the stored user id; both callers pass exactly one argument.
				params.add(new BasicNameValuePair("idUsuario", args[0]));
				// getting JSON string from URL

				json = baseListadosActivity.jParser
						.makeHttpRequest(
								"//beaches.example/app/functions/get_playas_mas_visitas.php",
								"GET", params);
				Log.d("Todas las playas: ", json.toString());
				// Checking for SUCCESS TAG

				int success = json.getInt(baseListadosActivity.TAG_SUCCESS);

				if (success == 1) {
					// The playas field keeps the most recently fetched array.
					playas = json.getJSONArray(baseListadosActivity.TAG_PLAYAS);
					adapter = new ListAdapterFav(
							playas.length(), getActivity());

					// looping through All places
					for (int i = 0; i < playas.length(); i++) {
						JSONObject c = playas.getJSONObject(i);

						Lugar lugar = baseListadosActivity.getLugarFromJson(c);
						// A missing url_imagen key throws and aborts the whole list with error
						// "1".
						String url_imagen = c.getString("url_imagen");
						lugar.setImagenPrevia(url_imagen);
						adapter.addItem(lugar);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				error = "1";
			} catch (RuntimeException e) {
				e.printStackTrace();
				error = "1";
			}

			return error;
		}

		@Override
		protected void onPostExecute(final String error) {
			try {

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (error.equals("0")) {
							// listaAllLugares is assigned in onActivityCreated.
							baseListadosActivity.listaAllLugares
									.setAdapter(adapter);

						} else {
							Toast.makeText(getActivity(),
									R.string.error_conexion,
									Toast.LENGTH_SHORT).show();
						}
					}

				});

			} catch (Exception e2) {

			}

		}

	}

	/**
	 * Keeps the news in memory. Each getView call inflates a new row, fills it and wires its link
	 * and share buttons to the item at that position.
	 */
	public class ListAdapterNoticia extends BaseAdapter {

		/**
		 * One holder instance is shared by every row, and its fields are overwritten on each
		 * getView call.
		 */
		public final ViewHolderNoticia holder = new ViewHolderNoticia();
		private ArrayList<Noticias> noticias = new ArrayList<Noticias>();
		/**
		 * Set from the activity here, then replaced in the constructor by an inflater for the
		 * context that is passed in.
		 */
		private LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		boolean auto;
		private Context context;

		public ListAdapterNoticia(int tam, Context context) {

			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void addItem(Noticias noticia) {
			noticias.add(noticia);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return noticias.size();
		}

		@Override
		public Noticias getItem(int position) {
			return noticias.get(position);
		}

		public void setItem(int position, Noticias noticia) {
			noticias.set(position, noticia);
		}

		@Override
		public long getItemId(int position) {
			// Uses the server's news id, not the position, as the item id.
			return noticias.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// convertView is ignored, so a new row is inflated on every call.
			View view = inflater.inflate(R.layout.noticias, null);
			view.setClickable(true);

			holder.asunto = ((TextView) view.findViewById(R.id.asunto));
			holder.categoria = ((TextView) view.findViewById(R.id.categoria));
			holder.fecha = ((TextView) view.findViewById(R.id.fecha));
			holder.texto = ((TextView) view.findViewById(R.id.noticia));

			holder.asunto.setText(getItem(position).getAsunto());
			holder.categoria.setText(getItem(position).getCategoria());
			String pattern = "dd/MM/yyyy";

			// Reformats the stored date to the dd/MM/yyyy pattern through the shared helper.
			String fecha = ComunUtilidades.formatDateString(getItem(position).getFecha(), null, pattern);
			holder.fecha.setText(fecha);
			holder.texto.setText(getItem(position).getTexto());



			final TextView web = (TextView) view.findViewById(R.id.web);
			web.setText(getItem(position).getWeb());
			if (web != null) {
				// A non-empty web value is underlined and opens in the browser when tapped; an
				// empty one stays plain text with no listener.
				if (!ComunUtilidades.isStringEmpty(web.getText().toString())) {
					SpannableString content = new SpannableString(web.getText().toString());
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					web.setText(content);
					web.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SocialActivity.openBrowser(getActivity(), web.getText().toString());
						}
					});

				}
			}

			ImageButton facebook = (ImageButton) view.findViewById(R.id.facebook);
			ImageButton twitter = (ImageButton) view.findViewById(R.id.twitter);
			ImageButton email = (ImageButton) view.findViewById(R.id.email);
			
			facebook.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View arg0) {
					// Channel 1 here and 2 for the next button. The subject is the app name
					// followed by the item's subject, and the body is web, " - ", then the text;
					// an empty web with text T gives " - T".
					SocialActivity.compartir(getActivity(),1,getString(R.string.app_playas_de_cadiz)+getItem(position).getAsunto(),getItem(position).getWeb() + " - "+getItem(position).getTexto());
				}
			});
			twitter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SocialActivity.compartir(getActivity(),2,getString(R.string.app_playas_de_cadiz)+getItem(position).getAsunto(),getItem(position).getWeb() + " - "+getItem(position).getTexto());
				}
			});
			email.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends the same subject and body by email with an empty recipient.
					SocialActivity.sendemail(getActivity(),"",getString(R.string.app_playas_de_cadiz)+getItem(position).getAsunto(),getItem(position).getWeb()+" - "+getItem(position).getTexto());
				}
			});

			view.setTag(holder);
			return view;
		}

	}

	public static class ViewHolderNoticia {
		private TextView fecha;
		private TextView categoria;
		private TextView asunto;
		private TextView texto;
	}

	/**
	 * Holds the most visited beaches. Each row shows the id, name, city and a bundled preview
	 * image, and tapping it opens the beach detail activity.
	 */
	public class ListAdapterFav extends BaseAdapter {

		public final ViewHolder holder = new ViewHolder();
		private ArrayList<Lugar> lugares = new ArrayList<Lugar>();
		boolean auto;
		private Context context;
		private HashMap<String, Bitmap> oldPicts = new HashMap<String, Bitmap>();
		private HashMap<Integer, ImageView> views;
		private HashMap<Integer, ProgressBar> viewsProgress;
		private final String BUNDLE_URL = "url";
		private final String BUNDLE_BM = "bm";
		private final String BUNDLE_POS = "pos";
		private final String BUNDLE_ID = "id";

		private LayoutInflater inflater;

		/**
		 * The size argument is unused, and the inflater set from the activity is replaced by one
		 * created from the context that is passed in.
		 */
		public ListAdapterFav(int tam, Context context) {

			super();
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;

			views = new HashMap<Integer, ImageView>();
			viewsProgress = new HashMap<Integer, ProgressBar>();
			inflater = LayoutInflater.from(context);
		}

		public void addItem(Lugar lugar) {
			lugares.add(lugar);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return lugares.size();
		}

		@Override
		public Lugar getItem(int position) {
			return lugares.get(position);
		}

		public void setItem(int position, Lugar lugar) {
			lugares.set(position, lugar);
		}

		@Override
		public long getItemId(int position) {
			// Uses the beach's own id as the item id.
			return lugares.get(position).get_id();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// convertView is ignored, so a new row is inflated on every call.
			View view = inflater.inflate(R.layout.listado_mas_visitadas, null);
			view.setClickable(true);
			holder.fondo = (RelativeLayout) view.findViewById(R.id.fondo_item);
			holder.url = ((TextView) view.findViewById(R.id.texto_url));
			holder.progress = (ProgressBar) view.findViewById(R.id.progress);
			holder.idPlaya = ((TextView) view.findViewById(R.id.id_playa));
			holder.txtTitulo = ((TextView) view.findViewById(R.id.titulo_celda));
			holder.txtSubtitulo = ((TextView) view
					.findViewById(R.id.subtitulo_celda));
			holder.progressDistacia = (ProgressBar) view
					.findViewById(R.id.progress_distancia);

			holder.idPlaya.setText(String.valueOf(getItem(position).get_id()));
			holder.txtTitulo.setText(getItem(position).getNombre());
			holder.txtSubtitulo.setText(getItem(position).getNombreCiudad());

			// The typeface is loaded from assets again on every getView call.
			Typeface font = Typeface.createFromAsset(context.getAssets(),
					"MaiandraGD.ttf");
			holder.txtTitulo.setTypeface(font);

			holder.url.setText(getItem(position).getImagenPrevia());

			// The distance progress bar is always hidden in this list.
			holder.progressDistacia.setVisibility(View.GONE);

			holder.fondo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MostrarLugarActivity.class);
					// The Parcelable extra and position are added only for a non-null item.
					if (lugares.get(position) != null) {
						Bundle contenedor = new Bundle();
						contenedor.putParcelable("lugar", lugares.get(position));
						intent.putExtras(contenedor);
						intent.putExtra("position", position);
					}
					// Started from the fragment, so any result comes back to this fragment's
					// onActivityResult with request code 1.
					startActivityForResult(intent, 1);

				}
			});

			holder.imagenPrevia = ((ImageView) view
					.findViewById(R.id.imagen_previa));
			holder.imagenPrevia.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// bundled preview image named "f" + beach id
			try {
				// Example: beach id 42 looks up the drawable "f42". If none exists, getIdentifier
				// returns 0, getDrawable throws, and the catch leaves the layout's default image
				// in place.
				String nombreImagen = "f"+String.valueOf(getItem(position).get_id());
				int resID = getResources().getIdentifier(nombreImagen, "drawable", getActivity().getPackageName()); 
				holder.imagenPrevia.setImageDrawable(getResources().getDrawable(resID));
			} catch (Exception e) {
			}

			return view;
		}
	}

	/**
	 * Holds the row views of the beach list; ListAdapterFav overwrites its fields on each getView
	 * call.
	 */
	public static class ViewHolder {

		private RelativeLayout fondo;
		private TextView url;
		private TextView idPlaya;
		private TextView txtTitulo;
		private TextView txtSubtitulo;
		private ProgressBar progress;
		private ImageView imagenPrevia;
		private ProgressBar progressDistacia;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
