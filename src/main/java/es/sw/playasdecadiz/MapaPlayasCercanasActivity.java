/*
 * Shows a map of the user's position and, once a radius toggle is checked, asks a server for the
 * beaches inside a square around the last fix, drawing them as markers inside a circle of that
 * radius. onCreate shows a blocking progress dialog and registers one shared listener on the
 * location providers; the first fix stores mostRecentLocation, closes the dialog, centres the
 * camera, marks the user and unregisters the listener. Each radius toggle writes the shared radio
 * field and starts LoadAllPlayasCercanas with mostRecentLocation, whose result replaces
 * listaPlayas and redraws the map. A search reads mostRecentLocation, so it needs a fix to have
 * arrived first. Tapping a beach's info window opens MostrarLugarActivity with the matching Lugar.
 */
package es.sw.playasdecadiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import es.sw.playasdecadiz.comun.TratamientoMapasComun;
import es.sw.playasdecadiz.maps.MapasComunActivity;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaPlayasCercanasActivity extends SherlockFragmentActivity
{
    private LocationManager mLocationManager;
    private MyLocationListener mLocationListener;
    /**
     * Search radius in kilometres, set by the checked toggle before its task starts and read by
     * the task both for the query square and for the drawn circle.
     */
    private int radio;
    /**
     * Corners of the query square, written in doInBackground: latIni/lonIni are the north-east
     * corner and latFin/lonFin the south-west one.
     */
    private Double latIni,latFin,lonIni,lonFin;
    /**
     * Set only in onLocationChanged; it is the centre of every search, circle and user marker.
     */
    private Location mostRecentLocation;
    /**
     * Read once from preferences with "0" as the fallback, and sent with every search.
     */
    private String idUsuario;
    private LinearLayout layoutToggle;
    private ToggleButton radio10, radio20, radio30, radio40, radio50;
    private ImageButton location, kilometros;

    /**
     * Shared helper that holds the map, the current progress dialog, the JSON parser and the last
     * JSON beach array.
     */
    protected MapasComunActivity mapasComunActivity = new MapasComunActivity();
	/**
	 * Starts empty, so taps on info windows before any search find no match and open nothing.
	 */
	private List<Lugar> listaPlayas=new ArrayList<>();

	public void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate and setContentView, or the inflated views
		// would not use it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Forzar el theme de Sherlock en APIs antiguas
			setTheme(R.style.Theme_Sherlock);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa_cercanas);

        idUsuario = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "id_user", "0");

        layoutToggle = (LinearLayout) findViewById(R.id.layout_km);
        radio10 = (ToggleButton) findViewById(R.id.toggle_10);
        radio20 = (ToggleButton) findViewById(R.id.toggle_20);
        radio30 = (ToggleButton) findViewById(R.id.toggle_30);
        radio40 = (ToggleButton) findViewById(R.id.toggle_40);
        radio50 = (ToggleButton) findViewById(R.id.toggle_50);
        location = (ImageButton) findViewById(R.id.boton_localizar);
        kilometros = (ImageButton) findViewById(R.id.boton_kilometros);

        setupButtons();

		ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.tit_playas_cercanas);
		ab.setSubtitle(R.string.tit_provincia_cadiz);
		ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setIcon(R.drawable.ic_home);

        // Not cancelable, so the user waits until the first fix or the start of a search dismisses
        // it.
        mapasComunActivity.setpDialog(new ProgressDialog(this));

        mapasComunActivity.getpDialog().setMessage("Intentando localizarle. Por favor espere...");
        mapasComunActivity.getpDialog().setIndeterminate(false);
        mapasComunActivity.getpDialog().setCancelable(false);
        mapasComunActivity.getpDialog().show();

        TratamientoMapasComun.isGPSEnable(this);
        // Updates requested without a looper are delivered on the main thread, so
        // onLocationChanged cannot run before onCreate returns and the map below has been stored.
        setupGPS();
		mapasComunActivity.setMapa(((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa)).getMap());

        mapasComunActivity.getMapa().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
               {
                   @Override
                   public void onInfoWindowClick(Marker marker)
                   {
                       Lugar lugarSelec = null;

                       // Markers are matched to beaches by title equal to the name, and the first
                       // match wins. If none matches (the user's own marker), nothing opens.
                       for (Lugar lugar : listaPlayas)
                       {
                           if (marker.getTitle().equals(lugar.getNombre()))
                           {
                               lugarSelec = lugar;
                               break;
                           }
                       }

                       if (lugarSelec == null)
                           return;

                       Intent intent = new Intent(getApplicationContext(), MostrarLugarActivity.class);

                       intent.putExtra("lugar", lugarSelec);
                       startActivity(intent);

                   }
               });
	}

    /**
     * The listener is created on the first call and reused by later ones, so one removeUpdates
     * unregisters it from every provider.
     */
    private void setupGPS()
    {
        //Acquire a reference to the system Location Manager
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        if (mLocationListener == null)
            mLocationListener = new MyLocationListener();

        List<String> providers = mLocationManager.getAllProviders();

        for (int i = 0; i < providers.size(); i++)
        {
            // Zero minimum time and distance ask for every fix the provider reports; the listener
            // unregisters itself after the first one anyway.
            mLocationManager.requestLocationUpdates(providers.get(i), 0, 0, mLocationListener);
        }
    }

    private void setupButtons()
    {
        // Re-registers on all providers; the next fix re-centres the camera, adds another user
        // marker and unregisters again.
        location.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setupGPS();
            }
        });

        kilometros.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows or hides the row of radius toggles.
                if (layoutToggle.getVisibility() == View.GONE)
                {
                    layoutToggle.setVisibility(View.VISIBLE);
                }
                else
                {
                    layoutToggle.setVisibility(View.GONE);
                }
            }
        });

        // The five toggles act as a single choice: checking one sets radio, hides the row, starts
        // a search and unchecks the others. Unchecking fires these listeners with isChecked false,
        // which does nothing, so each choice starts exactly one search. Tapping the toggle that is
        // already checked only unchecks it, with no search.
        radio10.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // Must be set before execute, because doInBackground reads the field rather
                    // than taking the radius as a parameter.
                    radio = 10;

                    layoutToggle.setVisibility(View.GONE);

                    // mostRecentLocation arrives in doInBackground as l[0].
                    new LoadAllPlayasCercanas().execute(mostRecentLocation);

                    radio20.setChecked(false);
                    radio30.setChecked(false);
                    radio40.setChecked(false);
                    radio50.setChecked(false);
                }
            }
        });

        radio20.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    radio = 20;

                    layoutToggle.setVisibility(View.GONE);

                    new LoadAllPlayasCercanas().execute(mostRecentLocation);

                    radio10.setChecked(false);
                    radio30.setChecked(false);
                    radio40.setChecked(false);
                    radio50.setChecked(false);
                }

            }
        });

        radio30.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    radio = 30;

                    layoutToggle.setVisibility(View.GONE);
                    new LoadAllPlayasCercanas().execute(mostRecentLocation);

                    radio10.setChecked(false);
                    radio20.setChecked(false);
                    radio40.setChecked(false);
                    radio50.setChecked(false);
                }
            }
        });

        radio40.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    radio = 40;

                    layoutToggle.setVisibility(View.GONE);
                    new LoadAllPlayasCercanas().execute(mostRecentLocation);

                    radio10.setChecked(false);
                    radio20.setChecked(false);
                    radio30.setChecked(false);
                    radio50.setChecked(false);
                }
            }
        });

        radio50.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    radio = 50;

                    layoutToggle.setVisibility(View.GONE);
                    new LoadAllPlayasCercanas().execute(mostRecentLocation);

                    radio10.setChecked(false);
                    radio20.setChecked(false);
                    radio30.setChecked(false);
                    radio40.setChecked(false);
                }
            }
        });
    }

	/**
	 * The home button closes the activity, then the item still falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
	protected void onPause()
	{
		// Because one listener object is registered on every provider, this single call stops all
		// of them while the activity is paused.
		mLocationManager.removeUpdates(mLocationListener);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.i("SIMPLE APP", "Starting location services.");

		if (mLocationManager != null)
		{
			// On resume only the GPS provider is requested again, with a 10000 m minimum distance
			// between updates; the first fix then unregisters the listener as usual.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10000, mLocationListener);
		}
	}

    /**
     * Takes the centre location, returns "0" when the search ran without an exception and "1"
     * otherwise, and redraws the map with the result.
     */
    class LoadAllPlayasCercanas extends AsyncTask<Location, String, String>
    {
        // This search's beaches; onPostExecute hands them to listaPlayas on the UI thread.
        private List<Lugar> playasBuscadas;

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog left open by the locating step, or by an earlier search, is closed before
            // a new loading dialog replaces it in the helper.
            mapasComunActivity.getpDialog().dismiss();
            mapasComunActivity.setpDialog(new ProgressDialog(MapaPlayasCercanasActivity.this));
            mapasComunActivity.getpDialog().setMessage("Cargando el listado de playas. Por favor espere...");
            mapasComunActivity.getpDialog().setIndeterminate(false);
            mapasComunActivity.getpDialog().setCancelable(false);
            mapasComunActivity.getpDialog().show();
        }

        /**
         * Obtiene del servidor las playas dentro del radio elegido
         * */
        protected String doInBackground(Location... l)
        {
			// A fresh list is built on each run and replaces listaPlayas only in onPostExecute, so
			// the info-window listener never reads a list being filled. If the request or parsing
			// throws part way, the beaches added so far stay in it but are not drawn.
			playasBuscadas = new ArrayList<>();
			// A response whose success is not 1 adds no beaches but still returns "0", so only the
			// circle and the user's marker get drawn.
			String error = "0";

            // Calculo del cuadrado
            latIni= l[0].getLatitude()+(radio/111.127);
            // Kilometres become degrees with 111.127 km per degree of latitude and 84.754 km per
            // degree of longitude; the double literals keep the int radius from integer division.
            // Example at 36.5, -6.0 with radio 10: offsets are about 0.0900 and 0.1180, giving
            // latIni 36.5900, lonIni -5.8820, latFin 36.4100, lonFin -6.1180.
            lonIni= l[0].getLongitude()+(radio /84.754);

            // Subtracting the same offsets gives the opposite corner, so the square is centred on
            // the fix and is 2*radio km across in each direction.
            latFin= l[0].getLatitude()-(radio / 111.127);
            lonFin= l[0].getLongitude()-(radio / 84.754);

            JSONObject json;
            int success;


            try
            {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<>();
                // lat1/lon1 carry the north-east corner and lat2/lon2 the south-west corner.
                params.add(new BasicNameValuePair("lat1", String.valueOf(latIni)));
                params.add(new BasicNameValuePair("lon1", String.valueOf(lonIni)));

                params.add(new BasicNameValuePair("lat2", String.valueOf(latFin)));
                params.add(new BasicNameValuePair("lon2", String.valueOf(lonFin)));

                params.add(new BasicNameValuePair("idUsuario", idUsuario));

                // getting JSON string from URL
                json = mapasComunActivity.getjParser().makeHttpRequest("//beaches.example/app/functions/get_playas_cercanas.php", "GET", params);

                // checking  Parse the JSON response
                success = json.getInt("success");

                if (success == 1)
                {
                    // Getting Array of Playas
                    mapasComunActivity.setPlayas(json.getJSONArray("playas"));

                    // looping through All Playas
                    for (int i = 0; i < mapasComunActivity.getPlayas().length(); i++)
                    {
                        JSONObject c = mapasComunActivity.getPlayas().getJSONObject(i);

						// Almacenando en el objeto
						Lugar lugar = mapasComunActivity.getLugarFromJson(c);
						// Each JSON object becomes a Lugar through the helper, in server order,
						// which is the order the markers are drawn and matched in.
						playasBuscadas.add(lugar);
                    }
                }
            }
			catch (JSONException | RuntimeException e)
			{
				// Any JSONException or RuntimeException thrown during the request or parsing is
				// reported as "1"; the user sees it as a connection error toast.
				error = "1";
            }

            return error;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(final String error)
        {
			// onPostExecute already runs on the UI thread, so the runOnUiThread below runs its
			// body straight away.
			mapasComunActivity.getpDialog().dismiss();
			// Assigned even on error, so the info-window listener then matches against whatever
			// beaches were parsed before the failure.
			listaPlayas = playasBuscadas;

            runOnUiThread(new Runnable()
            {
                public void run()
                {
					// Map data and markers are cleared first so each radius change replaces the
					// previous result instead of adding to it. The user's marker is drawn after
					// the beach markers. On error no beaches are drawn and the error is shown.
					mapasComunActivity.borrarDatosMapa();
					mapasComunActivity.borrarMarcadores();

					// The circle radius is in metres: radio 10 draws a 10000 m circle centred on
					// the last fix.
					mapasComunActivity.pintarCirculo(mostRecentLocation.getLatitude(), mostRecentLocation.getLongitude(), radio*1000);
					if (error.equals("0"))
						mapasComunActivity.mostrarMarcadores(listaPlayas,R.drawable.punteronaranja);
					else
						Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
					// Drawn last, so the user marker survives the clearing done at the start of
					// each redraw.
					mapasComunActivity.mostrarMarcador(mostRecentLocation.getLatitude(), mostRecentLocation.getLongitude(), "Mi ubicaci\ufffdn", null,R.drawable.punteroazul);
                }
            });
        }
    }

    /**
     * One instance is shared by all provider registrations; only onLocationChanged acts, the other
     * callbacks just log.
     */
    class MyLocationListener  implements LocationListener
    {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            // Shown for any status code other than the three LocationProvider constants.
            String showStatus = "Huhhh??";
            if(status == LocationProvider.AVAILABLE)
                showStatus = "Available";
            if(status == LocationProvider.TEMPORARILY_UNAVAILABLE)
                showStatus = "Temporarily unavailable";
            if(status == LocationProvider.OUT_OF_SERVICE)
                showStatus = "Out of Service";

            Log.i("SIMPLE APP", "Provider:  " + provider + "   Status is:  " + showStatus);
        }
        @Override
        public void onProviderEnabled(String provider) {
            Log.i("SIMPLE APP", "Provider:  " + provider + " is enabled.");
        }
        @Override
        public void onProviderDisabled(String provider) {
            Log.i("SIMPLE APP", "Provider:  " + provider + " is disabled.");
        }
        @Override
        public void onLocationChanged(Location location)
        {
            double latitute = location.getLatitude();
            double longitude = location.getLongitude();

            // Here is how you can set a testing location
            location.setLatitude(latitute);
            location.setLongitude(longitude);

            mostRecentLocation = location;

            // The last fix is also persisted as strings in the "MisPreferencias" preferences under
            // "latitud" and "longitud".
            PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "latitud", String.valueOf(location.getLatitude()));
            PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "longitud", String.valueOf(location.getLongitude()));

			// Muestro el mapa
            mapasComunActivity.getpDialog().dismiss();

			// Zoom level 8 centres a wide view on the fix.
			mapasComunActivity.getMapa().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitute, longitude), 8.0F));
            mapasComunActivity.mostrarMarcador(latitute, longitude, "Mi ubicaci\ufffdn", null,R.drawable.punteroazul);

            // Remove the listener you previously added
            mLocationManager.removeUpdates(this);
        }
    }

}
