package es.sw.playasdecadiz.mostrar.servicios;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import es.sw.playasdecadiz.R;

/**
 * Pestaña para compartir el servicio
 * 
 */
public class Tab3Compartir extends Fragment {

	/**
	 * Constructor del fragmento
	 * 
	 */
	public Tab3Compartir() {

	}

	/**
	 * Inflar el layout en la vista de este fragmento
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflar el layout mostrar_tab5 para este fragmento
		return (container == null) ? null : (LinearLayout) inflater.inflate(
				R.layout.mostrar_tab5, container, false);
	}
}
