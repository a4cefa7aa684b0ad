// Stand-in for the ad network's full-screen ad: a load counts as loaded at once and show() uses
// the ad up. Nothing is drawn and no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) { }
	public void setAdUnitId(String adUnitId) { }
	public void loadAd(AdRequest request) { loaded = true; }
	public boolean isLoaded() { return loaded; }
	public void show() { loaded = false; }
}
