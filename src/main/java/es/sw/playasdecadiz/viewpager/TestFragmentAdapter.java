/*
 * Builds the pager's pages for one place. Each position maps by modulo onto one of two layout ids,
 * and a TestFragment is created for that layout with the shared Lugar. The page count starts at
 * two and may be set from 1 to 10, which repeats layouts.
 */
package es.sw.playasdecadiz.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.objects.Lugar;

public class TestFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	/**
	 * Order sets page order, and TestFragment chooses what to load by comparing its layout against
	 * these ids.
	 */
	protected static final Object[] CONTENT = new Object[] { R.layout.mostrar_tab0,
			R.layout.mostrar_tab0_extra, };
	private int mCount = CONTENT.length;
	private Lugar lugar;

	public TestFragmentAdapter(FragmentManager fm, Lugar lugar) {
		super(fm);
		this.lugar = lugar;
	}
	
	@Override
	public Fragment getItem(int position) {
		// With count 5, position 3 gives 3 % 2 = 1, the extra layout.
		return TestFragment.newInstance(CONTENT[position % CONTENT.length], lugar);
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
		// Counts outside 1..10 are ignored and leave the pager unchanged.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}
}
