/*
 * Base for screens that list beaches: it asks for one GPS fix when created, turns JSON records
 * into Lugar objects, and offers two adapters, one flat and one with city header rows, that draw
 * each beach's name, city, bundled image and, once a fix exists, its distance. The location
 * listener and the adapters share userLastLocation: the first fix stores it, stops updates and
 * redraws adapter so rows gain their distance. A tapped row hands the beach and its index in the
 * flat adapter to navegarActivity with MostrarLugarActivity. When a NAV_EDIT result comes back OK,
 * onActivityResult puts the returned beach at that index of adapter.
 */
package es.sw.playasdecadiz.comun;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.MostrarLugarActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseListadosActivity extends BaseActivity {

	protected static final int CODIGO_PETICION = 100;

	// JSON Node names
	public final String TAG_SUCCESS = "success";
	public final String TAG_PLAYAS = "playas";
	public final String TAG_CIUDADES = "ciudades";
	/**
	 * From here to TAG_ID_VISIT these are the keys getLugarFromJson reads; each must be present in
	 * a record, because JSONObject.getString throws JSONException when a key is missing.
	 */
	public final String TAG_ID = "id";
	public final String TAG_NAME = "nombre";
	public final String TAG_DESC = "descripcion";
	public final String TAG_ID_CITY = "id_ciudad";
	public final String TAG_NAME_CITY = "nombre_ciudad";
	public final String TAG_LAT = "latitud";
	public final String TAG_LONG = "longitud";
	public final String TAG_VALORA = "valoracion";
	public final String TAG_TIPO_ARENA = "tipo_arena";
	public final String TAG_GRADO_URBA = "grado_urba";
	public final String TAG_GRADO_OCUPA = "grado_ocupa";
	public final String TAG_COND_AGUA = "condiciones_agua";
	public final String TAG_LONG_PLAYA = "longitud_playa";
	public final String TAG_ANCHURA_MEDIA = "anchura_media";
	public final String TAG_NUM_VOTOS = "num_votos";
	public final String TAG_IMAGE_PREV = "imagen_previa";

	/**
	 * Per-user fields of a record; getLugarFromJson stores them as given, except val_user, which
	 * goes through getDoubleValue and becomes 0.0 for empty or null text.
	 */
	public final String TAG_VAL_USER = "val_user";
	public final String TAG_FECHA_USER = "fecha_user";
	public final String TAG_ID_FAVO = "id_favo";
	public final String TAG_ID_VISIT = "id_visit";

	static final int ADD = 0;
	static final int NAV_DELETE = 0;
	static final int NAV_EDIT = 1;
	static final int SEARCH = 3;

	// Adaptador del listado
	public ListAdapter adapter;

	// JSON parser class
	public JSONParser jParser = new JSONParser();

	// playas JSONArray
	public static JSONArray playas = null;

	// Progress Dialog
	public ProgressDialog pDialog;

	/**
	 * Static, like playas and actionBar, so one value is shared by every instance of this class
	 * and its subclasses.
	 */
	public static ArrayAdapter ciudadesAdapter;

	public ListView listaAllLugares;

	public static ActionBar actionBar;

	/**
	 * Created in onCreate and removed either after its first fix or in onDestroy; both removals go
	 * through locationManager.
	 */
	LocationListener locationListener;

	LocationManager locationManager;

	/**
	 * Null until the first GPS fix arrives; both adapters show a distance only when it is set.
	 */
	protected Location userLastLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Updates are requested on every create, with no interval, and the listener removes itself
		// after the first fix, or onDestroy removes it when no fix came.
		super.onCreate(savedInstanceState);

		TratamientoMapasComun.isGPSEnable(this);

		// obtenemos una referencia al LocationManager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Nos registramos para recibir actualizaciones de la posición
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				userLastLocation = location;
				// dejamos de recibir actualizaciones tras obtener la primera ubicación
				locationManager.removeUpdates(locationListener);
				// actualizo la lista para que me actualice el contenido con la distancia
				try {
					adapter.notifyDataSetChanged();
				} catch (NullPointerException e) {
					// Da null cuando no hay adaptador
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		// Only the GPS provider is registered, so userLastLocation stays null until a GPS fix
		// arrives.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	@Override
	protected void onDestroy() {
		// Sin ninguna ubicación el listener sigue registrado: se quita al cerrar la pantalla
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Returns the straight-line distance in kilometres from userLoc to the given coordinates:
	 * Location.distanceTo gives metres, so 2500 m becomes 2.5. userLoc must not be null; getView
	 * checks this before calling. The provider name "end" only labels the temporary Location.
	 */
	public float getCurrentDistance(Location userLoc, Double lati, Double longi) {

		Location locationB = new Location("end");
		locationB.setLatitude(lati);
		locationB.setLongitude(longi);

		return userLoc.distanceTo(locationB) / 1000;
	}

	/**
	 * Builds a Lugar from one JSON beach record. id, id_ciudad and num_votos are parsed with
	 * Integer.valueOf and valoracion with Float.valueOf, which throw NumberFormatException for
	 * text such as "null" or ""; only latitud, longitud and val_user go through getDoubleValue and
	 * fall back to 0.0.
	 */
	public Lugar getLugarFromJson(JSONObject c) throws JSONException {
		// Storing each json item in variable
		String id = c.getString(TAG_ID);
		String name = c.getString(TAG_NAME);
		String desc = c.getString(TAG_DESC);
		String idCity = c.getString(TAG_ID_CITY);
		String nameCity = c.getString(TAG_NAME_CITY);

		Double lati = getDoubleValue(c.getString(TAG_LAT));
		Double longi = getDoubleValue(c.getString(TAG_LONG));
		String valor = c.getString(TAG_VALORA);
		String numVotos = c.getString(TAG_NUM_VOTOS);
		String tipoArena = c.getString(TAG_TIPO_ARENA);
		String gradoUrba = c.getString(TAG_GRADO_URBA);
		String gradoOcupa = c.getString(TAG_GRADO_OCUPA);
		String condAgua = c.getString(TAG_COND_AGUA);
		String longPlaya = c.getString(TAG_LONG_PLAYA);
		String anchuraMedia = c.getString(TAG_ANCHURA_MEDIA);
		String imagenPrevia = c.getString(TAG_IMAGE_PREV);

		Double valUser = getDoubleValue(c.getString(TAG_VAL_USER));
		String fechaUser = c.getString(TAG_FECHA_USER);
		String idFavo = c.getString(TAG_ID_FAVO);
		String idVisit = c.getString(TAG_ID_VISIT);

		// crear nuevo lugar
		Lugar lugar = new Lugar();

		// copiar cada valor al lugar
		lugar.set_id(Integer.valueOf(id));
		lugar.setNombre(name);
		lugar.setNombreCiudad(nameCity);
		lugar.setIdCiudad(Integer.valueOf(idCity));
		lugar.setDescripcion(desc);

		lugar.setLatitud(lati);
		lugar.setLongitud(longi);
		lugar.setValoracion(Float.valueOf(valor));

		lugar.setNumVotos(Integer.valueOf(numVotos));
		lugar.setTipoArena(tipoArena);
		lugar.setGradoUrba(gradoUrba);
		lugar.setGradoOcupa(gradoOcupa);

		lugar.setLongitudPlaya(longPlaya);
		lugar.setCondicionesAgua(condAgua);
		lugar.setAnchuraMedia(anchuraMedia);
		lugar.setImagenPrevia(imagenPrevia);
		// puede que sean null
		lugar.setValUser(valUser);
		lugar.setFechaUser(fechaUser);
		lugar.setIdFavorita(idFavo);
		lugar.setIdVisitada(idVisit);

		return lugar;
	}

	/**
	 * One instance per adapter holds the views of the row being filled; getView overwrites its
	 * fields on each call and attaches it to the row as the tag.
	 */
	public static class ViewHolder {
		private RelativeLayout fondo;
		private ImageView imagenPrevia;

		private TextView distancia;
		private TextView flecha;
		private TextView txtSubtitulo;
		private TextView txtTitulo;
		private TextView idPlaya;
		private ProgressBar progress;
		private TextView url;
		private ProgressBar progressDistacia;
	}

	/**
	 * Parses text to a Double, giving 0.0 for null, empty text or text ending in "null": "36.53"
	 * gives 36.53 and "null" gives 0.0. Other non-numeric text such as "abc" makes new Double
	 * throw NumberFormatException.
	 */
	public static Double getDoubleValue(String value) {
		// Devuelvo el double, o un 0 en caso de null
		return (value != null && !value.equals("") && !value.endsWith("null")) ? new Double(value) : new Double(0.0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only the edit flow is handled: request code NAV_EDIT with RESULT_OK and extras present.
		// && stops at the first false test, so data is touched only once both codes match; every
		// other result just reaches the superclass.
		if (requestCode == NAV_EDIT && resultCode == RESULT_OK && data.getExtras() != null) {

			// Si se devuelven valores en el Bundler, revisamos cuál es el
			// identificador de la operación realizada

			Bundle todosParametros = data.getExtras();

			// Recogemos los valores de la tarea
			Lugar lugar = todosParametros.getParcelable("lugar");
			// position is the beach's index in the flat adapter, as sent by the row click
			// handlers; setItem replaces that entry, so an index outside the list throws
			// IndexOutOfBoundsException.
			int pos = todosParametros.getInt("position");

			// setItem does not notify, so the list is told here and the row shows the new values.
			adapter.setItem(pos, lugar);
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar home button is handled; it closes this screen, and every item still
		// goes on to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

		}

		return super.onOptionsItemSelected(item);
	}

	/** Adaptador para el listado de lugares */
	public class ListAdapter extends BaseAdapter {
		public final ViewHolder holder;

		/**
		 * Backing list in insertion order; the positions given to getItem, setItem and getItemId
		 * index it directly.
		 */
		private ArrayList<Lugar> lugares = new ArrayList<Lugar>();
		private HashMap<String, Bitmap> oldPicts;

		private LayoutInflater inflater;
		private Context context;
		boolean auto;
		private HashMap<Integer, ImageView> views;
		private HashMap<Integer, ProgressBar> viewsProgress;

		private final String BUNDLE_URL = "url";
		private final String BUNDLE_BM = "bm";
		private final String BUNDLE_POS = "pos";
		private final String BUNDLE_ID = "id";

		/**
		 * context supplies the assets for the title font in getView and the inflater that getView
		 * uses.
		 */
		public ListAdapter(int count, Context context) {
			super();
			holder = new ViewHolder();
			oldPicts = new HashMap<String, Bitmap>();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			views = new HashMap<Integer, ImageView>();
			viewsProgress = new HashMap<Integer, ProgressBar>();
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Appends and notifies at once, so adding n beaches triggers n refreshes of the attached
		 * list.
		 */
		public void addItem(final Lugar lugar) {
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

		public void setItem(int position, final Lugar lugar) {
			// Los usaremos para guardar y actualizar las modificaciones de los lugares
			lugares.set(position, lugar);
		}

		@Override
		public long getItemId(int position) {
			// Returns the beach's own id, not the position.
			return lugares.get(position).get_id();
		}

		@Override
		public View getView(final int position, View listado, ViewGroup parent) {

			// Inflates a new row from listado_control on each call and fills it from the item at
			// position; the view passed in is replaced.
			listado = inflater.inflate(R.layout.listado_control, null);
			listado.setClickable(true);

			holder.fondo = (RelativeLayout) listado.findViewById(R.id.fondo_item);
			holder.url = (TextView) listado.findViewById(R.id.texto_url);
			holder.progress = (ProgressBar) listado.findViewById(R.id.progress);
			holder.idPlaya = (TextView) listado.findViewById(R.id.id_playa);
			holder.txtTitulo = (TextView) listado.findViewById(R.id.titulo_celda);
			holder.txtSubtitulo = (TextView) listado.findViewById(R.id.subtitulo_celda);
			holder.flecha = (TextView) listado.findViewById(R.id.imagen_celda);
			holder.progressDistacia = (ProgressBar) listado.findViewById(R.id.progress_distancia);
			holder.distancia = (TextView) listado.findViewById(R.id.texto_distancia);

			holder.idPlaya.setText(String.valueOf(getItem(position).get_id()));
			holder.txtTitulo.setText(getItem(position).getNombre());
			holder.txtSubtitulo.setText(getItem(position).getNombreCiudad());
			// Loads the title font from the MaiandraGD.ttf asset; this runs for every row drawn.
			Typeface font = Typeface.createFromAsset(context.getAssets(), "MaiandraGD.ttf");
			holder.txtTitulo.setTypeface(font);

			holder.url.setText(getItem(position).getImagenPrevia());

			// Without a fix the distance views keep the visibility set in the layout; once
			// userLastLocation exists the text shows, for example 2.5 km as "2.50 km", and the
			// progress bar is hidden.
			if (userLastLocation != null) {
				float distancia = getCurrentDistance(userLastLocation, getItem(position).getLatitud(), getItem(position)
						.getLongitud());
				holder.distancia.setText(String.format("%.02f km", distancia));
				holder.distancia.setVisibility(View.VISIBLE);
				holder.progressDistacia.setVisibility(View.GONE);
			}

			holder.fondo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// In this flat list the row index is also the index in lugares, so it is
					// passed on as is for onActivityResult to write the edited beach back.
					navegarActivity(MostrarLugarActivity.class, lugares.get(position), position);

				}
			});

			holder.imagenPrevia = (ImageView) listado.findViewById(R.id.imagen_previa);
			try {
				// Images are bundled drawables named "f" plus the id, so id 12 looks up f12; when
				// none exists getIdentifier returns 0, getDrawable throws, and the catch leaves
				// the layout's image in place.
				String nombreImagen = "f" + String.valueOf(getItem(position).get_id());
				int resID = getResources().getIdentifier(nombreImagen, "drawable", getPackageName());
				holder.imagenPrevia.setImageDrawable(getResources().getDrawable(resID));
			} catch (Exception e) {
				// no hacemos nada
			}

			listado.setTag(holder);

			return listado;
		}

	}

	/** Adaptador para el listado de lugares agrupados por ciudad */
	public class ListAdapterCiudad extends BaseAdapter {
		public final ViewHolder holder;

		/**
		 * Mixes city header rows, marked by id 0, with beach rows, so positions here differ from
		 * those in the flat adapter.
		 */
		private ArrayList<Lugar> lugares = new ArrayList<Lugar>();
		private HashMap<String, Bitmap> oldPicts;

		private LayoutInflater inflater;
		private Context context;
		boolean auto;
		private HashMap<Integer, ImageView> views;
		private HashMap<Integer, ProgressBar> viewsProgress;

		private final String BUNDLE_URL = "url";
		private final String BUNDLE_BM = "bm";
		private final String BUNDLE_POS = "pos";
		private final String BUNDLE_ID = "id";

		public ListAdapterCiudad(int count, Context context) {
			super();
			holder = new ViewHolder();
			oldPicts = new HashMap<String, Bitmap>();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			views = new HashMap<Integer, ImageView>();
			viewsProgress = new HashMap<Integer, ProgressBar>();
			inflater = LayoutInflater.from(context);
		}

		public void addItem(final Lugar lugar) {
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

		public void setItem(int position, final Lugar lugar) {
			// Los usaremos para guardar y actualizar las modificaciones de los lugares
			lugares.set(position, lugar);
		}

		@Override
		public long getItemId(int position) {
			// Header rows have id 0, so they all report 0 here.
			return lugares.get(position).get_id();
		}

		@Override
		public View getView(final int position, View listado, ViewGroup parent) {

			// un id 0 indica una cabecera de ciudad
			if (getItem(position).get_id() == 0) {
				// Header rows use their own layout, set only the title from getNombre, and get no
				// click listener.
				listado = inflater.inflate(R.layout.listado_control_ciudad, null);
				listado.setClickable(true);

				holder.txtTitulo = (TextView) listado.findViewById(R.id.titulo_celda);
				holder.txtTitulo.setText(getItem(position).getNombre());
				listado.setTag(holder);
			} else {
				listado = inflater.inflate(R.layout.listado_control, null);
				listado.setClickable(true);

				holder.fondo = (RelativeLayout) listado.findViewById(R.id.fondo_item);
				holder.url = (TextView) listado.findViewById(R.id.texto_url);
				holder.progress = (ProgressBar) listado.findViewById(R.id.progress);
				holder.idPlaya = (TextView) listado.findViewById(R.id.id_playa);
				holder.txtTitulo = (TextView) listado.findViewById(R.id.titulo_celda);
				holder.txtSubtitulo = (TextView) listado.findViewById(R.id.subtitulo_celda);
				holder.flecha = (TextView) listado.findViewById(R.id.imagen_celda);
				holder.progressDistacia = (ProgressBar) listado.findViewById(R.id.progress_distancia);
				holder.distancia = (TextView) listado.findViewById(R.id.texto_distancia);

				holder.idPlaya.setText(String.valueOf(getItem(position).get_id()));
				holder.txtTitulo.setText(getItem(position).getNombre());
				holder.txtSubtitulo.setText(getItem(position).getNombreCiudad());
				Typeface font = Typeface.createFromAsset(context.getAssets(), "MaiandraGD.ttf");
				holder.txtTitulo.setTypeface(font);

				holder.url.setText(getItem(position).getImagenPrevia());

				if (userLastLocation != null) {
					float distancia = getCurrentDistance(userLastLocation, getItem(position).getLatitud(), getItem(
							position).getLongitud());
					holder.distancia.setText(String.format("%.02f km", distancia));
					holder.distancia.setVisibility(View.VISIBLE);
					holder.progressDistacia.setVisibility(View.GONE);
				}

				holder.fondo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// onActivityResult applies the result to the flat list, so the beach's
						// position in that list is sent, not its row here among the city headers.
						int posicionPlana = 0;
						// Linear search from the start of adapter for the first beach with the
						// same id. It relies on adapter being set and holding that beach: a beach
						// at row 5 here but index 3 in adapter sends 3.
						while (adapter.getItem(posicionPlana).get_id() != lugares.get(position).get_id())
							posicionPlana++;
						navegarActivity(MostrarLugarActivity.class, lugares.get(position), posicionPlana);

					}
				});

				// Same image lookup as in ListAdapter: drawable "f" plus the id, with a failed
				// lookup leaving the layout's image.
				holder.imagenPrevia = (ImageView) listado.findViewById(R.id.imagen_previa);
				try {
					String nombreImagen = "f" + String.valueOf(getItem(position).get_id());
					int resID = getResources().getIdentifier(nombreImagen, "drawable", getPackageName());
					holder.imagenPrevia.setImageDrawable(getResources().getDrawable(resID));
				} catch (Exception e) {
					// no hacemos nada
				}
				listado.setTag(holder);
			}

			return listado;
		}

	}

}
