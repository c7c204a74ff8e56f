// Stand-in for the World Weather Online client (marine weather API): builds the query and reads the
// answer of the weather API, which the back-end replacement serves when playas.servidor is set.
package com.example.androidwwo;

import org.json.JSONObject;

import android.util.Log;

public class MarineWeather {

	private static final String URL = "http://api.worldweatheronline.com/free/v1/marine.ashx?";

	private final boolean debug;

	public MarineWeather(boolean debug) {
		this.debug = debug;
	}

	public class Params {
		private final String key;
		private String q;

		public Params(String key) {
			this.key = key;
		}

		public Params setQ(String q) {
			this.q = q;
			return this;
		}

		/** La consulta con lo puesto en estos Params (la clase es la de los Params que la forman). */
		public String getQueryString(Class<?> clase) {
			return Api.consulta("q", q, "key", key);
		}
	}

	public static class Data {
		/** El primer día. */
		public Weather weather;
	}

	public static class Weather {
		public Astronomy astronomy;
		/** La primera franja horaria del día. */
		public Hourly hourly;
	}

	public static class Astronomy {
		public String sunrise;
		public String sunset;
	}

	public static class Hourly {
		public String WindGustKmph;
		public String winddir16Point;
		public String humidity;
		public String pressure;
		public String sigHeight_m;
		public String swellHeight_m;
		public String swellDir;
		public String swellPeriod_secs;
		public String tempC;
	}

	/** Pide el tiempo marino; null si falla la petición o falta algún dato. */
	public Data callAPI(String query) {
		if (debug) Log.d("MarineWeather", URL + query);
		try {
			JSONObject dia = Api.datos(URL + query).getJSONArray("weather").getJSONObject(0);
			Data d = new Data();
			d.weather = new Weather();
			JSONObject a = dia.getJSONArray("astronomy").getJSONObject(0);
			d.weather.astronomy = new Astronomy();
			d.weather.astronomy.sunrise = a.getString("sunrise");
			d.weather.astronomy.sunset = a.getString("sunset");
			JSONObject h = dia.getJSONArray("hourly").getJSONObject(0);
			Hourly hourly = new Hourly();
			hourly.WindGustKmph = h.getString("WindGustKmph");
			hourly.winddir16Point = h.getString("winddir16Point");
			hourly.humidity = h.getString("humidity");
			hourly.pressure = h.getString("pressure");
			hourly.sigHeight_m = h.getString("sigHeight_m");
			hourly.swellHeight_m = h.getString("swellHeight_m");
			hourly.swellDir = h.getString("swellDir");
			hourly.swellPeriod_secs = h.getString("swellPeriod_secs");
			hourly.tempC = h.getString("tempC");
			d.weather.hourly = hourly;
			return d;
		} catch (Exception e) {
			Log.e("MarineWeather", "callAPI: " + e);
			return null;
		}
	}
}
