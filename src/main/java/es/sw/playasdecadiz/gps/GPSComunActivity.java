package es.sw.playasdecadiz.gps;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

/**
 * Activity base for GPS helpers. getProvidersGPS asks the LocationManager for all providers,
 * enabled or not.
 */
public class GPSComunActivity extends Activity {
	
	/** Obtiene la lista de proveedores GPS **/
	  public void getProvidersGPS(){
		  //Obtenemos el gestor de ubicación
		  LocationManager locManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
					    	
		  //GETING ALL PROVIDERS
		  locManager.getAllProviders();
    }

}
