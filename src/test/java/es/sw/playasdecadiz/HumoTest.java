package es.sw.playasdecadiz;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HumoTest {
	@Test
	public void condiciones() {
		CondicionesLegalesActivity a = Robolectric.setupActivity(CondicionesLegalesActivity.class);
		assertNotNull(a.getSupportActionBar().getTitle());
		System.out.println("TITLE " + a.getSupportActionBar().getTitle());
	}
}
