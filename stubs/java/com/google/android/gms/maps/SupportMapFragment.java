// Stand-in for the Google Maps Android API v2 SupportMapFragment (the map renderer is not rebuilt here):
// its view lists the markers of its GoogleMap by title; a tap on one goes to the map's listeners.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mapa = new GoogleMap();
	private LinearLayout lista;

	public SupportMapFragment() {
		mapa.alCambiar = new Runnable() {
			public void run() {
				pintarMarcadores();
			}
		};
	}

	public GoogleMap getMap() {
		return mapa;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(inflater.getContext());
		lista = new LinearLayout(inflater.getContext());
		lista.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(lista);
		pintarMarcadores();
		return scroll;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		lista = null;
	}

	/** Una línea pulsable por marcador, en el orden en que se añadieron. */
	private void pintarMarcadores() {
		if (lista == null) {
			return;
		}
		lista.removeAllViews();
		for (final Marker marker : new ArrayList<Marker>(mapa.getMarcadores())) {
			TextView fila = new TextView(lista.getContext());
			fila.setText(marker.getTitle());
			fila.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mapa.pulsar(marker);
				}
			});
			lista.addView(fila);
		}
	}
}
