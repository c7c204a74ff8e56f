/*
 * Tests the beach detail's Playa tab and supplies helpers that the other detail tests import
 * statically. The helpers open Ana's hub and a detail row, read texts and icon resources from
 * views, and ask the server a script with the app's JSON client. They also control the app's
 * AsyncTasks: retenerTareas holds those started after it, salir destroys the screen, and terminar
 * runs the held tasks afterwards, so late results meet a dead screen. The tests cover
 * characteristics, gallery, sharing, favourite and visited marks, voting, and pinch zoom on the
 * enlarged image.
 */
package es.sw.playasdecadiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import es.sw.playasdecadiz.gallery.TouchImageView;
import es.sw.playasdecadiz.mostrar.Tab0Playa;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;
import es.sw.playasdecadiz.webservice.json.JSONParser;

/** The beach detail's Playa tab. Its helpers serve the other detail tests too. */
public class FichaPlayaTest extends PruebaConServidor {

	/** Ana's hub, and the detail that the home "Visitadas" row starts (rows 0-5 are beaches 1-6). */
	static MostrarLugarActivity abrirFicha(int fila) {
		conUsuarioAna();
		return abrirFicha(abrirHub(), fila);
	}

	static MostrarLugarActivity abrirFicha(LoginFacebookActivity hub, int fila) {
		ListView lista = (ListView) hub.findViewById(R.id.main_list);
		// All six rows must be built before the tap, so fila always names an existing row.
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 6);
		lista.getAdapter().getView(fila, null, lista).findViewById(R.id.fondo_item).performClick();
		return seguir(hub);
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icono(ImageView v) {
		// Robolectric keeps the resource id each drawable was created from, so icons compare by id
		// rather than by bitmap.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Asks the server a script with the app's client, as the app does. */
	static JSONObject pedir(String script, String... claveValor) {
		// Arguments alternate key and value: ("id_usuario", "2", "id_playa", "2") gives two pairs
		// and the query id_usuario=2&id_playa=2. An odd count throws
		// ArrayIndexOutOfBoundsException at the missing value.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int i = 0; i < claveValor.length; i += 2)
			p.add(new BasicNameValuePair(claveValor[i], claveValor[i + 1]));
		// When playas.servidor is set, the scheme-less host is replaced by that base, keeping
		// /app/functions/<script>.php. A failed request comes back as an empty JSONObject.
		return new JSONParser().makeHttpRequest("//api.example/app/functions/" + script + ".php", "GET", p);
	}

	static int numPlayas(String script) throws Exception {
		// User 1's beaches from the script's "playas" array. An empty answer has no such key, so
		// getJSONArray throws JSONException.
		return pedir(script, "idUsuario", "1").getJSONArray("playas").length();
	}

	/** The detail once its Playa tab has loaded (characteristics and gallery), with no task of its own left running. */
	static MostrarLugarActivity abrirFichaCargada(int fila) {
		MostrarLugarActivity ficha = abrirFicha(fila);
		// Both background loads of the tab must be in: the characteristics icons and the gallery
		// adapter.
		esperar(() -> ((ViewGroup) ficha.findViewById(R.id.layout_caract1)).getChildCount() > 0
				&& ((Gallery) ficha.findViewById(R.id.gallery)).getAdapter() != null);
		return ficha;
	}

	/** Holds the AsyncTasks started from now on, so that terminar can run them once the screen is gone. */
	static List<Runnable> retenerTareas() {
		List<Runnable> tareas = new ArrayList<Runnable>();
		// From here on, each AsyncTask the app executes is added to the list instead of running,
		// so call this before the action that starts the task.
		ShadowPausedAsyncTask.overrideExecutor(tareas::add);
		return tareas;
	}

	/** The user leaves the screen: it is destroyed. */
	static void salir(Activity a) {
		((ActivityController<?>) ReflectionHelpers.getField(shadowOf(a), "controller")).pause().stop().destroy();
	}

	/** The held tasks finish and deliver their results. */
	static void terminar(List<Runnable> tareas) throws InterruptedException {
		// Each held task runs on its own pooled thread. The pool is shut down and given up to ten
		// seconds to finish.
		ExecutorService hilos = Executors.newCachedThreadPool();
		tareas.forEach(hilos::execute);
		hilos.shutdown();
		hilos.awaitTermination(10, TimeUnit.SECONDS);
		// An always-true esperar gives the results the tasks posted back their turn on the main
		// thread.
		esperar(() -> true);
	}

	@Test
	public void laFichaMuestraInfoCaracteristicasGaleriaYCompartir() {
		MostrarLugarActivity ficha = abrirFicha(1);
		assertEquals("La Victoria", texto(ficha, R.id.eti_nombre));
		assertTrue(texto(ficha, R.id.eti_desc).startsWith("Playa larga de arena fina"));
		assertEquals("(20 votos)", texto(ficha, R.id.texto_votos));
		assertEquals("Fina y dorada", texto(ficha, R.id.texto_tipo_arena));
		ViewGroup caract1 = (ViewGroup) ficha.findViewById(R.id.layout_caract1);
		// Characteristics come from a background load, unlike the texts above, which are set as
		// soon as the detail opens.
		esperar(() -> caract1.getChildCount() > 0);
		// Seven icons in each of the two rows, and the first icon of the first row is the minus.
		assertEquals(7, caract1.getChildCount());
		assertEquals(7, ((ViewGroup) ficha.findViewById(R.id.layout_caract2)).getChildCount());
		assertEquals(R.drawable.ico_minus, icono((ImageView) caract1.getChildAt(0)));

		Gallery galeria = (Gallery) ficha.findViewById(R.id.gallery);
		esperar(() -> galeria.getAdapter() != null);
		assertEquals(2, galeria.getAdapter().getCount());
		// Tapping image 1 opens the enlarged view, with that image's name in the "nombre" extra.
		galeria.performItemClick(galeria.getAdapter().getView(1, null, galeria), 1, 1);
		Intent imagen = shadowOf(ficha).getNextStartedActivity();
		assertEquals(MaximizarImagenActivity.class.getName(), imagen.getComponent().getClassName());
		assertEquals("Paseo marítimo", imagen.getStringExtra("nombre"));

		ficha.findViewById(R.id.image_compartir).performClick();
		// The share button opens a dialog, and its e-mail option starts ACTION_SEND with the beach
		// name at the end of the subject.
		ShadowDialog.getLatestDialog().findViewById(R.id.email).performClick();
		Intent email = shadowOf(ficha).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("La Victoria"));
	}

	@Test
	public void salirAntesDeQueLleguenCaracteristicasEImagenesNoRompeNada() throws Exception {
		conUsuarioAna();
		LoginFacebookActivity hub = abrirHub();
		// Tasks are held only after the hub is open, so the hub's own list is not held, while the
		// detail's characteristics and images are.
		List<Runnable> tareas = retenerTareas();
		MostrarLugarActivity ficha = abrirFicha(hub, 1);
		salir(ficha);
		terminar(tareas);
	}

	@Test
	public void favoritaYVisitadaSeMarcanYDesmarcanSegunSuId() throws Exception {
		MostrarLugarActivity ficha = abrirFicha(1);
		ImageView favorita = (ImageView) ficha.findViewById(R.id.image_favoritas);
		ImageView visitada = (ImageView) ficha.findViewById(R.id.image_visitadas);
		// Ana's favourite in the seed (id "1"): a tap deletes it (answer 2)
		assertEquals(R.drawable.ic_ficha_playa_favoritas_click, icono(favorita));
		favorita.performClick();
		esperar(() -> icono(favorita) == R.drawable.ic_ficha_playa_favoritas);
		// The server agrees: user 1 has no favourite left.
		assertEquals(0, numPlayas("get_mis_playas_favoritas"));
		// The id left by the delete is null: the next tap inserts (answer 1 with the new id)
		favorita.performClick();
		esperar(() -> icono(favorita) == R.drawable.ic_ficha_playa_favoritas_click);
		assertEquals(1, numPlayas("get_mis_playas_favoritas"));
		// A failed request keeps the mark
		tocarSinServidor(favorita);
		assertEquals(R.drawable.ic_ficha_playa_favoritas_click, icono(favorita));
		// The real server is restored for the taps that follow.
		System.setProperty("playas.servidor", servidor.base());
		// Not visited: the list sent id_visit null, read as "null"; a tap inserts, the next deletes
		assertEquals("null", ficha.getLugar().getIdVisitada());
		visitada.performClick();
		esperar(() -> icono(visitada) == R.drawable.ic_ficha_playa_visitadas_click);
		assertEquals(3, numPlayas("get_mis_playas_visitadas"));
		visitada.performClick();
		esperar(() -> icono(visitada) == R.drawable.ic_ficha_playa_visitadas);
		assertEquals(2, numPlayas("get_mis_playas_visitadas"));
		// A null id also means "not marked"
		Tab0Playa tab = (Tab0Playa) ficha.getSupportFragmentManager().findFragmentByTag("Playa");
		// Called straight on the fragment rather than through a tap, and the icon that follows
		// shows the mark being inserted.
		tab.administrarVisitada(null);
		esperar(() -> icono(visitada) == R.drawable.ic_ficha_playa_visitadas_click);
		tocarSinServidor(visitada);
		assertEquals(R.drawable.ic_ficha_playa_visitadas_click, icono(visitada));
	}

	/** A tap while the server can't be reached: it ends with the error toast. */
	private static void tocarSinServidor(View v) {
		System.setProperty("playas.servidor", "http://127.0.0.1:1");
		// Counting toasts first makes the wait need a new toast, not an earlier one still shown as
		// latest. The property stays pointed at port 1, so the caller restores it.
		int avisos = ShadowToast.shownToastCount();
		v.performClick();
		esperar(() -> ShadowToast.shownToastCount() > avisos);
	}

	@Test
	public void votarGuardaLaNuevaMediaYBloqueaLaBarra() throws Exception {
		// Levante: 3.1 with 4 votes; a 5 gives (4 * 3.1 + 5) / 5 = 3.48, stored as 3.5
		MostrarLugarActivity ficha = abrirFicha(5);
		RatingBar barra = (RatingBar) ficha.findViewById(R.id.rating);
		// Ana has not voted Levante, so the bar starts enabled.
		assertTrue(barra.isEnabled());
		barra.setRating(5f);
		esperar(() -> !barra.isEnabled());
		assertEquals("Gracias por votar!", ShadowToast.getTextOfLatestToast());
		assertEquals("(5 votos)", texto(ficha, R.id.texto_votos));
		// Index 1 of Ana's voted beaches is Levante, as the next line checks.
		JSONObject levante = pedir("get_mis_playas_votadas", "idUsuario", "1").getJSONArray("playas").getJSONObject(1);
		assertEquals("Levante", levante.getString("nombre"));
		assertEquals(3.5, levante.getDouble("valoracion"), 0);
		assertEquals(5, levante.getInt("num_votos"));
		// La Caleta, already voted by Ana: the bar stays disabled
		assertFalse(((RatingBar) abrirFicha(0).findViewById(R.id.rating)).isEnabled());
	}

	@Test
	public void laImagenAmpliadaSeAcercaHastaSuLimiteYSeComparte() {
		MostrarLugarActivity ficha = abrirFicha(0);
		Gallery galeria = (Gallery) ficha.findViewById(R.id.gallery);
		esperar(() -> galeria.getAdapter() != null);
		galeria.performItemClick(galeria.getAdapter().getView(1, null, galeria), 1, 1);
		MaximizarImagenActivity max = seguir(ficha);
		assertEquals("El castillo al atardecer", texto(max, R.id.text_desc));
		TouchImageView imagen = (TouchImageView) max.findViewById(R.id.image_max);
		esperar(() -> imagen.getDrawable() instanceof BitmapDrawable);
		// The scale once the image is fitted to the view, which is what the zoom is measured
		// against.
		float ajustada = escala(imagen);
		pellizcar(imagen, 10f);
		// A tenfold spread goes past the limit, so the scale stops at 4 times the fitted one.
		assertEquals(4f, escala(imagen) / ajustada, 0.001f);

		shadowOf(max).clickMenuItem(R.id.menu_share);
		Intent selector = shadowOf(max).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		// The chooser wraps the actual send intent, whose stream must point to a file on disk.
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", envio.getType());
		assertTrue(new File(((Uri) envio.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	private static float escala(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// m[0] is the x scale (Matrix.MSCALE_X) of the 3x3 image matrix; with uniform scaling it
		// stands for the zoom.
		return m[0];
	}

	/** Two fingers moving apart from the view's centre until their distance grows by the factor. */
	private static void pellizcar(View v, float factor) {
		// Both fingers start 100 px either side of the centre, on one horizontal line.
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		PointerProperties[] dedos = { new PointerProperties(), new PointerProperties() };
		dedos[1].id = 1;
		long t = SystemClock.uptimeMillis();
		// The first finger goes down alone, and the second joins at k = 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 100, cy, 0));
		for (int k = 0; k <= 10; k++) {
			// The half-distance grows linearly. For factor 10, k = 0 gives 100 and k = 10 gives
			// 100 + 900 = 1000, so the spread goes from 200 to 2000 px, ten times wider.
			float d = 100 + 100 * (factor - 1) * k / 10;
			PointerCoords a = new PointerCoords(), b = new PointerCoords();
			a.x = cx - d;
			a.y = b.y = cy;
			b.x = cx + d;
			// At k = 0 the action is POINTER_DOWN for pointer index 1, the second finger; each
			// later step is a MOVE of both.
			int accion = k == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			// Event times advance 10 ms per step from the down time, and the two pointers carry
			// ids 0 and 1.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (k + 1), accion, 2, dedos, new PointerCoords[] { a, b },
					0, 0, 1, 1, 0, 0, 0, 0));
		}
	}
}
