/*
 * Converts forecast text into drawable resource ids for display. One method maps an English
 * weather-condition description and an hour of day to a weather icon. The other maps a
 * compass-style wind direction string to an arrow icon. Both are stateless if/else lookups, so
 * subclasses of this Fragment can call them in any order and as often as needed. Input that
 * neither method recognises resolves to the shared ico_weather_na drawable.
 */
package es.sw.playasdecadiz.comun;

import android.support.v4.app.Fragment;

import es.sw.playasdecadiz.R;

public class BaseTiempoActivity extends Fragment {
	
		/**
		 * These exact strings are the only descriptions the icon lookup recognises. Matching is
		 * case-sensitive, so "Partly cloudy" would not match WEATHER_PARTLY_CLOUDY and would fall
		 * through to the not-available icon.
		 */
		public static final String WEATHER_BLIZZARD = "Blizzard";
		public static final String WEATHER_BLOWING_SNOW = "Blowing snow";
		public static final String WEATHER_CLEAR = "Clear";
		public static final String WEATHER_CLOUDY = "Cloudy";
		public static final String WEATHER_FOG = "Fog";
		public static final String WEATHER_FREEZING_DRIZZLE = "Freezing drizzle";
		public static final String WEATHER_FREEZING_DRIZZLE_NEARBY = "Patchy freezing drizzle nearby";
		public static final String WEATHER_FREEZING_FOG = "Freezing fog";
		public static final String WEATHER_FREEZING_RAIN = "Moderate or Heavy freezing rain";
		public static final String WEATHER_HEAVY_FREEZING_DRIZZLE = "Heavy freezing drizzle";
		public static final String WEATHER_HEAVY_RAIN = "Heavy rain";
		public static final String WEATHER_HEAVY_RAIN_IN_TIMES = "Heavy rain at times";
		public static final String WEATHER_HEAVY_SNOW = "Heavy snow";
		public static final String WEATHER_ICE_PELLETS = "Ice pellets";
		public static final String WEATHER_LIGHT_DRIZZLE = "Light drizzle";
		public static final String WEATHER_LIGHT_FREEZING_RAIN = "Light freezing rain";
		public static final String WEATHER_LIGHT_RAIN = "Light rain";
		public static final String WEATHER_LIGHT_RAIN_SHOWERS = "Light rain shower";
		public static final String WEATHER_LIGHT_RAIN_THUNDER = "Patchy light rain in area with thunder";
		public static final String WEATHER_LIGHT_SHOWERS_ICE = "Light showers of ice pellets";
		public static final String WEATHER_LIGHT_SLEET = "Light sleet";
		public static final String WEATHER_LIGHT_SLEET_SHOWERS = "Light sleet showers";
		public static final String WEATHER_LIGHT_SNOW = "Light snow";
		public static final String WEATHER_LIGHT_SNOW_SHOWERS = "Light snow showers";
		public static final String WEATHER_LIGHT_SNOW_THUNDER = "Patchy light snow in area with thunder";
		public static final String WEATHER_MIST = "Mist";
		public static final String WEATHER_MODERATE_RAIN = "Moderate rain";
		public static final String WEATHER_MODERATE_RAIN_IN_TIMES = "Moderate rain at times";
		public static final String WEATHER_MODERATE_SNOW = "Moderate snow";
		public static final String WEATHER_OVERCAST = "Overcast";
		public static final String WEATHER_PARTLY_CLOUDY = "Partly Cloudy";
		public static final String WEATHER_PATCHY_HEAVY_SNOW = "Patchy heavy snow";
		public static final String WEATHER_PATCHY_LIGHT_DRIZZLE = "Patchy light drizzle";
		public static final String WEATHER_PATCHY_LIGHT_RAIN = "Patchy light rain";
		public static final String WEATHER_PATCHY_LIGHT_SNOW = "Patchy light snow";
		public static final String WEATHER_PATCHY_MODERATE_SNOW = "Patchy moderate snow";
		public static final String WEATHER_RAIN_NEARBY = "Patchy rain nearby";
		public static final String WEATHER_RAIN_SHOWERS = "Moderate or heavy rain shower";
		public static final String WEATHER_RAIN_THUNDER = "Moderate or heavy rain in area with thunder";
		public static final String WEATHER_SHOWERS_ICE = "Moderate or heavy showers of ice pellets";
		public static final String WEATHER_SLEET = "Moderate or heavy sleet";
		public static final String WEATHER_SLEET_NEARBY = "Patchy sleet nearby";
		public static final String WEATHER_SLEET_SHOWERS = "Moderate or heavy sleet showers";
		public static final String WEATHER_SNOW_NEARBY = "Patchy snow nearby";
		public static final String WEATHER_SNOW_SHOWERS = "Moderate or heavy snow showers";
		public static final String WEATHER_SNOW_THUNDER = "Moderate or heavy snow in area with thunder";
		public static final String WEATHER_SUNNY = "Sunny";
		public static final String WEATHER_THUNDERING_NEARBY = "Thundery outbreaks in nearby";
		public static final String WEATHER_TORRENCIAL_RAIN_SHOWER = "Torrential rain shower";

		
		
		
		/**
		 * Returns the icon for a condition by testing the trimmed description against each
		 * constant in turn; the first match wins. Conditions with day and night artwork pick the
		 * "d" drawable for hours 8 to 19 and the "n" drawable otherwise. Every branch, including
		 * the final else, assigns icono, so the initial value is never returned.
		 */
		public int obtenerIcono_tiempo (String descripcion, String hour){
			int icono=R.drawable.ico_weather_07d;
			// The hour is parsed before any description is compared, so even conditions without a
			// day/night split need a numeric hour. A non-numeric hour makes Integer.valueOf throw
			// NumberFormatException, and a null descripcion makes trim() throw
			// NullPointerException.
			Integer hourINT=Integer.valueOf(hour);
			// trim() removes surrounding whitespace only, so " Fog " matches WEATHER_FOG. Inner
			// spacing and letter case must still equal the constant exactly.
			if (descripcion.trim().equals(WEATHER_BLIZZARD)){
				icono=R.drawable.ico_weather_16;
			}else if (descripcion.trim().equals(WEATHER_BLOWING_SNOW)){
				icono=R.drawable.ico_weather_13;
			}else if (descripcion.trim().equals(WEATHER_CLEAR)){
					// The daytime window is strict on both ends. For example, "Clear" at hour "7"
					// fails 7 > 7 and gets ico_weather_01n, hour "8" gets ico_weather_01d, and
					// hour "20" fails 20 < 20 and is night again.
					if (hourINT > 7 && hourINT < 20){
						icono=R.drawable.ico_weather_01d;
					}else{
						icono=R.drawable.ico_weather_01n;
					}
			}else if (descripcion.trim().equals(WEATHER_CLOUDY)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_03d;
				}else{
					icono=R.drawable.ico_weather_03n;
				}
			}else if (descripcion.trim().equals(WEATHER_FOG)){
				icono=R.drawable.ico_weather_15;
			}else if (descripcion.trim().equals(WEATHER_FREEZING_DRIZZLE)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_07d;
				}else{
					icono=R.drawable.ico_weather_07n;
				}
			}else if (descripcion.trim().equals(WEATHER_FREEZING_DRIZZLE_NEARBY)){
				icono=R.drawable.ico_weather_12;
			}else if (descripcion.trim().equals(WEATHER_FREEZING_FOG)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_08d;
				}else{
					icono=R.drawable.ico_weather_08n;
				}
			}else if (descripcion.trim().equals(WEATHER_FREEZING_RAIN)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_07d;
				}else{
					icono=R.drawable.ico_weather_07n;
				}
			}else if (descripcion.trim().equals(WEATHER_HEAVY_FREEZING_DRIZZLE)){
				icono=R.drawable.ico_weather_12;
			}else if (descripcion.trim().equals(WEATHER_HEAVY_RAIN)){
				icono=R.drawable.ico_weather_10;
			}else if (descripcion.trim().equals(WEATHER_HEAVY_RAIN_IN_TIMES)){
				icono=R.drawable.ico_weather_10;
			}else if (descripcion.trim().equals(WEATHER_HEAVY_SNOW)){
				icono=R.drawable.ico_weather_13;
			}else if (descripcion.trim().equals(WEATHER_ICE_PELLETS)){
				icono=R.drawable.ico_weather_13;
			}else if (descripcion.trim().equals(WEATHER_LIGHT_DRIZZLE)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_05d;
				}else{
					icono=R.drawable.ico_weather_05n;
				}
			}else if (descripcion.trim().equals(WEATHER_LIGHT_FREEZING_RAIN)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_07d;
				}else{
					icono=R.drawable.ico_weather_07n;
				}
			}else if (descripcion.trim().equals(WEATHER_LIGHT_RAIN)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_05d;
				}else{
					icono=R.drawable.ico_weather_05n;
				}
			}else if (descripcion.trim().equals(WEATHER_LIGHT_RAIN_SHOWERS)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_02d;
				}else{
					icono=R.drawable.ico_weather_02n;
				}
			}else if (descripcion.trim().equals(WEATHER_LIGHT_RAIN_THUNDER)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_06d;
				}else{
					icono=R.drawable.ico_weather_06n;
				}
			}else if (descripcion.trim().equals(WEATHER_LIGHT_SHOWERS_ICE )){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_08d;
				}else{
					icono=R.drawable.ico_weather_08n;
				}
			}else if (descripcion.trim().equals(WEATHER_LIGHT_SLEET)){
				icono=R.drawable.ico_weather_13;
			}else if (descripcion.trim().equals(WEATHER_LIGHT_SLEET_SHOWERS)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_08d;
				}else{
					icono=R.drawable.ico_weather_08n;
				}
			}else if (descripcion.trim().equals(WEATHER_LIGHT_SNOW)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_08d;
				}else{
					icono=R.drawable.ico_weather_08n;
				}
			}else if (descripcion.trim().equals(WEATHER_LIGHT_SNOW_SHOWERS)){
				icono=R.drawable.ico_weather_13;
			}else if (descripcion.trim().equals(WEATHER_LIGHT_SNOW_THUNDER)){
				icono=R.drawable.ico_weather_14;
			}else if (descripcion.trim().equals(WEATHER_MIST)){
				icono=R.drawable.ico_weather_15;
			}else if (descripcion.trim().equals(WEATHER_MODERATE_RAIN)){
				icono=R.drawable.ico_weather_09;
			}else if (descripcion.trim().equals(WEATHER_MODERATE_RAIN_IN_TIMES)){
				icono=R.drawable.ico_weather_09;
			}else if (descripcion.trim().equals(WEATHER_MODERATE_SNOW)){
				icono=R.drawable.ico_weather_13;
			}else if (descripcion.trim().equals(WEATHER_OVERCAST)){
				icono=R.drawable.ico_weather_04;
			}else if (descripcion.trim().equals(WEATHER_PARTLY_CLOUDY)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_03d;
				}else{
					icono=R.drawable.ico_weather_03n;
				}
			}else if (descripcion.trim().equals(WEATHER_PATCHY_HEAVY_SNOW)){
				icono=R.drawable.ico_weather_14;
			}else if (descripcion.trim().equals(WEATHER_PATCHY_LIGHT_DRIZZLE)){
				icono=R.drawable.ico_weather_09;
			}else if (descripcion.trim().equals(WEATHER_PATCHY_LIGHT_RAIN)){
				icono=R.drawable.ico_weather_10;
			}else if (descripcion.trim().equals(WEATHER_PATCHY_LIGHT_SNOW)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_08d;
				}else{
					icono=R.drawable.ico_weather_08n;
				}
			}else if (descripcion.trim().equals(WEATHER_PATCHY_MODERATE_SNOW)){
				icono=R.drawable.ico_weather_13;
			}else if (descripcion.trim().equals(WEATHER_RAIN_NEARBY)){
				icono=R.drawable.ico_weather_09;
			}else if (descripcion.trim().equals(WEATHER_RAIN_SHOWERS)){
				icono=R.drawable.ico_weather_10;
			}else if (descripcion.trim().equals(WEATHER_RAIN_THUNDER)){
				icono=R.drawable.ico_weather_11;
			}else if (descripcion.trim().equals(WEATHER_SHOWERS_ICE)){
				icono=R.drawable.ico_weather_12;
			}else if (descripcion.trim().equals(WEATHER_SLEET)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_07d;
				}else{
					icono=R.drawable.ico_weather_07n;
				}
			}else if (descripcion.trim().equals(WEATHER_SLEET_NEARBY)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_07d;
				}else{
					icono=R.drawable.ico_weather_07n;
				}
			}else if (descripcion.trim().equals(WEATHER_SLEET_SHOWERS)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_07d;
				}else{
					icono=R.drawable.ico_weather_07n;
				}
			}else if (descripcion.trim().equals(WEATHER_SNOW_NEARBY)){
				icono=R.drawable.ico_weather_13;
			}else if (descripcion.trim().equals(WEATHER_SNOW_SHOWERS)){
				icono=R.drawable.ico_weather_12;
			}else if (descripcion.trim().equals(WEATHER_SNOW_THUNDER)){
				icono=R.drawable.ico_weather_14;
			}else if (descripcion.trim().equals(WEATHER_THUNDERING_NEARBY)){
				icono=R.drawable.ico_weather_11;
			}else if (descripcion.trim().equals(WEATHER_TORRENCIAL_RAIN_SHOWER)){
				icono=R.drawable.ico_weather_10;
			}else if (descripcion.trim().equals(WEATHER_SUNNY)){
				if (hourINT > 7 && hourINT < 20){
					icono=R.drawable.ico_weather_01d;
				}else{
					icono=R.drawable.ico_weather_01n;
				}
			}else{
				// Any description that matches none of the constants, including an empty string,
				// ends here.
				icono=R.drawable.ico_weather_na;
			}
			return icono;
		}
		
		/**
		 * Picks a wind arrow from the letters in the direction text, using contains() rather than
		 * an exact match. The description must be non-null and uses upper-case N, S, E and W;
		 * lower-case letters match nothing. The initial ico_wind_n is always replaced, because
		 * every branch assigns icono.
		 */
		public int obtener_icono_viento (String descripcion){
			int icono=R.drawable.ico_wind_n;
			// North takes priority over south, and west over east within each half. For example,
			// "NNW" gives ico_wind_nw, "ENE" gives ico_wind_ne, and "WSW" has no N, so the south
			// branch gives ico_wind_sw.
			if (descripcion.contains("N")){
				if (descripcion.contains("W")){
					icono=R.drawable.ico_wind_nw;
				}else if (descripcion.contains("E")){
					icono=R.drawable.ico_wind_ne;
				}else{
					icono=R.drawable.ico_wind_n;
				}
			}else if (descripcion.contains("S")){
				if (descripcion.contains("W")){
					icono=R.drawable.ico_wind_sw;
				}else if (descripcion.contains("E")){
					icono=R.drawable.ico_wind_se;
				}else{
					icono=R.drawable.ico_wind_s;
				}
			}else if (descripcion.contains("W")){
				icono=R.drawable.ico_wind_w;
			}else if (descripcion.contains("E")){
				icono=R.drawable.ico_wind_e;
			}else{
				// A string with none of the four letters, for example "CALM" or an empty string,
				// falls back to the weather not-available icon.
				icono=R.drawable.ico_weather_na;
			}
			return icono;
		}
}
