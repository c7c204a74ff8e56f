/*
 * Drives the app's start the way a user sees it. The loader is set up, and the activity it starts
 * next is built as the hub. The hub's window is then walked for shown texts and drawn into a PNG.
 */
package es.sw.playasdecadiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;

/**
 * The start (README): runs the launcher against the back-end replacement, prints the texts on
 * screen and saves a screenshot to target/arranque.png. Not a test: run with -Dtest=Arranque.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque extends PruebaConServidor {

	@Test
	public void arrancar() throws Exception {
		Activity loader = Robolectric.setupActivity(LoaderActivity.class);
		// The hub is built from the intent the loader started. visible() attaches and lays out its
		// window, so the decor view gets a non-zero size, which createBitmap needs.
		Activity hub = Robolectric.buildActivity(LoginFacebookActivity.class,
				shadowOf(loader).getNextStartedActivity()).setup().visible().get();
		View pantalla = hub.getWindow().getDecorView();
		imprimirTextos(pantalla);
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		try (FileOutputStream salida = new FileOutputStream("target/arranque.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
	}

	/**
	 * Depth-first walk: shown TextViews print in child order, and every container recurses into
	 * each child.
	 */
	private static void imprimirTextos(View vista) {
		if (vista instanceof TextView && vista.isShown())
			System.out.println(((TextView) vista).getText());
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				imprimirTextos(((ViewGroup) vista).getChildAt(i));
	}
}
