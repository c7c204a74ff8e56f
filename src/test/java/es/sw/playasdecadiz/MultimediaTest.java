/*
 * Checks the gallery pager and the camera screen. The camera test registers EscanerDeMedios under
 * the media store authority before the screen starts, then answers the screen's capture requests.
 * A cancel is sent first, which must leave the image empty. The second answer is OK, after a real
 * 40x30 PNG has been written to the requested output path, and the image must then show that
 * bitmap.
 */
package es.sw.playasdecadiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import es.sw.playasdecadiz.camara.PhotoIntentActivity;
import es.sw.playasdecadiz.gallery.ImagePagerActivity;
import es.sw.playasdecadiz.gallery.TouchImageView;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;

public class MultimediaTest extends PruebaConServidor {

	@Test
	public void laGaleriaTieneUnaPaginaAmpliablePorCadaFotoDeLasPlayas() {
		ImagePagerActivity galeria = (ImagePagerActivity) abrirDesdeMenuLateral(2);
		ViewPager paginas = (ViewPager) galeria.findViewById(R.id.pager);
		esperar(() -> paginas.getAdapter() != null);
		// Eight pages, one per beach photo; the last page, index 7, is built to check that it is a
		// zoomable TouchImageView.
		assertEquals(8, paginas.getAdapter().getCount());
		assertTrue(paginas.getAdapter().instantiateItem(paginas, 7) instanceof TouchImageView);
	}

	@Test
	public void laFotoHechaConLaCamaraSeGuardaEnElAlbumYSeMuestra() throws Exception {
		Robolectric.setupContentProvider(EscanerDeMedios.class, MediaStore.AUTHORITY);
		conUsuarioAna();
		LoginFacebookActivity hub = abrirHub();
		hub.findViewById(R.id.boton_foto).performClick();
		PhotoIntentActivity camara = seguir(hub);
		ImageView imagen = (ImageView) camara.findViewById(R.id.imagen_foto);

		// The screen asks for a capture as soon as it opens; cancelling that request leaves the
		// image view empty.
		Intent peticion = shadowOf(camara).getNextStartedActivityForResult().intent;
		shadowOf(camara).receiveResult(peticion, Activity.RESULT_CANCELED, null);
		assertNull(imagen.getDrawable());

		camara.findViewById(R.id.boton_hacer_foto).performClick();
		peticion = shadowOf(camara).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, peticion.getAction());
		Uri destino = peticion.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output file is in the PlayasDeCadiz album and its name starts with IMG_.
		assertTrue(destino.getPath().contains("/PlayasDeCadiz/IMG_"));
		// Writes the 40x30 PNG a camera app would save at that path; reading width 40 back
		// afterwards shows the screen decoded this very file.
		try (FileOutputStream salida = new FileOutputStream(destino.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		shadowOf(camara).receiveResult(peticion, Activity.RESULT_OK, null);
		assertEquals(40, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());
	}

	/** Stands in for the platform's media provider: the camera intent's file, scanned, keeps its file URI. */
	public static class EscanerDeMedios extends ContentProvider {
		@Override
		public Bundle call(String metodo, String ruta, Bundle extras) {
			Bundle escaneado = new Bundle();
			escaneado.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
			return escaneado;
		}

		/**
		 * The other provider operations do nothing: query, getType and insert return null, and
		 * delete and update report zero rows.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
