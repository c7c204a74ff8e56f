// Stand-in for the World Weather Online client (local weather, premium API): builds the query and
// reads the answer of the weather API, which the back-end replacement serves when playas.servidor is set.
package com.example.androidwwo;

import org.json.JSONArray;
import org.json.JSONObject;

import android.util.Log;

public class LocalWeatherPremium {

	private static final String URL = "http://api.worldweatheronline.com/premium/v1/weather.ashx?";

	private final boolean debug;

	public LocalWeatherPremium(boolean debug) {
		this.debug = debug;
	}

	public class Params {
		private final String key;
		private String q;
		private String numOfDays;
		private String tp;

		public Params(String key) {
			this.key = key;
		}

		public Params setQ(String q) {
			this.q = q;
			return this;
		}

		public Params setNumOfDays(String numOfDays) {
			this.numOfDays = numOfDays;
			return this;
		}

		public Params setTp(String tp) {
			this.tp = tp;
			return this;
		}

		/** La consulta con lo puesto en estos Params (la clase es la de los Params que la forman). */
		public String getQueryString(Class<?> clase) {
			return Api.consulta("q", q, "num_of_days", numOfDays, "tp", tp, "key", key);
		}
	}

	public static class Data {
		public CurrentCondition current_condition;
		public Weather weather;
		public Weather weather2;
		public Weather weather3;
		public Weather weather4;
	}

	public static class CurrentCondition {
		public String temp_C;
		public String weatherDesc;
	}

	public static class Weather {
		public String date;
		public String maxtempC;
		public String mintempC;
		/** La primera franja horaria del día. */
		public Hourly hourly;
	}

	public static class Hourly {
		public String precipMM;
		public String winddir16Point;
		public String windspeedKmph;
		public String weatherDesc;
	}

	/** Pide el tiempo; null si falla la petición o falta algún dato. */
	public Data callAPI(String query) {
		if (debug) Log.d("LocalWeatherPremium", URL + query);
		try {
			JSONObject data = Api.datos(URL + query);
			JSONObject c = data.getJSONArray("current_condition").getJSONObject(0);
			Data d = new Data();
			d.current_condition = new CurrentCondition();
			d.current_condition.temp_C = c.getString("temp_C");
			d.current_condition.weatherDesc = Api.descripcion(c);
			JSONArray dias = data.getJSONArray("weather");
			d.weather = dia(dias.getJSONObject(0));
			d.weather2 = dias.length() > 1 ? dia(dias.getJSONObject(1)) : null;
			d.weather3 = dias.length() > 2 ? dia(dias.getJSONObject(2)) : null;
			d.weather4 = dias.length() > 3 ? dia(dias.getJSONObject(3)) : null;
			return d;
		} catch (Exception e) {
			Log.e("LocalWeatherPremium", "callAPI: " + e);
			return null;
		}
	}

	private static Weather dia(JSONObject o) throws Exception {
		Weather w = new Weather();
		w.date = o.getString("date");
		w.maxtempC = o.getString("maxtempC");
		w.mintempC = o.getString("mintempC");
		JSONObject h = o.getJSONArray("hourly").getJSONObject(0);
		w.hourly = new Hourly();
		w.hourly.precipMM = h.getString("precipMM");
		w.hourly.winddir16Point = h.getString("winddir16Point");
		w.hourly.windspeedKmph = h.getString("windspeedKmph");
		w.hourly.weatherDesc = Api.descripcion(h);
		return w;
	}
}
