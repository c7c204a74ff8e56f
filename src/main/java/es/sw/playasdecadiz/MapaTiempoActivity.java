package es.sw.playasdecadiz;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.comun.BaseActivity;
import es.sw.playasdecadiz.gcm.CommonUtilities;

/**
 * Mapa del tiempo de la provincia, una página web
 */
@SuppressLint("SetJavaScriptEnabled")
public class MapaTiempoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setTheme(R.style.Theme_Sherlock);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapa_tiempo);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.tit_tiempo);
		actionBar.setSubtitle(R.string.tit_provincia_cadiz);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setIcon(R.drawable.ic_home);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(CommonUtilities.MAPA_TIEMPO_URL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
