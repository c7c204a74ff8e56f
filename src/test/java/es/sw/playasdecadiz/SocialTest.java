/*
 * Checks the buttons on two rows of the hub's news tab. Row 0 has a web link and opens it, and the
 * row without one does nothing on web. Mail builds a SEND intent with subject and text, and
 * Facebook's feed dialog thanks the user once Publicar is pressed. Twitter needs an installed
 * Twitter package: instalar registers apps that accept text/plain SEND intents, so the test can
 * show the button refusing without one and sharing with one. boton searches a view tree for a
 * Button by its label.
 */
package es.sw.playasdecadiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;

public class SocialTest extends PruebaConServidor {

	@Test
	public void losBotonesDeUnaNoticiaLaCompartenPorCorreoFacebookYTwitterYAbrenSuWeb() {
		conUsuarioAna();
		LoginFacebookActivity hub = abrirHub();
		((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView noticias = (ListView) hub.findViewById(R.id.lista_noticias);
		esperar(() -> noticias.getAdapter() != null);
		View conWeb = noticias.getAdapter().getView(0, null, noticias);
		View sinWeb = noticias.getAdapter().getView(1, null, noticias);

		conWeb.findViewById(R.id.web).performClick();
		Intent web = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://noticias.example/bandera-azul", web.getDataString());
		// performClick returns false when no click listener is set, so the web button of the row
		// without a link does nothing.
		assertFalse(sinWeb.findViewById(R.id.web).performClick());

		sinWeb.findViewById(R.id.email).performClick();
		Intent correo = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals("Playas de C\u00e1diz - Carreras de caballos en Sanl\u00facar", correo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(" - Las carreras en la playa se celebran en agosto.", correo.getStringExtra(Intent.EXTRA_TEXT));

		conWeb.findViewById(R.id.facebook).performClick();
		Dialog feed = ShadowDialog.getLatestDialog();
		// The feed dialog's Publicar button is found by its label in the dialog's decor view.
		boton(feed.getWindow().getDecorView(), "Publicar").performClick();
		assertEquals("Gracias por compartir!", ShadowToast.getTextOfLatestToast());

		// Installing an app other than Twitter still leaves the button showing the install
		// message.
		instalar("com.example.correo");
		conWeb.findViewById(R.id.twitter).performClick();
		assertEquals("Necesita instalar la app de twitter para compartir", ShadowToast.getTextOfLatestToast());
		instalar("com.twitter.android");
		conWeb.findViewById(R.id.twitter).performClick();
		// The Twitter share arrives wrapped in the started intent's EXTRA_INTENT. It targets the
		// Twitter package and its text is the link, " - ", and the news text.
		Intent tuit = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", tuit.getPackage());
		assertEquals("http://noticias.example/bandera-azul - La playa de La Victoria renueva su bandera azul esta temporada.",
				tuit.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** An app on the device that takes text/plain shares. */
	private static void instalar(String paquete) {
		// Only package and activity names are filled in; each call adds one more resolver for the
		// same SEND text/plain intent, so earlier apps stay listed.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = paquete;
		info.activityInfo.name = paquete + ".Compartir";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	private static View boton(View vista, String texto) {
		// Depth-first: the view itself if it is a Button with exactly this text, otherwise the
		// first match among its children in order. Null means no match, and a view that is not a
		// ViewGroup ends the loop at once.
		if (vista instanceof Button && texto.equals(((Button) vista).getText().toString()))
			return vista;
		for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
			View encontrado = boton(((ViewGroup) vista).getChildAt(i), texto);
			if (encontrado != null)
				return encontrado;
		}
		return null;
	}
}
