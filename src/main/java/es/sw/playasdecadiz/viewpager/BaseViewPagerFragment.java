/*
 * Abstract fragment holding the adapter, pager and page indicator fields that subclasses share.
 */
package es.sw.playasdecadiz.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;

public abstract class BaseViewPagerFragment extends Fragment {

	protected TestFragmentAdapter mAdapter;
	protected ViewPager mPager;
	protected PageIndicator mIndicator;

}
