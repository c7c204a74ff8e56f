/*
 * Shows the route from the device's position to a beach. On start it puts up a progress dialog the
 * user cannot cancel and asks every location provider for updates through one listener. The first
 * fix from any provider loads a route map page into the WebView and calls its calcRoute script
 * with the start and end coordinates once the page has loaded. It then closes the dialog and
 * unregisters the listener. Leaving the view also unregisters it, so no fix arrives for a view
 * that is gone.
 */
package es.sw.playasdecadiz.mostrar;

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
import es.sw.playasdecadiz.objects.Lugar;

import java.util.List;

public class Tab1ComoLlegar extends DialogFragment {

    private Lugar lugar;
    private ProgressDialogFragment pDialog;
    private MyLocationListener mLocationListener;
    private LocationManager mLocationManager;
    private Location mostRecentLocation;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        LinearLayout ly = (LinearLayout) inflater.inflate(R.layout.mostrar_tab1, container, false);

        return ly;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TratamientoMapasComun.isGPSEnable(getActivity());

        lugar = getActivity().getIntent().getExtras().getParcelable("lugar");

        // Not cancellable, so the dialog stays until onLocationChanged dismisses it on the first
        // fix.
        pDialog = new ProgressDialogFragment("Localizando su posici\ufffdn.");
        pDialog.setCancelable(false);
        pDialog.show(getFragmentManager(), "cargando");

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        mLocationListener = new MyLocationListener();



        List<String> providers = mLocationManager.getAllProviders();

        // Listen on every provider; the first fix draws the route
        for (int i = 0; i < providers.size(); i++) {
            // A minimum time and distance of 0 ask for a fix as soon as each provider has one. All
            // registrations share mLocationListener, so one removeUpdates call ends them all.
            mLocationManager.requestLocationUpdates(providers.get(i), 0, 0, mLocationListener);
        }

    }

    @Override
    public void onDestroyView() {
        // Without its view there is no route to draw, so the listener stops here if no fix has
        // come yet. onActivityCreated registers it again with the next view.
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroyView();
    }

    /**
     * Builds a javascript: URL calling calcRoute(startLat, startLon, endLat, endLon). For a start
     * of 36.53, -6.29 it begins "javascript:calcRoute(36.53,-6.29," and is followed by the beach's
     * two coordinates as String.valueOf prints them.
     */
    private void setupMapa(Double lat, Double lon) {
        final String latIni = String.valueOf(lat);
        final String lonIni = String.valueOf(lon);
        final String latFin = String.valueOf(lugar.getLatitud());
        final String lonFin = String.valueOf(lugar.getLongitud());
        final String centerURL = "javascript:calcRoute(" + latIni + "," + lonIni + "," + latFin + "," + lonFin + ");";
        webView = (WebView) getActivity().findViewById(R.id.webview_ruta);
        webView.getSettings().setJavaScriptEnabled(true);
        // The script call waits for onPageFinished because calcRoute exists only once the page has
        // loaded. The client is set before loadUrl so that the first finish is caught, and each
        // later page finish in this WebView runs the call again.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                {
                    webView.loadUrl(centerURL);
                }
            }
        });
        webView.loadUrl("https://beachapp.example/app/functions/googlemap/mapa_ruta.html");
    }

    /**
     * Overload used by the listener; with a non-null fix it ties the script call to the fix's
     * coordinates before the page loads.
     */
    private void setupMapa(Location location) {
        if (location != null) {
            final String latIni = String.valueOf(location.getLatitude());
            final String lonIni = String.valueOf(location.getLongitude());
            final String latFin = String.valueOf(lugar.getLatitud());
            final String lonFin = String.valueOf(lugar.getLongitud());
            final String centerURL = "javascript:calcRoute(" + latIni + "," + lonIni + "," + latFin + "," + lonFin + ");";
            webView = (WebView) getActivity().findViewById(R.id.webview_ruta);
            webView.getSettings().setJavaScriptEnabled(true);
            // Same deferred calcRoute call as the coordinate overload, with the start taken from
            // the fix.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    {
                        webView.loadUrl(centerURL);
                    }
                }
            });
        }
        webView.loadUrl("https://beachapp.example/app/functions/googlemap/mapa_ruta.html");
    }


    /**
     * One listener serves every provider; only onLocationChanged acts, and the status callbacks
     * just log.
     */
    class MyLocationListener implements LocationListener {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status codes other than the three provider constants keep this default text.
            String showStatus = "Huhhh??";
            if (status == LocationProvider.AVAILABLE)
                showStatus = "Available";
            if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
                showStatus = "Temporarily unavailable";
            if (status == LocationProvider.OUT_OF_SERVICE)
                showStatus = "Out of Service";
            Log.i("SIMPLE APP", "Provider:  " + provider + "   Status is:  " +
                    showStatus);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i("SIMPLE APP", "Provider:  " + provider + " is enabled.");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i("SIMPLE APP", "Provider:  " + provider + " is disabled.");
        }

        @Override
        public void onLocationChanged(Location location) {
            double latitute = location.getLatitude();
            double longitude = location.getLongitude();
            Log.i("SIMPLE APP", "Provider:  " + location.getProvider() +
                    "   Lat is " + latitute + "  and lng is " + longitude);
            // Order matters here. The map is set up while the view still exists, then the dialog
            // is closed, then removeUpdates drops the listener from all providers so later fixes
            // do not reload the page.
            mostRecentLocation = location;
            setupMapa(location);
            pDialog.dismiss();
            mLocationManager.removeUpdates(this);
        }

    }
}
