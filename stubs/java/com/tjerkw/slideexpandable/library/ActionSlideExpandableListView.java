// Small replacement for com.tjerkw.slideexpandable.library.ActionSlideExpandableListView: a ListView whose
// rows' expandable_toggle_button shows or hides the row's expandable view.
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.HashSet;
import java.util.Set;

public class ActionSlideExpandableListView extends ListView {

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new AdaptadorExpandible(adapter));
	}

	/** Envuelve el adaptador de la app; cada fila empieza plegada y el botón la despliega o pliega. */
	private class AdaptadorExpandible implements WrapperListAdapter {

		private final ListAdapter adaptador;
		/** Posiciones desplegadas, para que una fila vuelta a pintar conserve su estado. */
		private final Set<Integer> abiertas = new HashSet<Integer>();

		AdaptadorExpandible(ListAdapter adaptador) {
			this.adaptador = adaptador;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View fila = adaptador.getView(position, convertView, parent);
			String paquete = getContext().getPackageName();
			View boton = fila.findViewById(getResources().getIdentifier("expandable_toggle_button", "id", paquete));
			final View expandible = fila.findViewById(getResources().getIdentifier("expandable", "id", paquete));
			if (boton != null && expandible != null) {
				expandible.setVisibility(abiertas.contains(position) ? View.VISIBLE : View.GONE);
				boton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Toggling only flips visibility at once, with no slide animation, and
						// other open rows stay open. The library's adapter animates the change and
						// collapses the previously opened row when another one opens.
						if (abiertas.remove(position)) {
							expandible.setVisibility(View.GONE);
						} else {
							abiertas.add(position);
							expandible.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			return fila;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adaptador;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adaptador.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adaptador.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adaptador.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adaptador.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adaptador.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adaptador.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adaptador.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adaptador.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adaptador.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adaptador.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adaptador.isEmpty();
		}
	}
}
