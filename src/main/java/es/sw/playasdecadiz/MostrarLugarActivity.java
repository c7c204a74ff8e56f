package es.sw.playasdecadiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.mostrar.ListaUsuariosPlayaActivity;
import es.sw.playasdecadiz.mostrar.Tab0Playa;
import es.sw.playasdecadiz.mostrar.Tab1ComoLlegar;
import es.sw.playasdecadiz.mostrar.Tab2Tiempo;
import es.sw.playasdecadiz.mostrar.Tab3Servicios;
import es.sw.playasdecadiz.mostrar.Tab4Comentarios;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostrarLugarActivity extends SherlockFragmentActivity implements TabHost.OnTabChangeListener {	
	private TabHost mTabHost;
	
	private static final String TAG_SUCCESS = "success";	
	private static final String TAG_ID_PLAYA = "id_playa";
	private static final String TAG_ID_USUARIO = "id_usuario";
	
	JSONParser jsonParser = new JSONParser();	
	JSONArray usuarioEnPlaya = null;	
	private Lugar lugar = new Lugar();
	private ProgressDialog pDialog;  
	
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    private TabInfo mLastTab = null;
    private Menu menu;
    
    private int position; // Contiene el número de posición del elemento que se ha pulsado en el ListView
	
	private TabWidget tabWidget = null;
	
	public Lugar getLugar() {
		return lugar;
	}

	public void setLugar(Lugar lugar) {
		this.lugar = lugar;
	}

	/**
	 * Nos permite acceder al contenedor de las pestañas desde el fragmento
	 */
	public TabWidget getTabWidget() {
		return tabWidget;
	}

	/**
	 * Nos permite acceder al contenedor de las pestañas desde el fragmento
	 */
	public void setTabWidget(TabWidget tabWidget) {
		this.tabWidget = tabWidget;
	}

	/**
	 * Función que crea el lugar con todos sus parametros
	 */	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so it applies to the window. Only devices
		// older than Ice Cream Sandwich get the Sherlock theme here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(R.style.Theme_Sherlock);
		}
		super.onCreate(savedInstanceState);
		
		// Obtenemos la referencia al layout (inflamos el layout):
		// El inflate lo que hace es mostrar el layout
		setContentView(R.layout.mostrar_lugar);
		
		// Obtengo la información del lugar que se ha seleccionado
		// El lugar estaba en un Bundle llamado todosParametros que lo estaba obteniendo de la clase anterior
		if (getIntent().getExtras() != null) {
			Bundle todosParametros = getIntent().getExtras();
			// Without extras, lugar keeps the empty Lugar built at the field and position stays 0.
			// Both are still handed back to the caller when leaving through the home button.
			lugar = todosParametros.getParcelable("lugar");
			position = todosParametros.getInt("position");
		}
		
		// Pestañas para mostrar la información de la playa
		initialiseTabHost(savedInstanceState);
		// This has to run after initialiseTabHost, because the saved tag can only select a tab
		// that already exists. Until then the "Playa" tab chosen during setup is the one showing.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set the tab as per the saved state
		}
		
		//Implementando la barra de título con estilo
		final ActionBar actionBar = getSupportActionBar();
		
		actionBar.setTitle(lugar.getNombre());
		actionBar.setSubtitle("(" + lugar.getNombreCiudad()
				+ ")");
		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);	
		
		actionBar.setIcon(R.drawable.ic_home);
	}
	    
	/**
	 * Cerramos el diálogo de una petición en curso con la pantalla, para que no quede huérfano
	 */
	@Override
	protected void onDestroy() {
		// The task's onPostExecute still runs later; dismissing a dialog that is already closed
		// does nothing.
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Guardamos la pestaña actual cuando rotamos la pantalla
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate reads this tag back to reselect the same tab after recreation, for example on
		// rotation.
		outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab selected		
		super.onSaveInstanceState(outState);
	}	

	/**
	 * Método que inicializa las pestañas
	 */
	private void initialiseTabHost(Bundle args) {		
		MostrarLugarActivity.this.tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		TabInfo tabInfo = null;
		tabInfo = new TabInfo("Playa", Tab0Playa.class, args);		
		addTab(this, mTabHost, "Playa", R.drawable.ic_tab_sombrilla, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		
		tabInfo = new TabInfo("Llegar", Tab1ComoLlegar.class, args);		
		addTab(this, mTabHost, "Llegar", R.drawable.ic_tab_llegar, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		
		tabInfo = new TabInfo("Tiempo", Tab2Tiempo.class, args);
		addTab(this, mTabHost, "Tiempo", R.drawable.ic_tab_weather, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		
		tabInfo = new TabInfo("Servicios", Tab3Servicios.class, args);
		addTab(this, mTabHost, "Servicios", R.drawable.ic_tab_info, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		
		tabInfo = new TabInfo("Comentarios", Tab4Comentarios.class, args);
		addTab(this, mTabHost, "Comentarios", R.drawable.ic_tab_comment, tabInfo);
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		
		// Por defecto mostramos la primera pestaña
		onTabChanged("Playa");
		// The listener is attached only after every tab is added and the first one is shown by
		// hand. Adding tabs therefore never calls onTabChanged.
		mTabHost.setOnTabChangedListener(this);		
		
		//Set defaults tab widget
		for(int i=0; i<mTabHost.getTabWidget().getChildCount();i++)
		{
		    //When Background
		    mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.background_tab_ficha_playa); 
		}
	}

	/**
	 * Método que añade las pestañas. Ademas le asigna el aspecto y la clase
	 * java que tienen que implementar
	 */
	private static void addTab(MostrarLugarActivity activity, TabHost tabHost,  String title, int drawableId, TabInfo tabInfo) {		
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(title).setIndicator(title, activity.getResources().getDrawable(drawableId));
		// TabHost needs content for every TabSpec. The factory supplies an empty placeholder,
		// while the real page is a fragment placed in R.id.realtabcontent.
		tabSpec.setContent(activity.new TabFactory(activity)); // Para crear el TabSpec sin error
		
		String tag = tabSpec.getTag();
		
		// This indicator replaces the title-and-drawable one set above, so the tab uses the custom
		// tab_ficha_playa layout.
		tabSpec.setIndicator(buildTabIndicator(activity, tabHost, 
				drawableId, title));
		
		// Check to see if we already have a fragment for this tab, probably
		// from a previously saved state.  If so, deactivate it, because our
		// initial state is that a tab isn't shown.
		tabInfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			// The detach runs right away, so the fragment is already detached when the tab is
			// added and the first tab is shown.
			activity.getSupportFragmentManager().executePendingTransactions();
		}
		tabHost.addTab(tabSpec);
	}	
	
	/** To change the style of tab's page */
	private static View buildTabIndicator(Activity activity, TabHost tabHost, int drawableId, String title) {
	    View tabIndicator = activity.getLayoutInflater().inflate(R.layout.tab_ficha_playa, tabHost.getTabWidget(), false);
	    final TextView tv = (TextView) tabIndicator.findViewById(R.id.title_tab);
	    ImageView image = (ImageView) tabIndicator.findViewById(R.id.image_tab);
	    tv.setText(title);
	    image.setImageResource(drawableId);
	    return tabIndicator;
	}
	
	/**
	 * Avisa al TabHost que se va a cambiar de pestaña
	 */
	@Override
	public void onTabChanged(String tag) {
        TabInfo newTab = this.mapTabInfo.get(tag);
        // Selecting the tab that is already current does nothing.
        if (mLastTab != newTab) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            if (mLastTab != null) {
                if (mLastTab.fragment != null) {
                    ft.remove(mLastTab.fragment);
                }
            }
            if (newTab != null) {
                // Every switch builds a new fragment instance under the tab's tag, and the one it
                // replaces is removed. With an unknown tag, newTab is null: the old fragment is
                // still removed and nothing is added.
                newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
                ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
            }
            mLastTab = newTab;
            ft.commit();
            // This applies the commit synchronously, so the new fragment is attached before this
            // method returns.
            this.getSupportFragmentManager().executePendingTransactions();            
        }                
    }
	
	/**
	 * Gestiona las opciones del menu: volver a la pantalla anterior, indicar que
	 * estamos o no en la playa y abrir el chat de la playa
	 */	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home button returns the place and its list position to the calling activity as
			// RESULT_OK.
			case android.R.id.home:
				Intent intent = new Intent();
			    Bundle contenedor = new Bundle();			    
			    contenedor.putParcelable("lugar", lugar);
	            contenedor.putInt("position", position);
	            intent.putExtras(contenedor);		    
			    setResult(Activity.RESULT_OK, intent);
			    finish();
			    break;
			case R.id.menu_estoy_aqui:
					// The menu switches to the "on the beach" state at once, without waiting for
					// the server's answer.
					new InsertUsuarioEnPlaya().execute();
					menu.findItem(R.id.menu_estoy_aqui).setVisible(false);
					menu.findItem(R.id.menu_me_voy).setVisible(true);
					menu.findItem(R.id.menu_chat).setVisible(true);
				break;	
			case R.id.menu_me_voy:
				new DeleteUsuarioEnPlaya().execute();
				menu.findItem(R.id.menu_estoy_aqui).setVisible(true);
				menu.findItem(R.id.menu_me_voy).setVisible(false);
				menu.findItem(R.id.menu_chat).setVisible(false);
				break;	
			case R.id.menu_chat:
				// Cambia la vista a la lista de usuarios de la playa
				Intent intentChat = new Intent(getApplicationContext(), ListaUsuariosPlayaActivity.class);
				intentChat.putExtra(TAG_ID_PLAYA, lugar.get_id());
				intentChat.putExtra("nombre_playa", lugar.getNombre());
	
				// Iniciamos la nueva actividad. Le pasaremos el ID y el nombre de la playa
				startActivity(intentChat);			    			
			    break;		
			}
		// Every handled case still falls through to the superclass call.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Función que nos añade el menu a la cabecera. Si el usuario ya está en
	 * esta playa aparecerá un menu diferente.
	 */	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflamos un menu en la barra de herramientas
		this.menu = menu;
		getSupportMenuInflater().inflate(R.menu.menu_estoy_aqui, this.menu );
		
		// Si el usuario está en una playa y el id de esa playa es igual que el id de la playa que se ha seleccionado
		if ((PreferenciasUtils.getIntAtributePreferences(this,
				"MisPreferencias", "usuario_en_playa", 0) == 1)
				&& (lugar.get_id() == PreferenciasUtils.getIntAtributePreferences(this, "MisPreferencias", "usuario_en_playa_id", 0))) {
			this.menu.findItem(R.id.menu_estoy_aqui).setVisible(false);
			this.menu.findItem(R.id.menu_me_voy).setVisible(true);
			this.menu.findItem(R.id.menu_chat).setVisible(true);
		} else {
			this.menu.findItem(R.id.menu_estoy_aqui).setVisible(true);
			this.menu.findItem(R.id.menu_me_voy).setVisible(false);
			this.menu.findItem(R.id.menu_chat).setVisible(false);
		}
		
		return true;
	}	
	
	/**
	 * Clase que nos permite implementar las propiedades de cada pestaña
	 */
	private class TabInfo {
		private String tag;
		private Class clss;
		private Bundle args;
		private Fragment fragment;
		TabInfo(String tag, Class clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}
	}

	/**
	 * Clase para crear el TabSpec
	 */
	class TabFactory implements TabHost.TabContentFactory {
		
		private final Context mContext;
		
		public TabFactory(Context context) {
		    mContext = context;
		}
		
		/**
		 * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
		 */
		@Override
		public View createTabContent(String string) {
			// Zero-size view, because the visible content comes from the tab's fragment.
			View v = new View(mContext);
		    v.setMinimumWidth(0);
		    v.setMinimumHeight(0);
		    		
		    return v;
		}		
	}	
	
	/**
	 * Guardamos en el servidor remoto que está en una playa
	 */
	class InsertUsuarioEnPlaya extends AsyncTask<String, Integer, Integer> {
		/**
		 * Antes de comenzar en el hilo determinado ejecutará esto
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both tasks share the pDialog field. onPostExecute dismisses whichever dialog was
			// created last.
			pDialog = new ProgressDialog(MostrarLugarActivity.this);
			pDialog.setMessage("Conectando con la playa...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		/**
		 * Segundo plano.
		 */
		@Override
		protected Integer doInBackground(String... args) {
			// success stays 0 if the response cannot be read as JSON with a "success" integer.
			// onPostExecute treats any value other than 1 as a connection error.
			int success = 0;
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String iduser = PreferenciasUtils.getStringAtributePreferences(
					getApplicationContext(),
					"MisPreferencias", "id_user", "ERROR");
		
			// The timestamp is local time on a 24-hour clock, to the second.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
			// All request data goes in the query string; the params list passed to makeHttpRequest
			// stays empty.
			String url = "//api.example/app/functions/insert_usuario_en_playa.php";
			url += "?idusuario=" + iduser;
			url += "&idplaya=" + lugar.get_id();
			url += "&fecha_llegada=" + dateFormat.format(new Date());
					
			try {
		        	jsonParser = new JSONParser();
		        	JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);   			
	    			// check log cat for response
	    			Log.d("Create Response", json.toString());
	    			
	    			// check for success tag	    					    			
	    			success = json.getInt(TAG_SUCCESS);
	    		} catch (JSONException e) {
	    		}			
			return success;
		}
		
		/**
		 * Tercero en el hilo determinado
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// dismiss the dialog once done
			pDialog.dismiss();
		    
		    // Guardamos en las preferencias la playa en la que está el usuario
		    if (result == 1) {
		    	// These three keys are read together by onCreateOptionsMenu to decide which menu
		    	// to show. They are written only after the server confirms the insert.
		    	PreferenciasUtils.saveIntAtribute(getApplicationContext(), "MisPreferencias", "usuario_en_playa", 1);
		    	PreferenciasUtils.saveIntAtribute(getApplicationContext(), "MisPreferencias", "usuario_en_playa_id", lugar.get_id());	    	
		    	PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "usuario_en_playa_nombre", lugar.getNombre());
		    } else {
				Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();	    	
				// The menu had switched at once; it goes back to what the preferences say.
				supportInvalidateOptionsMenu();
		    }	    
		}
	}	
	
	/**
	 * Borramos el usuario del servidor
	 */
	class DeleteUsuarioEnPlaya extends AsyncTask<String, Integer, Integer> {
		/**
		 * Antes de comenzar en el hilo determinado ejecutará esto
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MostrarLugarActivity.this);
			pDialog.setMessage("Conectando con la playa...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		/**
		 * Segundo plano.
		 */
		@Override
		protected Integer doInBackground(String... args) {
			// As with the insert, anything but a readable success value of 1 is reported as an
			// error.
			int success = 0;
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String iduser = PreferenciasUtils.getStringAtributePreferences(
					getApplicationContext(),
					"MisPreferencias", "id_user", "ERROR");
		
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
			// The end time is sent as fecha_fin, in the same format as the arrival time.
			String url = "//api.example/app/functions/delete_usuario_en_playa.php";
			url += "?idusuario=" + iduser;
			url += "&idplaya=" + lugar.get_id();
			url += "&fecha_fin=" + dateFormat.format(new Date());
					
			try {
		        	jsonParser = new JSONParser();
		        	JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);   			
	    			// check log cat for response
	    			Log.d("Create Response", json.toString());
	    			
	    			// check for success tag	    					    			
	    			success = json.getInt(TAG_SUCCESS);
	    		} catch (JSONException e) {
	    		}			
			return success;
		}
		
		/**
		 * Tercero en el hilo determinado
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// dismiss the dialog once done
			pDialog.dismiss();
		    
		    // Borramos de las preferencias la playa en la que estaba el usuario
		    if (result == 1) {
		    	// Resetting to 0 matches the defaults read in onCreateOptionsMenu, so the "estoy
		    	// aquí" option shows again for every beach.
		    	PreferenciasUtils.saveIntAtribute(getApplicationContext(), "MisPreferencias", "usuario_en_playa", 0);
		    	PreferenciasUtils.saveIntAtribute(getApplicationContext(), "MisPreferencias", "usuario_en_playa_id", 0);	    	
		    	PreferenciasUtils.saveStringAtribute(getApplicationContext(), "MisPreferencias", "usuario_en_playa_nombre", "NO");
		    } else {
				Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_SHORT).show();	    	
				supportInvalidateOptionsMenu();
		    }	    
		}
	}	
}
