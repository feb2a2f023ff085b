// Stand-in for StartApp's ads (not served by any registry): no ad is fetched; each call is logged
// under the tag "StartAppAd", so a run can see when an interstitial would show.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {
	private static final String TAG = "StartAppAd";

	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String appId) {
		Log.i(TAG, "init " + appId);
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
		Log.i(TAG, "showSplash");
	}

	/**
	 * Only logs; StartApp's showAd displays a loaded interstitial.
	 */
	public void showAd() {
		Log.i(TAG, "showAd");
	}

	public void loadAd() {
		Log.i(TAG, "loadAd");
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "onRestoreInstanceState");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}
}
