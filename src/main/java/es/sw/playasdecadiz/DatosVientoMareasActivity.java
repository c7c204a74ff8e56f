/*
 * Shows wind and tide maps as two web pages on one screen with two action bar tabs, and only one
 * web view is visible at a time. onCreate builds the tabs, opens a blocking progress dialog held
 * by a MapasComunActivity instance and starts loading both pages at once. The dialog closes when
 * the wind page finishes loading or when the screen is destroyed. Selecting a tab toggles which
 * web view is shown by comparing the tab text with the two tab constants.
 */
package es.sw.playasdecadiz;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.comun.BaseActivity;
import es.sw.playasdecadiz.maps.MapasComunActivity;

public class DatosVientoMareasActivity extends BaseActivity implements ActionBar.TabListener{

	/**
	 * In this screen it only holds the shared progress dialog, and it is created with new rather
	 * than started as an activity.
	 */
	protected 		MapasComunActivity 	mapasComunActivity = new MapasComunActivity(); 
	private 		WebView 		    webViewViento, webViewMareas;
	/**
	 * These labels serve both as tab text and as the keys onTabSelected matches, so a change here
	 * affects both at once.
	 */
	private final 	String 				TAB_VIENTO=   "Mapa de Vientos";
	private final 	String 				TAB_MAREAS=   "Mapa de Mareas";

	
  @Override
  public void onCreate(Bundle savedInstanceState) {
 	 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      setTheme(R.style.Theme_Sherlock);}
      super.onCreate(savedInstanceState);  
      setContentView(R.layout.datos_viento);
      
      webViewViento = (WebView) findViewById(R.id.webview_viento);
      webViewMareas = (WebView) findViewById(R.id.webview_mareas);

      //-------------------------------------------------------
      // Configuración de la parte superior del activity
      //-------------------------------------------------------
      ActionBar ab = getSupportActionBar();
      ab.setTitle(getResources().getString(R.string.eti_datos_viento_mareas));
      ab.setSubtitle(getResources().getString(R.string.tit_provincia_cadiz));
      getSupportActionBar().setIcon(R.drawable.ic_home_title);
      ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
      getSupportActionBar().setIcon(R.drawable.ic_home);
      //-------------------------------------------------------
      // Creación de Tabs
      //-------------------------------------------------------
      ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

      String arrayTabs[] = {
    		  TAB_VIENTO,
    		  TAB_MAREAS,        	  

      };
      // Tabs are added in array order, wind first.
      generateTabs(arrayTabs);
      //---------------------------------
      mapasComunActivity.setpDialog(new ProgressDialog(this));
      mapasComunActivity.getpDialog().setCancelable(true);
      mapasComunActivity.getpDialog().setMessage("Cargando datos...");
      mapasComunActivity.getpDialog().setIndeterminate(false);
      // This later setCancelable(false) overrides the earlier true, so the user cannot dismiss the
      // dialog with back while it shows.
      mapasComunActivity.getpDialog().setCancelable(false);
      mapasComunActivity.getpDialog().show();
      //
      setupMapaViento();
      // Both pages start loading together, but only the wind page has a client that closes the
      // dialog, so the dialog waits for that page alone.
      setupMapaMareas();
  }
    
    
    public void generateTabs(String[] arrayTabs){
      for(String nombreTab: arrayTabs){
          ActionBar.Tab tab = getSupportActionBar().newTab();
          tab.setText(nombreTab);
          tab.setTabListener(this);
          getSupportActionBar().addTab(tab); 
      }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // Al hacer clic en el botón home del action bar, se realiza la acción correspondiente
      if (item.getItemId() == android.R.id.home) {
          finish();
      }
      return super.onOptionsItemSelected(item);
    }  

    @Override
    protected void onDestroy() {
      // El diálogo de carga se cierra con la pantalla aunque la página no haya terminado
      mapasComunActivity.getpDialog().dismiss();
      super.onDestroy();
    }
    /*
     * Se cargan en el webView, a traves de una URL, los mapas de vientos y mareas
     * para posteriormente ser mostrados al hacer clic en cada uno de los Tabs correspondientes
     * */
    private void setupMapaViento(){
    	webViewViento.getSettings().setJavaScriptEnabled(true);
      	  // A WebViewClient also keeps link navigation inside this web view instead of handing it
      	  // to an external browser.
      	  webViewViento.setWebViewClient(new WebViewClient(){
              @Override
              public void onPageFinished(WebView view, String url) {
                mapasComunActivity.getpDialog().dismiss();   
              }
      	  });
      webViewViento.loadUrl("http://beachapp.example/app/functions/aemet/viento.html");
    }
      
    private void setupMapaMareas(){
    	webViewMareas.getSettings().setJavaScriptEnabled(true);
      	 webViewMareas.loadUrl("http://beachapp.example/app/functions/aemet/mareas.html");

    }

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	      // The null check is part of both branches, and a tab whose text matches neither constant
	      // leaves both views unchanged.
	      if (tab != null && tab.getText().equals(TAB_VIENTO)){
	    	 webViewViento.setVisibility(View.VISIBLE); 
	    	 webViewMareas.setVisibility(View.GONE);
	      }else if (tab != null && tab.getText().equals(TAB_MAREAS)){  
	    	 webViewViento.setVisibility(View.GONE); 
	    	 webViewMareas.setVisibility(View.VISIBLE);	    	  
	      }      
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
}
