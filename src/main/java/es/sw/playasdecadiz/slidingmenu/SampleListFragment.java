/*
 * Side-menu list fragment that shows six rows, each with an icon and a title, and starts a screen
 * when a row is tapped. onActivityCreated fills a SampleAdapter in a fixed order. getView binds
 * each row and attaches a click listener that maps the row position to an activity class through
 * the position constants. navegarBotones then launches that class. Reordering the add calls
 * without changing the constants would send rows to the wrong screens.
 */
package es.sw.playasdecadiz.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.sw.playasdecadiz.ListaLugaresActivity;
import es.sw.playasdecadiz.ListaMinusvalidosActivity;
import es.sw.playasdecadiz.MapaTiempoActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.TablaMareasActivity;
import es.sw.playasdecadiz.gallery.ImagePagerActivity;
import es.sw.playasdecadiz.maps.MapaActivity;

public class SampleListFragment extends ListFragment{
	
	/**
	 * Adapter positions that must match the order of the add calls in onActivityCreated: the map
	 * row is added first (0) and the tide table last (5).
	 */
	private final int MAPA = 0;
	private final int LISTA = 1;
	private final int GALERIA = 2;
	private final int MINUSVALIDOS = 3;
	private final int TIEMPO = 4;
	private final int TABLA_MAREAS = 5;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout params are not applied against
		// a container; the fragment machinery attaches the returned view itself.
		return inflater.inflate(R.layout.sliding_list_menu, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SampleAdapter adapter = new SampleAdapter(getActivity());
		// Each add appends at the next position, so this first row is position 0 (MAPA) and the
		// sixth add is position 5 (TABLA_MAREAS).
		adapter.add(new SampleItem(new Fragment(), getString(R.string.tit_mapa_playas), R.drawable.ic_slide_menu_mapa));
		adapter.add(new SampleItem(new Fragment(), getString(R.string.tit_listado_playas), R.drawable.ic_slide_menu_playas));
		adapter.add(new SampleItem(new Fragment(), getString(R.string.tit_galeria_fotos), R.drawable.ic_slide_menu_galeria));
		adapter.add(new SampleItem(new Fragment(), getString(R.string.tit_acceso_minus), R.drawable.ic_slide_menu_disc));
		adapter.add(new SampleItem(new Fragment(), getString(R.string.tit_tiempo), R.drawable.ic_slide_menu_tiempo));
		adapter.add(new SampleItem(new Fragment(), getString(R.string.tit_tabla_mareas), R.drawable.ic_slide_menu_mareas));
		setListAdapter(adapter);
	}

	/**
	 * Row model: tag is the displayed title and iconRes the drawable resource id shown beside it.
	 */
	private class SampleItem {
		public Fragment frag; 
		public String tag;
		public int iconRes;
		
		public SampleItem(Fragment frag, String tag, int iconRes) {
			this.frag = frag;
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			// Resource id 0 is passed because getView inflates R.layout.row itself and never
			// relies on ArrayAdapter's default view creation.
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and only a missing one is inflated; the icon, title
			// and listener are all reset below in either case.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
			}
			LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.row_layout);
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			icon.setImageDrawable(getResources().getDrawable(getItem(position).iconRes));
			title.setText(getItem(position).tag);
			// The listener is replaced on every bind, so a recycled row always uses the current
			// position. For example, a row view reused for position 4 now opens MapaTiempoActivity
			// instead of its old target.
			ll.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Positions outside 0 to 5 match no branch, and the tap does nothing.
					if (position == MAPA)
						navegarBotones(MapaActivity.class);
					else if (position == LISTA)
						navegarBotones(ListaLugaresActivity.class);
					else if (position == GALERIA)
						navegarBotones(ImagePagerActivity.class);
					else if (position == MINUSVALIDOS)
						navegarBotones(ListaMinusvalidosActivity.class);
					else if (position == TIEMPO)
						navegarBotones(MapaTiempoActivity.class);
					else if (position == TABLA_MAREAS)
						navegarBotones(TablaMareasActivity.class);
				}
				
			});
			return convertView;
		}

	}
	
	public void navegarBotones (Class<?> clase)
	{
		// The hosting activity is the Intent context, so the target starts in the same task.
		Intent intent = new Intent(getActivity(),clase);			
		startActivity(intent);
	}
	

}
