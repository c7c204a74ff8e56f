/*
 * Feeds a pager with pages for one Servicios object, each page being a PagerServiciosFragment
 * built from a layout id in CONTENT. The page count starts at two and can be changed with
 * setCount. Positions wrap modulo CONTENT's length, so with a count of 4, position 3 maps to index
 * 1, which is tab0_extra.
 */
package es.sw.playasdecadiz.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.objects.Servicios;

public class PagerServiciosAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	protected static final Object[] CONTENT = new Object[] {
		R.layout.mostrar_servicio_tab0,
		R.layout.mostrar_servicio_tab0_extra 
	};

	private int mCount = CONTENT.length;
    private Servicios servicio;

	public PagerServiciosAdapter(FragmentManager fm, Servicios servicio) {
		super(fm);
        this.servicio = servicio;
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo keeps any position inside CONTENT when the count exceeds two.
		return PagerServiciosFragment.newInstance(CONTENT[position % CONTENT.length], servicio);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// CONTENT guarda ids de layout, no textos
		return CONTENT[position % CONTENT.length].toString();
	}

	public void setCount(int count) {
		// Values outside 1 to 10 are ignored without notice; notifyDataSetChanged makes the pager
		// re-query getCount.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getIconResId(int index) {
		// A value of 0 means no icon resource is supplied for any page.
		return 0;
	}
}
