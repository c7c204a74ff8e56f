/*
 * Fetches a four-day weather forecast for a place and shows it in a fixed set of text and image
 * views in a tab fragment. onCreateView inflates the layout. onActivityCreated then reads the
 * "lugar" parcelable from the hosting activity's intent, looks the views up through the activity,
 * fills the coordinates into url and starts a LoadWeather task. That task shows a progress dialog,
 * calls LocalWeatherPremium on a worker thread, and in onPostExecute writes today's values and the
 * next three days, or shows a toast if the result is null. The fragment and the task share pDialog
 * and loadWeather, which onDestroyView uses to stop the task and close the dialog.
 */
package es.sw.playasdecadiz.mostrar;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwwo.LocalWeatherPremium;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.BaseTiempoActivity;
import es.sw.playasdecadiz.objects.Lugar;

import java.util.Calendar;

public class Tab2TiempoPremium extends BaseTiempoActivity {
	
	/**
	 * Tokens in the url template that onActivityCreated replaces with the place's latitude and
	 * longitude.
	 */
	final private String SEP_LAT ="|LAT|";
	final private String SEP_LON="|LON|";
	private String url;
	
	// JSON Node names
	protected static final String TAG_SUCCESS = "success";
    protected static final String TAG_DATA = "data";
    protected static final String TAG_WEATHER = "weather";
    protected static final String TAG_TEMP_C_TODAY = "temp_C";
    protected static final String TAG_TEMP_C_MIN = "tempMinC";
    protected static final String TAG_TEMP_C_MAX = "tempMaxC";
    protected static final String TAG_WIND_SPEED_CURRENT = "windspeedKmph";
    protected static final String TAG_WIND_POINT_CURRENT = "winddir16Point";
    protected static final String TAG_HUMIDITY = "humidity";
    
    protected static final String TAG_CURRENT = "current_condition";
    protected static final String TAG_TEMP_C_CURRENT  = "temp_C";
	protected static final String TAG_WEATHER_ICON = "weatherIconUrl";
	protected static final String TAG_WEATHER_ICON_VALUE = "value";
	protected static final String TAG_WIND_DEGREE_CURRENT = "winddirDegree";
	protected static final String TAG_HUMIDITY_CURRENT = "humidity";
	
    protected ProgressDialog pDialog;
    private LoadWeather loadWeather;

	private Lugar lugar;

	/**
	 * One group of views per forecast day, filled from weather, weather2, weather3 and weather4 in
	 * that order in onPostExecute.
	 */
	private TextView textFechaHoy, textFechaManana,textFechaPasado,textFechaPasadoM, tempHoy,tempMaxHoy,tempMinHoy,lluviaHoy,dirVientoHoy,veloVientoHoy,dirVientoManana,veloVientoManana,dirVientoPasado,veloVientoPasado,tempMaxMinManana,lluviaManana,tempMaxMinPasado,lluviaPasado,tempMaxMinPasadoM,lluviaPasadoM,
	dirVientoPasadoM,veloVientoPasadoM;
	
	private ImageView dirVientoImage, imageHoy,imageManana,imagePasado,imagePasadoM;
	
	/**
	 * The template keeps the tokens around %2C, a URL-encoded comma, so after substitution q reads
	 * "lat,lon", for example q=36.5%2C-6.28.
	 */
	public Tab2TiempoPremium() {
		url = "//api.worldweatheronline.com/free/v1/weather.ashx?q="+SEP_LAT +"%2C"+SEP_LON+"&format=json&num_of_days=3&key=YOUR_WWO_FREE_API_KEY";
	}
				
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            return null;
        }
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return (LinearLayout) inflater.inflate(R.layout.mostrar_tab2, container, false);
    }
	
	/**
     * Lanza la llamada a la web service
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    	// The hosting activity's intent must carry extras with a "lugar" parcelable, because
    	// getParcelable on null extras throws.
    	Bundle extras = getActivity().getIntent().getExtras();
		lugar = extras.getParcelable("lugar");
		
		 //apuntamos los objetos de la ui para poder modificarlos
        imageHoy = (ImageView) getActivity().findViewById( R.id.image_hoy);
        imageManana = (ImageView) getActivity().findViewById( R.id.image_manana);
        imagePasado = (ImageView) getActivity().findViewById( R.id.image_pasado);
        imagePasadoM = (ImageView) getActivity().findViewById( R.id.image_pasado_m);
       
        textFechaHoy = (TextView) getActivity().findViewById( R.id.text_fecha_hoy);
        tempHoy = (TextView) getActivity().findViewById( R.id.text_temp_hoy);
        tempMaxHoy = (TextView) getActivity().findViewById( R.id.text_max_temp_hoy);
        tempMinHoy = (TextView) getActivity().findViewById( R.id.text_min_temp_hoy);
        lluviaHoy = (TextView) getActivity().findViewById( R.id.text_lluvia_hoy);
        dirVientoHoy = (TextView) getActivity().findViewById( R.id.text_dir_viento_hoy);
        veloVientoHoy = (TextView) getActivity().findViewById( R.id.text_velo_viento_hoy);
        
        dirVientoImage = (ImageView) getActivity().findViewById( R.id.image_wind_hoy);
        
        textFechaManana = (TextView) getActivity().findViewById( R.id.text_fecha_manana);
        tempMaxMinManana= (TextView) getActivity().findViewById( R.id.text_temp_manana);
        lluviaManana = (TextView) getActivity().findViewById( R.id.text_lluvia_manana);
        dirVientoManana = (TextView) getActivity().findViewById( R.id.text_dir_viento_manana);
        veloVientoManana = (TextView) getActivity().findViewById(R.id.text_velo_viento_manana);
        
        textFechaPasado = (TextView) getActivity().findViewById( R.id.text_fecha_pasado);
        tempMaxMinPasado = (TextView) getActivity().findViewById( R.id.text_temp_pasado);
        lluviaPasado = (TextView) getActivity().findViewById( R.id.text_lluvia_pasado);
        dirVientoPasado = (TextView) getActivity().findViewById( R.id.text_dir_viento_pasado);
        veloVientoPasado = (TextView) getActivity().findViewById(R.id.text_velo_viento_pasado);
       
        textFechaPasadoM = (TextView) getActivity().findViewById( R.id.text_fecha_pasado_m);
        tempMaxMinPasadoM = (TextView) getActivity().findViewById( R.id.text_temp_pasado_m);
        lluviaPasadoM = (TextView) getActivity().findViewById( R.id.text_lluvia_pasado_m);
        dirVientoPasadoM = (TextView) getActivity().findViewById( R.id.text_dir_viento_pasado_m);
        veloVientoPasadoM = (TextView) getActivity().findViewById(R.id.text_velo_viento_pasado_m);
        
        // Each token is swapped for the boxed coordinate's string form, for example "|LAT|"
        // becomes "36.5".
        url = url.replace(SEP_LAT, lugar.getLatitud().toString());
        url = url.replace(SEP_LON, lugar.getLongitud().toString());
        
        // A fresh task is created because an AsyncTask instance can be executed only once.
        loadWeather = new LoadWeather();
        loadWeather.execute(url);
       
    }

    @Override
    public void onDestroyView() {
        // A load still running when the view goes is cancelled, and its dialog closes with the
        // screen instead of outliving it.
        loadWeather.cancel(true);
        pDialog.dismiss();
        super.onDestroyView();
    }
    
   
    /**
	 * Background Async Task to Load Weather by making HTTP Request
	 * */
    class LoadWeather extends AsyncTask<String, String, LocalWeatherPremium.Data> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the UI thread before doInBackground starts, and it is held
            // in the fragment field so onPostExecute and onDestroyView can dismiss it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando el tiempo. Por favor espere...");
            pDialog.setIndeterminate(false);
            // The user cannot close the dialog, so it stays up until onPostExecute or
            // onDestroyView dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        
        @Override
        protected LocalWeatherPremium.Data doInBackground(String... args) {
        	// This runs on the worker thread and builds the query straight from lugar, for example
        	// "36.5,-6.28". Asking for four days is what gives the weather to weather4 fields read
        	// in onPostExecute.
        	String q  = Double.toString(lugar.getLatitud())+","+Double.toString(lugar.getLongitud());
        	LocalWeatherPremium lw = new LocalWeatherPremium(false);
            LocalWeatherPremium.Params params= lw.new Params("YOUR_WWO_PREMIUM_API_KEY").setQ(q).setNumOfDays("4").setTp("3");
            String query = params.getQueryString(LocalWeatherPremium.Params.class);
            // A null return here sends onPostExecute to the connection-error toast instead of the
            // view updates.
            LocalWeatherPremium.Data weather = lw.callAPI(query);
            return weather;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(LocalWeatherPremium.Data weather) {
        	if(weather!=null){
	            try {
	            	tempHoy.setText(weather.current_condition.temp_C+"\u2103");
	            	tempMaxHoy.setText("Max: "+weather.weather.maxtempC+"\u2103");
	            	tempMinHoy.setText("Min: "+weather.weather.mintempC+"\u2103");
	            	lluviaHoy.setText(weather.weather.hourly.precipMM+"mm");
	            	// Each compass letter is expanded on its own, so "SW" becomes "Sur Oeste " and
	            	// "NNE" becomes "Norte Norte Este ". None of the inserted words contains
	            	// another uppercase compass letter, so the later replaces do not touch them.
	            	dirVientoHoy.setText(weather.weather.hourly.winddir16Point.replace("N", "Norte ")
	            			.replace("S", "Sur ")
	            			.replace("E", "Este ")
	            			.replace("W", "Oeste "));
	            	veloVientoHoy.setText(weather.weather.hourly.windspeedKmph+"km/h");
	            	// HOUR_OF_DAY gives 0 to 23, for example "14". The same hour string is passed
	            	// to obtenerIcono_tiempo for all four icons, including the future days.
	            	String hour =String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
	            	if (hour ==null || hour.equals("")) hour="9"; 
	            	// obtenerIcono_tiempo and obtener_icono_viento come from BaseTiempoActivity
	            	// and return drawable resource ids for getDrawable.
	            	imageHoy.setImageDrawable(getResources().getDrawable(obtenerIcono_tiempo(weather.current_condition.weatherDesc, hour )));
	            	dirVientoImage.setImageDrawable(getResources().getDrawable(obtener_icono_viento(weather.weather.hourly.winddir16Point)));
	            	
	            	// weather2 to weather4 are the following days, each labelled with the date
	            	// string the service returns.
	            	textFechaManana.setText(weather.weather2.date);
	            	// The later days show both limits in one view as "max℃|min℃", for example
	            	// "24℃|17℃".
	            	tempMaxMinManana.setText(weather.weather2.maxtempC+"\u2103|"+weather.weather2.mintempC+"\u2103");
	            	lluviaManana.setText(weather.weather2.hourly.precipMM+"mm");
	            	dirVientoManana.setText(weather.weather2.hourly.winddir16Point.replace("N", "Norte ")
	            			.replace("S", "Sur ")
	            			.replace("E", "Este ")
	            			.replace("W", "Oeste "));
	            	veloVientoManana.setText(weather.weather2.hourly.windspeedKmph+"km/h");
	            	imageManana.setImageDrawable(getResources().getDrawable(obtenerIcono_tiempo(weather.weather2.hourly.weatherDesc, hour)));
	              
	            	textFechaPasado.setText(weather.weather3.date);
	            	tempMaxMinPasado.setText(weather.weather3.maxtempC+"\u2103|"+weather.weather3.mintempC+"\u2103");
	            	lluviaPasado.setText(weather.weather3.hourly.precipMM+"mm");
	            	dirVientoPasado.setText(weather.weather3.hourly.winddir16Point.replace("N", "Norte ")
	            			.replace("S", "Sur ")
	            			.replace("E", "Este ")
	            			.replace("W", "Oeste "));
	            	veloVientoPasado.setText(weather.weather3.hourly.windspeedKmph+"km/h");
	            	imagePasado.setImageDrawable(getResources().getDrawable(obtenerIcono_tiempo(weather.weather3.hourly.weatherDesc,hour)));
	              
	            	textFechaPasadoM.setText(weather.weather4.date);
	            	tempMaxMinPasadoM.setText(weather.weather4.maxtempC+"\u2103|"+weather.weather4.mintempC+"\u2103");
	            	lluviaPasadoM.setText(weather.weather4.hourly.precipMM+"mm");
	            	dirVientoPasadoM.setText(weather.weather4.hourly.winddir16Point.replace("N", "Norte ")
	            			.replace("S", "Sur ")
	            			.replace("E", "Este ")
	            			.replace("W", "Oeste "));
	            	veloVientoPasadoM.setText(weather.weather4.hourly.windspeedKmph+"km/h");
	            	imagePasadoM.setImageDrawable(getResources().getDrawable(obtenerIcono_tiempo(weather.weather4.hourly.weatherDesc,hour)));

	            } catch (Exception e) {
	                // On any exception, such as a missing field, the trace is printed and the
	                // remaining views keep their old content, while the views set before the
	                // failure keep their new values.
	                e.printStackTrace();
	            }
        	}else{
        		 // A null result means the call returned nothing, so the user gets the
        		 // connection-error message and no view changes.
        		 Toast.makeText(getActivity(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
        	}
            // This is reached on success, on a caught exception and on a null result. The dialog is
            // not cancelable: it closes here, or in onDestroyView if the view goes first.
            pDialog.dismiss();
        }

	}
}
