/*
 * Shows every beach of the province as a marker on a map. onCreate loads the map fragment into the
 * shared MapasComunActivity helper, centres the camera and starts LoadAllPlayasMapa with the
 * stored user id. The task shows a blocking dialog, requests url_all_playas in the background,
 * turns each JSON entry into a Lugar in listaLugar, then on completion closes the dialog and draws
 * the markers. A marker tap tilts the camera into a close 3D view, and a tap on its info window
 * finds the matching Lugar by name and opens MostrarLugarActivity with it.
 */
package es.sw.playasdecadiz.maps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import es.sw.playasdecadiz.MostrarLugarActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapa de la provincia de Cadíz
 *
 */
public class MapaActivity extends SherlockFragmentActivity{
	
	/**
	 * Created with new and never started as an activity; here it only holds the map, progress
	 * dialog, JSON parser and playas array, plus the drawing helpers.
	 */
	protected MapasComunActivity mapasComunActivity = new MapasComunActivity();
	/**
	 * Filled from the background thread in doInBackground and read later on the UI thread; it is
	 * never cleared, so it relies on the task being run once per activity.
	 */
	private List<Lugar> listaLugar = new ArrayList<Lugar>();

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// On versions older than Ice Cream Sandwich the Sherlock theme must be set before
		// super.onCreate and setContentView, otherwise the layout is built with the default theme.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		    setTheme(R.style.Theme_Sherlock);
		}
		super.onCreate(savedInstanceState);	    
		setContentView(R.layout.activity_principal);
	    // Any failure while fetching the map fragment or the map, such as a null result, skips the
	    // camera move, the task start and both listeners; the error is only logged.
	    try{		    	
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(R.string.tit_mapa_playas);
			actionBar.setSubtitle(R.string.tit_provincia_cadiz);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setIcon(R.drawable.ic_home);
			
		        // Loading map
				mapasComunActivity.setMapa(((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa))
		                .getMap());
				// Centres on latitude 36.55, longitude -6.25 at zoom 10.
				mapasComunActivity.getMapa().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.55, -6.25), 10));
				
				// Defaults to "0" when no "id_user" value has been saved.
				String idUsuario = PreferenciasUtils.getStringAtributePreferences(getApplicationContext(), "MisPreferencias", "id_user", "0");
				
				new LoadAllPlayasMapa().execute(idUsuario);
		
				mapasComunActivity.getMapa().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Returning false keeps the map's default click handling, so the info window
					// still opens.
					mapasComunActivity.vision3D(marker.getPosition());
					return false;
				}				
			});		
			
			mapasComunActivity.getMapa().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
				@Override
				public void onInfoWindowClick(Marker marker) {
					// If no place has a name equal to the marker title, this empty Lugar is what
					// gets sent; with repeated names the first match in listaLugar wins.
					Lugar lugarSelec = new Lugar();
					for(Lugar lugar : listaLugar){
						if(marker.getTitle().equals(lugar.getNombre())){
							lugarSelec = lugar;
							break;
						}
					}
	                
					Intent intent = new Intent(getApplicationContext(), MostrarLugarActivity.class);      
					intent.putExtra("lugar", lugarSelec);
					startActivity(intent);    
					
				}				
			});	
		} catch (NullPointerException e) {
			Log.e("MapaActivity", "No se pudo cargar el mapa", e);
		} catch(Exception e){
			Log.e("MapaActivity", "No se pudo cargar el mapa", e);
		}
	}
		
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) { 
	 
		// The home icon closes this screen; the call still falls through to the superclass.
		case android.R.id.home: 
	        	finish();
	        	break;
		}  
		return super.onOptionsItemSelected(item); 
	}  
	
	/**
	 * Thread para recuperar todas las playas
	 * */
	class LoadAllPlayasMapa extends AsyncTask<String, String, String> {
	 
	    /**
	     * Antes de iniciar hilo de fondo Ventana de diálogo de progreso se muestra
	     * */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The dialog cannot be cancelled, so the user stays blocked until onPostExecute
	        // dismisses it.
	        mapasComunActivity.setpDialog(new ProgressDialog(MapaActivity.this));
	        mapasComunActivity.getpDialog().setMessage("Cargando el listado de playas. Por favor espere...");
	        mapasComunActivity.getpDialog().setIndeterminate(false);
	        mapasComunActivity.getpDialog().setCancelable(false);
	        mapasComunActivity.getpDialog().show();
	    }
	 
	    /**
	     * obtener todas las playas
	     * */
	    @Override
	    protected String doInBackground(String... args) {
	        
	    	// "0" means success and "1" means an exception was caught; onPostExecute reads this
	    	// flag.
	    	String error = "0";
	        JSONObject json = new JSONObject();
	    	
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();						
				// args[0] is the user id passed to execute in onCreate.
				params.add(new BasicNameValuePair("idUsuario", args[0]));
	            // getting JSON Object
				json = mapasComunActivity.getjParser().makeHttpRequest(CommonUtilities.url_all_playas, "GET", params);
		 
				// check for success tag
	            int success = json.getInt("success");
		 
	            // Any other success value leaves listaLugar empty while the flag stays "0", so an
	            // empty list is drawn and no markers appear.
	            if (success == 1){
	                // guardamos objetos
	            	mapasComunActivity.setPlayas(json.getJSONArray("playas"));
	                	 
	                for (int i = 0; i < mapasComunActivity.getPlayas().length(); i++) { 
	                 	 JSONObject c = mapasComunActivity.getPlayas().getJSONObject(i);
	                	 
	                  	 Lugar lugar = mapasComunActivity.getLugarFromJson(c); 
	                  	 
	                  	 listaLugar.add(lugar);                  	 
	                }
	            }
		    		    
			} catch (JSONException e) {
				error = "1";
				e.printStackTrace();
			}catch (RuntimeException e) {
				// Runtime exceptions are caught as well, so the task always reaches onPostExecute
				// with a flag instead of failing.
				error = "1";
				e.printStackTrace();
			}
	 
	        return error;
	    }
	 
	    /**
	     * Tras completarse la tarea en segundo plano Cerrar diálogo de progreso
	     * **/
	    @Override
	    protected void onPostExecute(final String error) {
	        // cerrar dialog progreso
	    	mapasComunActivity.getpDialog().dismiss();
	        // onPostExecute already runs on the UI thread, so this Runnable runs at once.
	        runOnUiThread(new Runnable() {
	            public void run() {
	            	// On "1" the dialog closes and no markers are drawn.
	            	if(error.equals("0")){
	            		//mostrar playas en el mapa
	            		mapasComunActivity.mostrarMarcadores(listaLugar, R.drawable.punteronaranja);
	            	}

	            }
	        });
	 
	    }
	}
}
