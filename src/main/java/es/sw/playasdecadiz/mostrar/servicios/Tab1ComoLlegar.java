/*
 * Shows a route from the device's current position to the service passed in the intent extra
 * "servicio". onActivityCreated shows a non-cancelable progress dialog and requests updates from
 * every location provider with zero minimum time and distance. The first fix from any provider
 * draws the route, dismisses the dialog and removes the listener from all providers. onDestroyView
 * removes it too, for the case where no fix arrived.
 */
package es.sw.playasdecadiz.mostrar.servicios;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.devsmart.android.ui.ProgressDialogFragment;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.TratamientoMapasComun;
import es.sw.playasdecadiz.objects.Servicios;

import java.util.List;

/**
 * Formulario de cómo llegar desde mi posición al servicio seleccionado.
 *
 */
public class Tab1ComoLlegar  extends DialogFragment
{
	private Location mostRecentLocation;
	private WebView webView;
	private Servicios servicio;
	
	/**
	 * Created and shown in onActivityCreated; only onLocationChanged dismisses it.
	 */
	private ProgressDialogFragment pDialog;
	
	 // The minimum distance to change Updates in meters
	 private static final long MIN_DISTANCE_UPDATES = 0;

	 // The minimum time between updates in milliseconds
	 private static final long MIN_TIME_BW_UPDATES = 0;
	 
    private  LocationManager mLocationManager;
    private  MyLocationListener mLocationListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without a parent container no view is inflated.
		if (container == null) {
			return null;
		}
		LinearLayout layoutContainer = (LinearLayout) inflater.inflate(
			R.layout.mostrar_tab1, container, false);
		return layoutContainer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		TratamientoMapasComun.isGPSEnable(getActivity());
		
		Bundle b = getActivity().getIntent().getExtras();
		if (getActivity().getIntent().getExtras() != null) {
			servicio = b.getParcelable("servicio");
        }
		
		// Crear y mostrar en pantalla el dialog del progreso de localizar
        // nuestra posición.
        pDialog = new ProgressDialogFragment("Localizando su posici\ufffdn.");
        // Not cancelable, so the dialog stays until the first location fix dismisses it.
        pDialog.setCancelable(false);
        pDialog.show(getFragmentManager(), "cargando");
		
		// Initialise the location manager
        mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		
        // Initialise the listener
        mLocationListener = new MyLocationListener();
        
        // getAllProviders lists every provider, enabled or not; the same listener is registered on
        // each, so whichever reports first wins, and zero time and distance ask for every update.
        List<String> providers = mLocationManager.getAllProviders();
        for (int i = 0; i < providers.size(); i++)
          	mLocationManager.requestLocationUpdates(providers.get(i), MIN_TIME_BW_UPDATES, MIN_DISTANCE_UPDATES, mLocationListener);
        
	}

	@Override
	public void onDestroyView() {
		// Sin posición aún, el listener sigue en todos los proveedores: se quita con la vista
		mLocationManager.removeUpdates(mLocationListener);
		super.onDestroyView();
	}

	/**
	 * Turns a fix into a route request: start and end coordinates become arguments of a calcRoute
	 * JavaScript call, e.g. a fix at 36.53, -6.29 gives "javascript:calcRoute(36.53,-6.29," then
	 * the service's latitude and longitude and ");".
	 */
	private void setupMapa(Location miPosicion) {
		if (miPosicion != null) {
			String latIni = String.valueOf(miPosicion.getLatitude());
			String lonIni = String.valueOf(miPosicion.getLongitude());
			String latFin = String.valueOf(servicio.getLatitud());
			String lonFin = String.valueOf(servicio.getLongitud());
			final String centerURL = "javascript:calcRoute(" + latIni + "," + lonIni + "," + latFin + "," + lonFin + ");";

			webView = (WebView) getActivity().findViewById(R.id.webview_ruta);
			// JavaScript must be enabled for the javascript: URL to run in the page.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				// The call runs once the map page has finished loading, so calcRoute exists by
				// then; the client is set before loadUrl so it sees this load.
				public void onPageFinished(WebView view, String url) {
					webView.loadUrl(centerURL);
				}
			});

		}
		webView.loadUrl("http://beaches-app.example/app/functions/googlemap/mapa_ruta.html");
	}

	/**
	 * Only onLocationChanged acts; the other callbacks just log.
	 */
	class MyLocationListener implements LocationListener {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// called when the status of a provider changes
			String statusStr = "";
			// Maps the provider status code to a readable word for the log; unknown codes fall to
			// default.
			switch (status) {

			case LocationProvider.AVAILABLE:
				statusStr = "Available";
				break;

			case LocationProvider.OUT_OF_SERVICE:
				statusStr = "Out of Service";
				break;

			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				statusStr = "Temporarily unavailable";
				break;

			default:
				statusStr = "Huhhh??";
				break;
			}
			Log.i("SIMPLE APP", "Provider:  " + provider + "   Status is:  " + statusStr);
		}

		@Override
		public void onProviderEnabled(String provider) {
			// called when a provider is turned on
			Log.i("SIMPLE APP", "Provider:  " + provider + " is enabled.");
		}

		@Override
		public void onProviderDisabled(String provider) {
			// called when a provider is turned off
			Log.i("SIMPLE APP", "Provider:  " + provider + " is disabled.");

		}

		@Override
		public void onLocationChanged(Location location) {
			// Called when a new location is found.
			   double latitute = location.getLatitude();
			   double longitude = location.getLongitude();
			   Log.i("SIMPLE APP", "Provider:  " + location.getProvider() + "   Lat is " + latitute + "  and lng is " + longitude);
			   mostRecentLocation = location;
			   // Draws the route, then hides the dialog and stops updates; removeUpdates with this
			   // listener drops it from all providers at once, so later fixes don't reload the
			   // map.
			   setupMapa(location);
			   pDialog.dismiss();
			   mLocationManager.removeUpdates(this);
		}
	}
}
