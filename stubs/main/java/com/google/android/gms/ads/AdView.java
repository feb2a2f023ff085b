// Stand-in for AdMob's banner view (not served by any registry): it loads no ad, it shows a plain
// bar in the banner's place and logs each load, pause, resume and destroy under the tag "AdView".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Requests no ad, unlike AdMob's AdView; the bar only takes the size, and a missing size
	 * throws here.
	 */
	public void loadAd(AdRequest request) {
		setMinimumWidth(adSize.width);
		setMinimumHeight(adSize.height);
		setBackgroundColor(0xFF3F51B5);
		Log.i("AdView", "banner " + adUnitId + " loaded");
	}

	public void pause() {
		Log.i("AdView", "banner paused");
	}

	public void resume() {
		Log.i("AdView", "banner resumed");
	}

	public void destroy() {
		Log.i("AdView", "banner destroyed");
	}
}
