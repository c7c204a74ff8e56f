package es.sw.playasdecadiz;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import es.sw.playasdecadiz.mostrar.servicios.Tab0Servicios;
import es.sw.playasdecadiz.mostrar.servicios.Tab1ComoLlegar;
import es.sw.playasdecadiz.mostrar.servicios.Tab2Comentarios;
import es.sw.playasdecadiz.mostrar.servicios.Tab3Compartir;
import es.sw.playasdecadiz.objects.Servicios;

/**
 * Ficha de un servicio de la playa. Las pestañas leen el servicio del extra "servicio".
 */
public class MostrarServicioActivity extends SherlockFragmentActivity implements TabHost.OnTabChangeListener {

	private static final String[] PESTANAS = { "Servicio", "Llegar", "Comentarios", "Compartir" };
	private static final Class<?>[] CLASES = { Tab0Servicios.class, Tab1ComoLlegar.class,
			Tab2Comentarios.class, Tab3Compartir.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(R.style.Theme_Sherlock);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mostrar_lugar);

		Servicios servicio = getIntent().getExtras().getParcelable("servicio");

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		for (String pestana : PESTANAS) {
			// La página de cada pestaña es un fragmento en R.id.realtabcontent
			tabHost.addTab(tabHost.newTabSpec(pestana).setIndicator(pestana)
					.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							return new View(MostrarServicioActivity.this);
						}
					}));
		}
		if (savedInstanceState == null) {
			onTabChanged(PESTANAS[0]);
		}
		tabHost.setOnTabChangedListener(this);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(servicio.getNombreServ());
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setIcon(R.drawable.ic_home);
	}

	@Override
	public void onTabChanged(String tag) {
		for (int i = 0; i < PESTANAS.length; i++) {
			if (PESTANAS[i].equals(tag)) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.realtabcontent, Fragment.instantiate(this, CLASES[i].getName())).commit();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
