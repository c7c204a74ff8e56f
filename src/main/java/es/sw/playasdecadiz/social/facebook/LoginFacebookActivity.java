package es.sw.playasdecadiz.social.facebook;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;

import es.sw.playasdecadiz.DatosVientoMareasActivity;
import es.sw.playasdecadiz.MareasActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.menu.options.ListaMensajesRecibidosActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasFavoritasActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasVisitadasActivity;
import es.sw.playasdecadiz.menu.options.ListaMisPlayasVotadasActivity;
import es.sw.playasdecadiz.menu.options.ListaPlayasMasGustanActivity;
import es.sw.playasdecadiz.menu.options.ListaPlayasMasVisitasActivity;
import es.sw.playasdecadiz.menu.options.ListaPlayasUltVisitasActivity;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.slidingmenu.SampleListFragment;

/**
 * Pantalla principal: el formulario de acceso (SplashFragment) sin usuario guardado, la portada
 * (SelectionFragment) con él. El icono home muestra u oculta el menú lateral.
 */
public class LoginFacebookActivity extends SherlockFragmentActivity {

	// Cada opción del menú abre la pantalla de la misma posición
	private static final int[] OPCIONES = { R.id.menu_mis_favoritas, R.id.menu_mis_visitas,
			R.id.menu_mis_votadas, R.id.menu_mas_gustan, R.id.menu_mas_visitas, R.id.menu_ult_visitas,
			R.id.menu_mensajes, R.id.menu_viento_mareas, R.id.menu_mareas };
	private static final Class<?>[] PANTALLAS = { ListaMisPlayasFavoritasActivity.class,
			ListaMisPlayasVisitadasActivity.class, ListaMisPlayasVotadasActivity.class,
			ListaPlayasMasGustanActivity.class, ListaPlayasMasVisitasActivity.class,
			ListaPlayasUltVisitasActivity.class, ListaMensajesRecibidosActivity.class,
			DatosVientoMareasActivity.class, MareasActivity.class };

	private View menuLateral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(R.style.Theme_Sherlock);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_facebook);
		menuLateral = findViewById(R.id.menu_lateral);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.app_tittle);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setIcon(R.drawable.ic_home);
		// Registra el dispositivo en GCM si aún no tiene id; GCMIntentService.onRegistered lo guarda en id_push
		if (GCMRegistrar.getRegistrationId(this).equals("")) GCMRegistrar.register(this, CommonUtilities.SENDER_ID);

		if (savedInstanceState == null) {
			boolean sinUsuario = PreferenciasUtils.getStringAtributePreferences(this, "MisPreferencias", "id_user", "0").equals("0");
			Fragment contenido = sinUsuario ? new SplashFragment() : new SelectionFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.menu_lateral, new SampleListFragment())
					.add(R.id.contenido, contenido).commit();
			if (!sinUsuario) {
				// Sin conexión la portada abre OfflineActivity
				getSupportFragmentManager().executePendingTransactions();
				((SelectionFragment) contenido).isOnline();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_principal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			menuLateral.setVisibility(menuLateral.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
		for (int i = 0; i < OPCIONES.length; i++) {
			if (item.getItemId() == OPCIONES[i]) {
				startActivity(new Intent(this, PANTALLAS[i]));
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
