/*
 * Static helpers for network checks, plain HTTP reads and screen scaling, plus a win report.
 * initSizeParam must run before resizeControls: it sets the shared displayScale from the screen
 * width, and resizeControls multiplies every view's layout width and height by it. submitWin
 * checks isHaveNetwork first, then sends the result as GET query parameters through
 * getHttpContent.
 */
package com.galravo.jewelsblast;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class GameHelper {
	// The exit dialog's sizes are drawn for a screen this many pixels wide.
	private static final int DESIGN_WIDTH = 480;
	private static final String STATS_URL = "https://example-dev.appspot.com/submitWin";
	public static float displayScale = 1;

	public GameHelper(Activity activity) {
	}

	public static boolean isHaveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getHttpContent(String url) throws IOException {
		InputStream input = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read gives -1 at end of stream; with a 4096-byte buffer it does not return 0, so the
			// loop ends only there.
			for (int n; (n = input.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			input.close();
		}
	}

	public static void initSizeParam(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 720-pixel-wide screen gives 720 / 480 = 1.5, and a 320-pixel one about 0.667.
		displayScale = (float) metrics.widthPixels / DESIGN_WIDTH;
	}

	public static void resizeControls(List<View> controls, Activity activity) {
		for (View control : controls) {
			ViewGroup.LayoutParams params = control.getLayoutParams();
			// The cast truncates, so 100 at scale 0.667 becomes 66; running this twice on the same
			// views scales them twice.
			params.width = (int) (params.width * displayScale);
			params.height = (int) (params.height * displayScale);
			control.setLayoutParams(params);
		}
	}

	/**
	 * Blocks the calling thread until the whole reply is read, then drops the reply; a failed
	 * request is only printed.
	 */
	public void submitWin(Activity activity, int level, int mode, int score, int fail) {
		if (!isHaveNetwork(activity)) {
			return;
		}
		try {
			getHttpContent(STATS_URL + "?level=" + level + "&mode=" + mode + "&score=" + score + "&fail=" + fail);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
