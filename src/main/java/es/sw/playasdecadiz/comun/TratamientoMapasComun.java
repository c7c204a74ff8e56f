/*
 * Location helpers for the map screens. isGPSEnable asks the LocationManager whether the GPS
 * provider is on and, if not, shows a dialog that can send the user to the system location
 * settings. getLocation registers GPS updates delivered to a PendingIntent and returns the last
 * known GPS fix. These updates are never removed here.
 */
package es.sw.playasdecadiz.comun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import es.sw.playasdecadiz.R;

public class TratamientoMapasComun {
	
	public static void isGPSEnable(final Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Nothing is returned; when GPS is on, the method simply does nothing visible.
        if (!enabled)  buildAlertMessageNoGps(activity);
    }
	
	private static void buildAlertMessageNoGps(final Activity activity) {
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    // Because the dialog is not cancelable, the back button cannot dismiss it. "Yes" opens
		    // the location-source settings screen and "No" cancels the dialog.
		    builder.setMessage(R.string.aviso_GPS)
		           .setCancelable(false)
		           .setPositiveButton(R.string.eti_SI, new DialogInterface.OnClickListener() {
		               public void onClick(final DialogInterface dialog, final int id) {
		                   activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		               }
		           })
		           .setNegativeButton(R.string.eti_NO, new DialogInterface.OnClickListener() {
		               public void onClick(final DialogInterface dialog, final int id) {
		                    dialog.cancel();
		               }
		          });
		    final AlertDialog alert = builder.create();
		    alert.show();
		}
	
	private static Location getLocation(Activity activity,PendingIntent locationIntent) {
		Location localizacionActual=null;
		final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		final Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		final String provider = LocationManager.GPS_PROVIDER;
		final int minTime = 5000;
		final float minDistance = 0;
		// Requests GPS updates at most every 5000 ms with no minimum distance, delivered to
		// locationIntent. The value returned is only the cached last fix and is null when the
		// device has no GPS fix yet.
		locationManager.requestLocationUpdates(provider, minTime, minDistance, locationIntent);
		localizacionActual=locationManager.getLastKnownLocation(provider);
		return localizacionActual;	
	}
}
