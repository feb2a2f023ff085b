// Stand-in for BaseGameUtils' Play Games helper (not served by any registry): it signs in on
// onStart and out on onStop with no account, and logs each step under the tag "GameHelper".
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient apiClient = new GoogleApiClient();
	private GameHelperListener listener;
	private boolean signedIn;

	public GameHelper(Activity activity, int clientsToUse) {
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	/**
	 * Signs in at once and calls onSignInSucceeded inside this call; BaseGameUtils' helper
	 * connects asynchronously and can fail or ask for an account.
	 */
	public void onStart(Activity activity) {
		signedIn = true;
		Log.i("GameHelper", "signed in");
		listener.onSignInSucceeded();
	}

	public void onStop() {
		signedIn = false;
		Log.i("GameHelper", "signed out");
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		Log.i("GameHelper", "onActivityResult " + requestCode + " " + responseCode);
	}
}
