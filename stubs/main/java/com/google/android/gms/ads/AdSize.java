// Stand-in for AdMob's banner sizes (not served by any registry).
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * A fixed 320 by 50 here; AdMob's smart banner fits the screen width.
	 */
	public static final AdSize SMART_BANNER = new AdSize(320, 50);
	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
