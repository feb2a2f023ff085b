/*
 * Decides when to ask the player to rate the game, and shows that prompt. Both methods share the
 * private "apprater" preferences. app_launched must run on every launch: it raises launch_count
 * and stamps date_firstlaunch once. showRateDialog reads those keys and shows the prompt only
 * after seven launches and three days. The "No, thanks" button sets dontshowagain, which keeps
 * every later call at false.
 */
package com.galravo.jewelsblast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	// Counts this launch and keeps the date of the first one.
	public static void app_launched(Context context) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("launch_count", prefs.getLong("launch_count", 0) + 1);
		if (prefs.getLong("date_firstlaunch", 0) == 0) {
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
		}
		editor.commit();
	}

	// Shows the rate prompt and returns true once enough launches and days have passed, unless the
	// player said no before.
	public static boolean showRateDialog(final Activity activity) {
		final SharedPreferences prefs = getPrefs(activity);
		// Three days is 259,200,000 ms, so a first launch at time T is due at T + 259,200,000. If
		// app_launched never ran, date_firstlaunch is 0, the day test always passes, and only the
		// launch count gates the prompt.
		long dueDate = prefs.getLong("date_firstlaunch", 0) + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000;
		if (prefs.getBoolean("dontshowagain", false) || prefs.getLong("launch_count", 0) < LAUNCHES_UNTIL_PROMPT
				|| System.currentTimeMillis() < dueDate) {
			return false;
		}
		String appName = activity.getString(R.string.app_name);
		new AlertDialog.Builder(activity)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy playing " + appName + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ activity.getPackageName())));
					}
				})
				.setNeutralButton("Later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				}).create().show();
		// True means a dialog is on screen, not that the player rated; the answer arrives later
		// through the buttons.
		return true;
	}
}
