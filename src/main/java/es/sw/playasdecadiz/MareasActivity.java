/*
 * Shows marine weather for one fixed location: sunrise and sunset, wind, humidity, pressure, wave
 * height, direction and period, and water temperature. onCreate binds 22 text views and sets the
 * action bar, then starts LoadMarine. LoadMarine shows a blocking progress dialog, requests the
 * data in the background and fills the views on the UI thread. It dismisses the dialog whether or
 * not data arrived.
 */
package es.sw.playasdecadiz;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.example.androidwwo.MarineWeather;

import es.sw.playasdecadiz.comun.BaseActivity;

public class MareasActivity extends BaseActivity {

	protected ProgressDialog pDialog;
	/**
	 * The values come in pairs numbered 1 and 2, and onPostExecute writes the same value into both
	 * views of each pair.
	 */
	private TextView sunset1, sunset2, sunrise1, sunrise2, veloViento1, veloViento2, dirViento1,
	dirViento2, humedad1, humedad2, presion1, presion2, altMaxOla1, altMaxOla2, altOla1, altOla2,
	dirOla1, dirOla2, periOla1, periOla2, tempAgua1, tempAgua2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setTheme(R.style.Theme_Sherlock);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mareas);

		sunset1 = (TextView)findViewById(R.id.texto_sunset1);
		sunset2 = (TextView)findViewById(R.id.texto_sunset2);
		sunrise1 = (TextView)findViewById(R.id.texto_sunrise1);
		sunrise2 = (TextView)findViewById(R.id.texto_sunrise2);
		veloViento1 = (TextView)findViewById(R.id.texto_velo_viento1);
		veloViento2 = (TextView)findViewById(R.id.texto_velo_viento2);
		dirViento1 = (TextView)findViewById(R.id.texto_dir_viento1);
		dirViento2 = (TextView)findViewById(R.id.texto_dir_viento2);
		humedad1 = (TextView)findViewById(R.id.texto_humedad1);
		humedad2 = (TextView)findViewById(R.id.texto_humedad2);
		presion1 = (TextView)findViewById(R.id.texto_presion1);
		presion2 = (TextView)findViewById(R.id.texto_presion2);
		altMaxOla1 = (TextView)findViewById(R.id.texto_alt_max1);
		altMaxOla2= (TextView)findViewById(R.id.texto_alt_max2);
		altOla1 = (TextView)findViewById(R.id.texto_altura1);
		altOla2 = (TextView)findViewById(R.id.texto_altura2);
		dirOla1 = (TextView)findViewById(R.id.texto_dir_ola1);
		dirOla2 = (TextView)findViewById(R.id.texto_dir_ola2);
		periOla1 = (TextView)findViewById(R.id.texto_peri_ola1);
		periOla2 = (TextView)findViewById(R.id.texto_peri_ola2);
		tempAgua1 = (TextView)findViewById(R.id.texto_temp_agua1);
		tempAgua2 = (TextView)findViewById(R.id.texto_temp_agua2);


		final ActionBar actionBar = getSupportActionBar();

		//** Modificamos el título
		actionBar.setTitle("Tabla de mareas");


		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
		| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

		// The task runs only after every view has been bound, because onPostExecute writes to
		// them.
		new LoadMarine().execute();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home arrow is handled here; it closes the screen before the superclass handler
		// runs.
		if(item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	class LoadMarine extends AsyncTask<String, String, com.example.androidwwo.MarineWeather.Data>{

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MareasActivity.this);
			pDialog.setMessage("Cargando tabla de mareas. Por favor espere...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected com.example.androidwwo.MarineWeather.Data doInBackground(
				String... params) {
			com.example.androidwwo.MarineWeather.Data weather = null;

			// Double.toString produces "37.666" and "-5.999", so the query location is the string
			// "37.666,-5.999".
			String loc = Double.toString(37.666)+","+Double.toString(-5.999);

			com.example.androidwwo.MarineWeather marine = new MarineWeather(false);

			// Params is an inner class of MarineWeather, so it is created through the marine
			// instance. The request URL comes from it with q set to the location string.
			com.example.androidwwo.MarineWeather.Params p = marine.new Params("YOUR_WWO_API_KEY");
			String url = p.setQ(loc)
					.getQueryString(MarineWeather.Params.class);
			weather = marine.callAPI(url);
			return weather;
		}

		@Override
		protected void onPostExecute(com.example.androidwwo.MarineWeather.Data weather){

			// A null result shows the connection-error toast instead of filling the views.
			if(weather!= null){

				// If any nested field is missing, the exception is caught and printed. Views set
				// before the failing line keep their new text, and the rest keep their old text.
				try {
					sunset1.setText(weather.weather.astronomy.sunset);
					sunset2.setText(weather.weather.astronomy.sunset);
					sunrise1.setText(weather.weather.astronomy.sunrise);
					sunrise2.setText(weather.weather.astronomy.sunrise);
					// Units are appended as plain text to the raw values; for example, 25 becomes
					// "25km/h".
					veloViento1.setText(weather.weather.hourly.WindGustKmph+"km/h");
					veloViento2.setText(weather.weather.hourly.WindGustKmph+"km/h");
					dirViento1.setText(weather.weather.hourly.winddir16Point);
					dirViento2.setText(weather.weather.hourly.winddir16Point);
					humedad1.setText(weather.weather.hourly.humidity+"%");
					humedad2.setText(weather.weather.hourly.humidity+"%");
					presion1.setText(weather.weather.hourly.pressure);
					presion2.setText(weather.weather.hourly.pressure);
					altMaxOla1.setText(weather.weather.hourly.sigHeight_m+"m");
					altMaxOla2.setText(weather.weather.hourly.sigHeight_m+"m");
					altOla1.setText(weather.weather.hourly.swellHeight_m+"m");
					altOla2.setText(weather.weather.hourly.swellHeight_m+"m");
					dirOla1.setText(weather.weather.hourly.swellDir);
					dirOla2.setText(weather.weather.hourly.swellDir);
					periOla1.setText(weather.weather.hourly.swellPeriod_secs+"seg");
					periOla2.setText(weather.weather.hourly.swellPeriod_secs+"seg");
					tempAgua1.setText(weather.weather.hourly.tempC+"\ufffdC");
					tempAgua2.setText(weather.weather.hourly.tempC+"\ufffdC");
					


				} catch(Exception e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
			}
			
			// The dialog is dismissed after both the success and the error path, because
			// onPreExecute made it non-cancelable.
			pDialog.dismiss();
		}
	}
}
