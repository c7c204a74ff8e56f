package es.sw.playasdecadiz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.social.facebook.LoginFacebookActivity;
import servidor.Servidor;

/** Base of the tests: the back-end replacement on a free port, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaConServidor {

	protected Servidor servidor;

	@Before
	public void arrancarServidor() throws Exception {
		servidor = Servidor.arrancar(0);
		System.setProperty("playas.servidor", servidor.base());
	}

	@After
	public void pararServidor() {
		System.clearProperty("playas.servidor");
		servidor.parar();
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
	protected static void esperar(Callable<Boolean> condicion) {
		long limite = System.currentTimeMillis() + 10000;
		try {
			while (!condicion.call()) {
				if (System.currentTimeMillis() > limite)
					fail("the condition did not hold in time");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores the seed's user Ana (id 1) as the logged-in user. */
	protected static void conUsuarioAna() {
		PreferenciasUtils.saveStringAtribute(RuntimeEnvironment.getApplication(), "MisPreferencias", "id_user", "1");
		PreferenciasUtils.saveStringAtribute(RuntimeEnvironment.getApplication(), "MisPreferencias", "user", "Ana");
	}

	/** The launcher, and the hub it hands on to. */
	protected static LoginFacebookActivity abrirHub() {
		return seguir(Robolectric.setupActivity(LoaderActivity.class));
	}

	/** Starts, as the platform would, the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T seguir(Activity desde) {
		Intent intent = shadowOf(desde).getNextStartedActivity();
		try {
			Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(clase, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the hub's sliding menu with its home icon and taps the given row. */
	protected static Activity abrirDesdeMenuLateral(int fila) {
		LoginFacebookActivity hub = abrirHub();
		shadowOf(hub).clickMenuItem(android.R.id.home);
		ListView lista = ((ListFragment) hub.getSupportFragmentManager().findFragmentById(R.id.menu_lateral)).getListView();
		lista.getAdapter().getView(fila, null, lista).findViewById(R.id.row_layout).performClick();
		return seguir(hub);
	}
}
