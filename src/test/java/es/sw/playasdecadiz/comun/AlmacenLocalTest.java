/*
 * Stores Lugar rows through ComunActivity's static helpers on the app's content resolver and reads
 * them back by position with findLugar. The tests cover insert, queries by path and by selection,
 * update, delete, the favourite flag, and BaseActivity passing a place to another activity.
 * guardar inserts a place whose description is "Playa de " plus its name. consultar queries with
 * every column in COLUMNAS, and nombres and primero close the cursors they read.
 */
package es.sw.playasdecadiz.comun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.sw.playasdecadiz.objects.Lugar;

/** The local places store (db.LugaresProvider) through comun.ComunActivity and BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlmacenLocalTest {

	/**
	 * Every query uses this projection, so findLugar always finds all seven columns.
	 */
	private static final String[] COLUMNAS = { "_id", "nombre", "descripcion", "foto", "latitud", "longitud", "favorito" };

	private final ContentResolver almacen = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void unLugarGuardadoSeLeeSeActualizaYSeBorra() {
		guardar("La Caleta", 36.5314, -6.3048);
		guardar("Regla", 36.7327, -6.4289);
		Cursor todos = consultar("lugar", null);
		// With two rows, position 1 is Regla and position 2 lies past the end, so findLugar gives
		// null there.
		Lugar regla = ComunActivity.findLugar(todos, 1);
		assertNull(ComunActivity.findLugar(todos, 2));
		todos.close();
		assertEquals("Regla", regla.getNombre());
		assertEquals("Playa de Regla", regla.getDescripcion());
		assertEquals(36.7327, regla.getLatitud(), 0);
		assertEquals(-6.4289, regla.getLongitud(), 0);

		String id = String.valueOf(regla.get_id());
		regla.setNombre("Regla (Chipiona)");
		ComunActivity.updateRegistro(regla, almacen, null, null, id);
		// Querying the path lugar/<id> returns just that row, now with the new name.
		assertEquals(Arrays.asList("Regla (Chipiona)"), nombres(consultar("lugar/" + id, null)));
		ComunActivity.eliminarRegistro(almacen, null, null, id);
		assertEquals(Arrays.asList("La Caleta"), nombres(consultar("lugar", null)));
	}

	@Test
	public void losLugaresEmpiezanSinMarcarYLaConsultaDeFavoritosDaSoloLosMarcados() {
		guardar("La Caleta", 36.5314, -6.3048);
		guardar("Regla", 36.7327, -6.4289);
		guardar("Levante", 36.1725, -5.34);
		Cursor todos = consultar("lugar", null);
		// Positions 1 and 2 are Regla and Levante, so La Caleta is never marked; the 'NO' query
		// returning only it shows that places start unmarked.
		ComunActivity.setFavorito("SI", almacen, null, null, String.valueOf(ComunActivity.findLugar(todos, 1).get_id()));
		ComunActivity.setFavorito("SI", almacen, null, null, String.valueOf(ComunActivity.findLugar(todos, 2).get_id()));
		todos.close();

		BaseActivity actividad = Robolectric.setupActivity(BaseActivity.class);
		// true limits the cursor to favourites, while false returns all three places in insertion
		// order.
		actividad.getAllLugares(true);
		assertEquals(Arrays.asList("Regla", "Levante"), nombres(actividad.getCursorLugares()));
		assertEquals(Arrays.asList("La Caleta"), nombres(consultar("lugar", "favorito == 'NO'")));
		actividad.getAllLugares(false);
		assertEquals(Arrays.asList("La Caleta", "Regla", "Levante"), nombres(actividad.getCursorLugares()));
	}

	@Test
	public void unLugarGuardadoAbiertoConNavegarActivitySeEditaConSuId() {
		guardar("Regla", 36.7327, -6.4289);
		Lugar regla = primero(consultar("lugar", null));
		BaseActivity lista = Robolectric.setupActivity(BaseActivity.class);
		// The place is put into the started intent, and the next activity is then built from that
		// intent.
		lista.navegarActivity(BaseActivity.class, regla);
		BaseActivity ficha = Robolectric.buildActivity(BaseActivity.class, shadowOf(lista).getNextStartedActivity()).setup().get();
		// The four text views are set before mapearActivity, which returns true and fills in the
		// place's id and name.
		ficha.setNombre(new TextView(ficha));
		ficha.setDescripcion(new TextView(ficha));
		ficha.setLatitud(new TextView(ficha));
		ficha.setLongitud(new TextView(ficha));
		assertTrue(ficha.mapearActivity());
		assertEquals(Integer.valueOf(regla.get_id()), ficha.getId());
		assertEquals("Regla", ficha.getNombre().getText().toString());
	}

	/** The cursor's first place, read with findLugar; closes the cursor. */
	private static Lugar primero(Cursor cursor) {
		Lugar lugar = ComunActivity.findLugar(cursor, 0);
		cursor.close();
		return lugar;
	}

	private Cursor consultar(String ruta, String criterio) {
		return ComunActivity.mostrarPorCriterio(almacen, ruta, COLUMNAS, criterio);
	}

	/** The names of the cursor's rows, read with findLugar; closes the cursor. */
	private static List<String> nombres(Cursor cursor) {
		List<String> nombres = new ArrayList<String>();
		// Reads each position in turn with findLugar, so an empty cursor gives an empty list.
		for (int i = 0; i < cursor.getCount(); i++)
			nombres.add(ComunActivity.findLugar(cursor, i).getNombre());
		cursor.close();
		return nombres;
	}

	private void guardar(String nombre, double latitud, double longitud) {
		Lugar lugar = new Lugar(nombre, "Playa de " + nombre);
		lugar.setLatitud(latitud);
		lugar.setLongitud(longitud);
		ComunActivity.insertarRegistro(lugar, almacen);
	}
}
