/*
 * Small stateless helpers shared across the app: a check that a Lugar has the required fields,
 * date-string reformatting and a current-time string in dd/MM/yyyy HH:mm:ss form, an empty-string
 * test, and a mapping from numeric service ids to facility icons. Both date helpers use that same
 * output pattern by default, so their results can be compared or shown side by side.
 */
package es.sw.playasdecadiz.comun;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.objects.Lugar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ComunUtilidades {
	
	public static final String MARKER_LUGAR="Lugar";
	public static final String MARKER_UBICA="Ubica";
	
	public static Object getIfNotNull(final String pValue) {
		// Both branches of the conditional yield pValue, so the argument is returned unchanged as
		// an Object and null stays null.
		return pValue == null ? null : pValue;
	}
	
	public static Boolean isLugarVacio(Lugar lugar){
		// A place counts as empty if its name or description is null or "", or if either
		// coordinate is null or exactly 0.0. For example, a place at latitude 0.0 is reported
		// empty even when all its text is filled in. A null lugar throws NullPointerException.
		if(lugar.getNombre()==null || lugar.getNombre().equals("") ||
		   lugar.getDescripcion()==null || lugar.getDescripcion().equals("") ||
		   lugar.getLatitud()==null || lugar.getLatitud().equals(0.0) ||
		   lugar.getLongitud()==null || lugar.getLongitud().equals(0.0)
		  ){
			return true;
		}else{
			return false;
		}
	}
	
	 public static String formatDateString(String strDate,
	            String patternIN, String patternOUT)
	    {
	        String strResult = null;
	        try
	        {
	            Date oDate;

	            // A null or empty pattern falls back to a default, so with both defaults
	            // "2014-03-05 10:20:30" becomes "05/03/2014 10:20:30".
	            if (ComunUtilidades.isStringEmpty(patternIN))
	                patternIN = "yyyy-MM-dd HH:mm:ss";

	            if (ComunUtilidades.isStringEmpty(patternOUT))
	                patternOUT = "dd/MM/yyyy HH:mm:ss";

	            SimpleDateFormat patternIn = new SimpleDateFormat(patternIN);
	            oDate = patternIn.parse(strDate);
	            SimpleDateFormat patternOut = new SimpleDateFormat(patternOUT);
	            strResult = patternOut.format(oDate);
	        }
	        catch (ParseException e)
	        {
	            // Only ParseException is caught: unparseable input returns null after printing the
	            // stack trace, while a null strDate or an invalid pattern throws to the caller.
	            e.printStackTrace();
	        }

	        return strResult;
	    }
		
		public static String getTodayString(){
			  SimpleDateFormat sdf;
			  String dateToday;
			  
			  Calendar calendar = GregorianCalendar.getInstance();  
			  sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			  // Formats the current moment in the device's default time zone, using the same
			  // pattern as formatDateString's default output.
			  dateToday=sdf.format(calendar.getTime());
			  return dateToday;
			 }
	
	  public static boolean isStringEmpty (String _cadena) {
		        return _cadena == null || _cadena.equals("");
	    }
	  
	  /**
	   * Maps service ids 1 to 21 to their facility icons. Any other id, including 0 or a negative
	   * number, returns 0.
	   */
	  public static int chooseDrawable(int _id){
		  int drawable=0;
		  switch (_id) {
		
		  case 1: drawable=R.drawable.ico_minus;
	                  break;
		  case 2: drawable=R.drawable.ico_acceso;
	                  break;
		  case 3: drawable=R.drawable.ico_alquiler_ham;
	                  break;
		  case 4: drawable=R.drawable.ico_amarre;
	                  break;
		  case 5: drawable=R.drawable.ico_cruz;
	                  break;
		  case 6: drawable=R.drawable.ico_ducha;
	                  break;
		  case 7: drawable=R.drawable.ico_limpieza;
	                  break;	      
		  case 8: drawable=R.drawable.ico_nudista;
	                  break;
		  case 9: drawable=R.drawable.ico_papelera;
	                  break;
		  case 10: drawable=R.drawable.ico_parking;
	                  break;
		  case 11: drawable=R.drawable.ico_paseo;
	                  break;
		  case 12: drawable=R.drawable.ico_peligro;
	                  break;
		  case 13: drawable=R.drawable.ico_policia;
	                  break;
		  case 14: drawable=R.drawable.ico_puerto_dep;
	                  break;
		  case 15: drawable=R.drawable.ico_salvamento;
	                  break;
		  case 16: drawable=R.drawable.ico_spa;
	                  break;
		  case 17: drawable=R.drawable.ico_telefono;
	                  break;
		  case 18: drawable=R.drawable.ico_toilet;
	                  break;
		  case 19: drawable=R.drawable.ico_vigilada;
	                  break;
		  case 20: drawable=R.drawable.ico_virgen;
	                  break;
		  case 21: drawable=R.drawable.ico_mascotas;
	                  break;
		  default: break;
		}
		  return drawable;
	  }
	  
}
