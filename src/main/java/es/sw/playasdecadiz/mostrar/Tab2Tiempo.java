package es.sw.playasdecadiz.mostrar;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwwo.LocalWeather;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.BaseTiempoActivity;
import es.sw.playasdecadiz.objects.Lugar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Tab that shows the current weather and the forecast for the next three days at the place passed
 * in the intent.
 */
public class Tab2Tiempo extends BaseTiempoActivity {
  private Lugar lugar;
  private TextView tempHoy;
  private TextView tempMaxHoy;
  private TextView tempMinHoy;
  private TextView lluviaHoy;
  private TextView dirVientoHoy;
  private TextView veloVientoHoy;
  private TextView textFechaHoy;
  protected ProgressDialog pDialog;
  private LoadWeather loadWeather;
  private ImageView imageHoy;

  private ImageView imageManana;
  private TextView textFechaManana;
  private TextView tempMaxManana;
  private TextView tempMinManana;
  private TextView lluviaManana;
  private TextView dirVientoManana;
  private TextView veloVientoManana;

  private ImageView imagePasado;
  private TextView textFechaPasado;
  private TextView tempMaxPasado;
  private TextView tempMinPasado;
  private TextView lluviaPasado;
  private TextView dirVientoPasado;
  private TextView veloVientoPasado;

  private TextView textFechaPasadoM;
  private TextView tempMaxPasadoM;
  private TextView tempMinPasadoM;
  private TextView lluviaPasadoM;
  private TextView dirVientoPasadoM;
  private TextView veloVientoPasadoM;
  private ImageView imagePasadoM;

  private ImageView dirVientoImage;
  
  // JSON Node names
  protected static final String TAG_SUCCESS = "success";
  protected static final String TAG_DATA = "data";
  protected static final String TAG_CURRENT = "current_condition";
  protected static final String TAG_TEMP_C_TODAY = "temp_C";
  protected static final String TAG_HUMIDITY_CURRENT = "humidity";
  protected static final String TAG_WIND_SPEED_CURRENT = "windspeedKmph";
  protected static final String TAG_WIND_DEGREE_CURRENT = "winddirDegree";
  protected static final String TAG_WIND_POINT_CURRENT = "winddir16Point";
  protected static final String TAG_TEMP_C_CURRENT = "temp_C";
  protected static final String TAG_HUMIDITY = "humidity";
  
  protected static final String TAG_WEATHER = "weather";
  protected static final String TAG_TEMP_C_MAX = "tempMaxC";
  protected static final String TAG_TEMP_C_MIN = "tempMinC";
  protected static final String TAG_WEATHER_ICON = "weatherIconUrl";
  protected static final String TAG_WEATHER_ICON_VALUE = "value";
  
  // Separadores de latitud y longitud en URL
  private final String SEP_LAT = "|LAT|";
  private final String SEP_LON = "|LON|";

  private String url = "//api.worldweatheronline.com/free/v1/weather.ashx?q="
      + SEP_LAT + "%2C" + SEP_LON
      + "&format=json&num_of_days=3&key=YOUR_WWO_API_KEY";
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // With no container the fragment has no place in a layout, so no view is inflated.
    if (container == null) {
      return null;
    }
    // attachToRoot is false because the fragment manager adds the view to the container itself.
    return inflater.inflate(R.layout.mostrar_tab2, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The starting intent must carry a Parcelable under "lugar"; without it later calls on lugar
    // throw.
    lugar = getActivity().getIntent().getExtras().getParcelable("lugar");

    // Inicio
    this.textFechaHoy = (TextView) getActivity().findViewById(R.id.text_hoy);
    // Imagenes
    this.imageHoy = (ImageView) getActivity().findViewById(R.id.image_hoy);
    this.imageManana = (ImageView) getActivity().findViewById(
        R.id.image_manana);
    this.imagePasado = (ImageView) getActivity().findViewById(
        R.id.image_pasado);
    this.imagePasadoM = (ImageView) getActivity().findViewById(
        R.id.image_pasado_m);

    // Hoy
    this.textFechaHoy = (TextView) getActivity().findViewById(
        R.id.text_fecha_hoy);

    // Temperatura hoy
    this.tempHoy = (TextView) getActivity().findViewById(R.id.text_temp_hoy);

    // Temperatura maxima hoy
    this.tempMaxHoy = (TextView) getActivity().findViewById(
        R.id.text_max_temp_hoy);

    // Temperatura minima hoy
    this.tempMinHoy = (TextView) getActivity().findViewById(
        R.id.text_min_temp_hoy);

    // Lluvia hoy (mm)
    this.lluviaHoy = (TextView) getActivity().findViewById(
        R.id.text_lluvia_hoy);

    // Direccion del viento hoy
    this.dirVientoHoy = (TextView) getActivity().findViewById(
        R.id.text_dir_viento_hoy);

    // Velocidad del viento hoy
    this.veloVientoHoy = (TextView) getActivity().findViewById(
        R.id.text_velo_viento_hoy);

    // Image de viento de hoy
    this.dirVientoImage = (ImageView) getActivity().findViewById(
        R.id.image_wind_hoy);

    // Manana
    // Fecha de manana
    this.textFechaManana = (TextView) getActivity().findViewById(
        R.id.text_fecha_manana);

    // Temperatura maxima manana
    this.tempMaxManana = (TextView) getActivity().findViewById(
        R.id.text_temp_manana);

    // Temperatura minima manana
    this.tempMinManana = (TextView) getActivity().findViewById(
        R.id.text_temp_min_manana);

    // Lluvia manana (mm)
    this.lluviaManana = (TextView) getActivity().findViewById(
        R.id.text_lluvia_manana);

    // Direccion del viento manana
    this.dirVientoManana = (TextView) getActivity().findViewById(
        R.id.text_dir_viento_manana);

    // Velocidad del viento manana
    this.veloVientoManana = (TextView) getActivity().findViewById(
        R.id.text_velo_viento_manana);

    // Pasado
    // Fecha de pasado manana
    this.textFechaPasado = (TextView) getActivity().findViewById(
        R.id.text_fecha_pasado);

    // Temperatura maxima pasado manana
    this.tempMaxPasado = (TextView) getActivity().findViewById(
        R.id.text_temp_pasado);

    // Temperatura minima pasado manana
    this.tempMinPasado = (TextView) getActivity().findViewById(
        R.id.text_temp_min_pasado);

    // Lluvia pasado manana (mm)
    this.lluviaPasado = (TextView) getActivity().findViewById(
        R.id.text_lluvia_pasado);

    // Direccion del viento pasado manana
    this.dirVientoPasado = (TextView) getActivity().findViewById(
        R.id.text_dir_viento_pasado);

    // Velocidad del viento pasado manana
    this.veloVientoPasado = (TextView) getActivity().findViewById(
        R.id.text_velo_viento_pasado);

    // Pasado M
    // Fecha de pasado pasado
    this.textFechaPasadoM = (TextView) getActivity().findViewById(
        R.id.text_fecha_pasado_m);

    // Temperatura maxima pasado pasado
    this.tempMaxPasadoM = (TextView) getActivity().findViewById(
        R.id.text_temp_pasado_m);

    // Temperatura minima pasado pasado
    this.tempMinPasadoM = (TextView) getActivity().findViewById(
        R.id.text_temp_min_pasado_m);

    // Lluvia pasado pasado (mm)
    this.lluviaPasadoM = (TextView) getActivity().findViewById(
        R.id.text_lluvia_pasado_m);

    // Direccion del viento pasado pasado
    this.dirVientoPasadoM = (TextView) getActivity().findViewById(
        R.id.text_dir_viento_pasado_m);

    // Velocidad del viento pasado pasado
    this.veloVientoPasadoM = (TextView) getActivity().findViewById(
        R.id.text_velo_viento_pasado_m);
    
    // The replace consumes the placeholders, so running it a second time on the same url changes
    // nothing.
    url = url.replace(SEP_LAT, lugar.getLatitud().toString());
    url = url.replace(SEP_LON, lugar.getLongitud().toString());
    
    // The forecast is fetched again each time onActivityCreated runs.
    loadWeather = new LoadWeather();
    loadWeather.execute(url);
  }

  @Override
  public void onDestroyView() {
    // A load still running when the view goes (rotation, leaving the screen) is cancelled, and
    // its dialog closes with the screen instead of outliving it.
    loadWeather.cancel(true);
    pDialog.dismiss();
    super.onDestroyView();
  }

  /**
   * Background Async Task that loads the weather forecast for the place
   * */
  class LoadWeather extends AsyncTask<String, String, LocalWeather.Data> {

    /**
     * Before starting background thread Show Progress Dialog
     * */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The dialog is created on the UI thread before the background call and can't be cancelled,
      // so the user waits for onPostExecute.
      pDialog = new ProgressDialog(getActivity());
      pDialog.setMessage("Cargando el tiempo. Por favor espere...");
      pDialog.setIndeterminate(false);
      pDialog.setCancelable(false);
      pDialog.show();
    }

    /**
     * Queries the weather API with the coordinates of the place
     * */
    @Override
    protected LocalWeather.Data doInBackground(String... args) {

      // The query is "latitude,longitude", for example 36.5 and -6.2 give "36.5,-6.2".
      String ubicacion = Double.toString(lugar.getLatitud().doubleValue());
      ubicacion += "," + Double.toString(lugar.getLongitud().doubleValue());

      LocalWeather lw = new LocalWeather(true);
      // Four days are requested to fill today plus the blocks weather2, weather3 and weather4.
      String s = lw.new Params("YOUR_WWO_API_KEY")
          .setQ(ubicacion).setNumOfDays("4").getQueryString(LocalWeather.Params.class);
      LocalWeather.Data weather = lw.callAPI(s);
      

      return weather;
    }

    /**
     * After completing background task fill the views and Dismiss the progress dialog
     * **/
    protected void onPostExecute(LocalWeather.Data weather) {
      // A null result means the API call gave no data, so only a connection error toast is shown.
      if(weather!=null){
    	  // A missing field in the response throws here, and the views after it stay unfilled; the
    	  // connection error shows and the dialog is still dismissed below.
    	  try {
	    	
	    	// The Spanish locale makes the day and month names come out in Spanish.
	    	SimpleDateFormat formato = new SimpleDateFormat("EEEE d 'de' MMMM 'de' yyyy", new Locale("es", "ES"));
	        
	        textFechaHoy.setText(formato.format(new Date()));
	          
	        tempHoy.setText(weather.current_condition.temp_C+"\u2103");
	          
	        tempMaxHoy.setText("Max: " + weather.weather.tempMaxC+"\u2103");
	        tempMinHoy.setText("Min: " + weather.weather.tempMinC+"\u2103");
	        lluviaHoy.setText(weather.weather.precipMM+"mm");
	        dirVientoHoy.setText(weather.weather.winddirection);
	        veloVientoHoy.setText(weather.weather.windspeedKmph+"km/h");
	        
    	
	        // The hour is 0 to 23 as a decimal string, for example 14 becomes "14"; it lets the
	        // icon for today follow the current time.
	        String ahora = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
	        if(ahora ==  null || ahora.equals(""))
	        	ahora = "9";
	
	        
	        imageHoy.setImageDrawable(getResources().getDrawable(
	            obtenerIcono_tiempo(weather.current_condition.weatherDesc, ahora)));
	
	          
	        dirVientoImage.setImageDrawable(getResources().getDrawable(
	            obtener_icono_viento(weather.weather.winddirection)));
	          
	          
	        // Forecast days use a shorter pattern with only day and month.
	        formato = new SimpleDateFormat("d 'de' MMMM", new Locale("es", "ES"));
	        // All later dates are set from the original day (manana + 1, + 2, + 3), not added onto
	        // each other, so this calendar can be reused for all three days.
	        Calendar calendar = Calendar.getInstance();
	        int manana = calendar.get(Calendar.DAY_OF_MONTH);
	        
	        // Calendar is lenient by default, so a day past the month's end rolls over: day 31
	        // plus 1 gives day 32, which becomes the 1st of the next month.
	        calendar.set(Calendar.DAY_OF_MONTH, manana + 1);
	        textFechaManana.setText(formato.format(calendar.getTime()));
	
	        tempMaxManana.setText(weather.weather2.tempMaxC+"\u2103");
	
	        // Temperatura minima manana
	        tempMinManana.setText(weather.weather2.tempMinC+"\u2103");
	
	        // Lluvia manana (mm)
	        lluviaManana.setText(weather.weather2.precipMM+"mm");
	
	        // Direccion del viento manana
	        dirVientoManana.setText(weather.weather2.winddirection);
	
	        // Velocidad del viento manana
	        veloVientoManana.setText(weather.weather2.windspeedKmph+"km/h");
	
	        // Forecast days have no current hour, so a fixed "9" is passed for their icon.
	        imageManana.setImageDrawable(getResources().getDrawable(
	            obtenerIcono_tiempo(weather.weather2.weatherDesc, "9")));
	          
	          
	        // Pasado
	        // Fecha de pasado manana
	        calendar.set(Calendar.DAY_OF_MONTH, manana + 2);
	        textFechaPasado.setText(formato.format(calendar.getTime()));
	
	        // Temperatura maxima pasado manana
	        tempMaxPasado.setText(weather.weather3.tempMaxC+"\u2103");
	
	        // Temperatura minima pasado manana
	        tempMinPasado.setText(weather.weather3.tempMinC+"\u2103");
	
	        // Lluvia pasado manana (mm)
	        lluviaPasado.setText(weather.weather3.precipMM+"mm");
	
	        // Direccion del viento pasado manana
	        dirVientoPasado.setText(weather.weather3.winddirection);
	
	        // Velocidad del viento pasado manana
	        veloVientoPasado.setText(weather.weather3.windspeedKmph+"km/h");
	
	        imagePasado.setImageDrawable(getResources().getDrawable(
	            obtenerIcono_tiempo(weather.weather3.weatherDesc, "9")));
	          
	          
	        // Pasado M
	        // Fecha de pasado pasado
	        calendar.set(Calendar.DAY_OF_MONTH, manana + 3);
	        textFechaPasadoM.setText(formato.format(calendar.getTime()));
	
	        // Temperatura maxima pasado pasado
	        tempMaxPasadoM.setText(weather.weather4.tempMaxC+"\u2103");
	
	        // Temperatura minima pasado pasado
	        tempMinPasadoM.setText(weather.weather4.tempMinC+"\u2103");
	
	        // Lluvia pasado pasado (mm)
	        lluviaPasadoM.setText(weather.weather4.precipMM+"mm");
	
	        // Direccion del viento pasado pasado
	        dirVientoPasadoM.setText(weather.weather4.winddirection);
	
	        // Velocidad del viento pasado pasado
	        veloVientoPasadoM.setText(weather.weather4.windspeedKmph+"km/h");
	
	        imagePasadoM.setImageDrawable(getResources().getDrawable(
	            obtenerIcono_tiempo(weather.weather4.weatherDesc, "9")));
          }catch(Exception e){
        	 e.printStackTrace();
        	 Toast.makeText(getActivity(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
           }
      }else{
    	  Toast.makeText(getActivity(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
      }
      // This runs on both the success and error paths, so the non-cancelable dialog never stays on
      // screen.
      pDialog.dismiss();
    }

  }
}
