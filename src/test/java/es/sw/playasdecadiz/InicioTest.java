package es.sw.playasdecadiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;
import es.sw.playasdecadiz.social.facebook.SelectionFragment;
import es.sw.playasdecadiz.social.facebook.SplashFragment;

public class InicioTest extends PruebaConServidor {

	private LoginFacebookActivity abrirHub() {
		LoaderActivity loader = Robolectric.setupActivity(LoaderActivity.class);
		Intent siguiente = shadowOf(loader).getNextStartedActivity();
		assertEquals(LoginFacebookActivity.class.getName(), siguiente.getComponent().getClassName());
		return Robolectric.buildActivity(LoginFacebookActivity.class, siguiente).setup().get();
	}

	@Test
	public void sinUsuarioElHubMuestraElAccesoYEntraConUnUsuarioDeLaSemilla() {
		LoginFacebookActivity hub = abrirHub();
		assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.contenido) instanceof SplashFragment);
		((EditText) hub.findViewById(R.id.edit_email_login)).setText("ana@example.com");
		((EditText) hub.findViewById(R.id.edit_pass_login)).setText("secreto1");
		hub.findViewById(R.id.boton_entrar).performClick();
		esperar(() -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(hub.getString(R.string.mens_info_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginFacebookActivity.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void conUsuarioElHubMuestraLaPortadaConLasMasVisitadas() {
		conUsuarioAna();
		LoginFacebookActivity hub = abrirHub();
		assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.contenido) instanceof SelectionFragment);
		ListView lista = (ListView) hub.findViewById(R.id.main_list);
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 6);
		assertNotNull(lista.getAdapter());
	}
}
