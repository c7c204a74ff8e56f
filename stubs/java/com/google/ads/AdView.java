// Stand-in for the old AdMob SDK's AdView (an ad service; no ads are served here): an empty banner.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** No muestra nada. */
	public void loadAd(AdRequest request) {
	}
}
