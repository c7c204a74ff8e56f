package es.sw.playasdecadiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;
import es.sw.playasdecadiz.social.facebook.SelectionFragment;
import es.sw.playasdecadiz.social.facebook.SplashFragment;

public class InicioTest extends PruebaConServidor {

	@Test
	public void sinUsuarioElHubMuestraElAccesoYEntraConUnUsuarioDeLaSemilla() {
		LoginFacebookActivity hub = abrirHub();
		assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.contenido) instanceof SplashFragment);
		((EditText) hub.findViewById(R.id.edit_email_login)).setText("ana@example.com");
		((EditText) hub.findViewById(R.id.edit_pass_login)).setText("secreto1");
		hub.findViewById(R.id.boton_entrar).performClick();
		esperar(() -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(hub.getString(R.string.mens_info_login), ShadowToast.getTextOfLatestToast());
		assertTrue(seguir(hub) instanceof LoginFacebookActivity);
	}

	@Test
	public void conUsuarioElHubMuestraLaPortadaConLasMasVisitadas() {
		conUsuarioAna();
		LoginFacebookActivity hub = abrirHub();
		assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.contenido) instanceof SelectionFragment);
		ListView lista = (ListView) hub.findViewById(R.id.main_list);
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 6);
	}

	@Test
	public void elIconoHomeMuestraElMenuLateralYSusFilasAbrenPantallas() {
		LoginFacebookActivity hub = abrirHub();
		View menu = hub.findViewById(R.id.menu_lateral);
		assertEquals(View.GONE, menu.getVisibility());
		shadowOf(hub).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(abrirDesdeMenuLateral(5) instanceof TablaMareasActivity);
	}
}
