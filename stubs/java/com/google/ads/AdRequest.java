// Stand-in for the old AdMob SDK's AdRequest (an ad service; no ads are served here).
package com.google.ads;

public class AdRequest {
}
