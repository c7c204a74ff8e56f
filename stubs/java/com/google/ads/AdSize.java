// Stand-in for the old AdMob SDK's AdSize (an ad service; no ads are served here).
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
