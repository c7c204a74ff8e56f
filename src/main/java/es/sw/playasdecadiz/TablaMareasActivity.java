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
import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.maps.MapasComunActivity;

public class TablaMareasActivity extends BaseActivity implements ActionBar.TabListener {

	private WebView webViewCad;
	private WebView webViewChip;
	private WebView webViewTar;
	private WebView webViewLin;
	protected  MapasComunActivity mapasComunActivity = new MapasComunActivity();

	// Etiquetas de las tabs de la actionbar
	private final String TAB_CADIZ = "C\ufffddiz";
	private final String TAB_CHIPIONA = "Chipiona";
	private final String TAB_TARIFA = "Tarifa";
	private final String TAB_LALINEA = "La L\ufffdnea";

	@Override
    public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    // Tema Sherlock para versiones anteriores a Ice Cream Sandwich
			setTheme(R.style.Theme_Sherlock);
		} 
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tablas_mareas);

        webViewCad = (WebView) findViewById(R.id.webview_cadiz);
        webViewChip = (WebView) findViewById(R.id.webview_chipi);
        webViewTar = (WebView) findViewById(R.id.webview_tari);
        webViewLin = (WebView) findViewById(R.id.webview_linea);
        
        // Preparamos el actionbar
        ActionBar ab = getSupportActionBar();
		ab.setTitle(getResources().getString(R.string.eti_tabla_mareas));
		ab.setSubtitle(getResources().getString(R.string.tit_provincia_cadiz));
		getSupportActionBar().setIcon(R.drawable.ic_home_title);
		ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP ^ ActionBar.DISPLAY_SHOW_TITLE ^ ActionBar.DISPLAY_SHOW_HOME ^ ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setIcon(R.drawable.ic_home);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		String [] arrayTabs = new String[]{TAB_CADIZ, TAB_CHIPIONA, TAB_TARIFA, TAB_LALINEA};

		// generamos las tabs para la actionbar
		generateTabs(arrayTabs);
		
		mapasComunActivity.setpDialog(new ProgressDialog(this));
		mapasComunActivity.getpDialog().setCancelable(true);
		mapasComunActivity.getpDialog().setMessage("Cargando datos...");
		mapasComunActivity.getpDialog().setIndeterminate(false);
		mapasComunActivity.getpDialog().setCancelable(false);
		mapasComunActivity.getpDialog().show();
		
		// Preparamos cada webview
		setupTablaCadiz();
		setupTablaChipi();
		setupTablaTarifa();
		setupTablaLaLinea();
        
    } // end void
    
	/**
	 * Generador de las tabs situadas en la actionbar para la navegación entre secciones
	 * */
	public void generateTabs(String[] arrayTabs) {

		for (String nombreTab : arrayTabs) {
			ActionBar.Tab tab = getSupportActionBar().newTab();

			tab.setText(nombreTab);
			tab.setTabListener(this);

			getSupportActionBar().addTab(tab);
		} // end for
	} // end void
	
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} // end if

		return super.onOptionsItemSelected(item);
	} // end boolen

	@Override
	protected void onDestroy() {
		// El diálogo de carga se cierra con la pantalla aunque la página no haya terminado
		mapasComunActivity.getpDialog().dismiss();
		super.onDestroy();
	} // end void
	
	/**
	 * Preparar valores del webview de mareas de Cadiz
	 * */
	private void setupTablaCadiz()
	{
        webViewCad.getSettings().setJavaScriptEnabled(true);
        webViewCad.setWebViewClient(new WebViewClient(){
        	// Cargada la web view eliminamos el dialog progress
        	public void onPageFinished(WebView view, String url) {
        		mapasComunActivity.getpDialog().dismiss();                          
            } // end void
        });
        webViewCad.loadUrl(CommonUtilities.DATOS_TABLA_CADIZ_URL);
	} // end void
	
	/**
	 * Preparar valores del webview de mareas de Chipiona
	 * */
	private void setupTablaChipi()
	{
        webViewChip.getSettings().setJavaScriptEnabled(true);
        webViewChip.loadUrl(CommonUtilities.DATOS_TABLA_CHIPI_URL);
	} // end void
	
	/**
	 * Preparar valores del webview de mareas de Tarifa
	 * */
	private void setupTablaTarifa()
	{
        webViewTar.getSettings().setJavaScriptEnabled(true);
        webViewTar.loadUrl(CommonUtilities.DATOS_TABLA_TARIFA_URL);
	} // end void
	
	/**
	 * Preparar valores del webview de mareas de La Línea
	 * */
	private void setupTablaLaLinea()
	{
        webViewLin.getSettings().setJavaScriptEnabled(true);
        webViewLin.loadUrl(CommonUtilities.DATOS_TABLA_LALINEA_URL);
	} // end void

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (tab != null && tab.getText().equals(TAB_CADIZ)) {
			webViewCad.setVisibility(View.VISIBLE);
			webViewChip.setVisibility(View.GONE);
			webViewTar.setVisibility(View.GONE);
			webViewLin.setVisibility(View.GONE);
		} // end if
		else if (tab != null && tab.getText().equals(TAB_CHIPIONA)) {
			webViewCad.setVisibility(View.GONE);
			webViewChip.setVisibility(View.VISIBLE);
			webViewTar.setVisibility(View.GONE);
			webViewLin.setVisibility(View.GONE);
		} // end else
		else if (tab != null && tab.getText().equals(TAB_TARIFA)) {
			webViewCad.setVisibility(View.GONE);
			webViewChip.setVisibility(View.GONE);
			webViewTar.setVisibility(View.VISIBLE);
			webViewLin.setVisibility(View.GONE);
		} // end else
		else if (tab != null && tab.getText().equals(TAB_LALINEA)) {
			webViewCad.setVisibility(View.GONE);
			webViewChip.setVisibility(View.GONE);
			webViewTar.setVisibility(View.GONE);
			webViewLin.setVisibility(View.VISIBLE);
		} // end else
	} // end void

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	} // end void

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	} // end void
	
} // end class
