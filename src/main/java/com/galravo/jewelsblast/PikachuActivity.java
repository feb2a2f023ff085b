/*
 * Hosts the libGDX game view inside a full-screen Android activity and carries out the platform
 * requests the game side makes through IActivityRequestHandler: banner and interstitial ads, store
 * links, Play Games leaderboards, Facebook feed posts and dialogs. Many of these requests are
 * posted through the uiThread handler or the ads handler, so the Android work runs on the thread
 * that created those handlers rather than on the caller's thread. onCreate builds the layout,
 * starts the helpers and launches a background fetch that caches promoted-app data in the
 * "Settings" preferences under "rateSetting". ShowDialogConfirmExit later reads that cache to fill
 * the exit dialog. Lifecycle and activity-result callbacks are forwarded to the ad, Facebook and
 * Play Games helpers.
 */
package com.galravo.jewelsblast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.startapp.android.publish.StartAppAd;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GameHelperListener so that playGamesHelper.setup(this) can report sign-in results to
 * onSignInSucceeded and onSignInFailed, both of which do nothing here.
 */
public class PikachuActivity extends AndroidApplication implements IActivityRequestHandler,
		com.google.example.games.basegameutils.GameHelper.GameHelperListener {
	/**
	 * Message codes for handler: showAds sends 1 to make the banner visible and 0 to set it GONE,
	 * so it takes no layout space.
	 */
	private final int SHOW_ADS = 1;
	private final int HIDE_ADS = 0;
	private final String ADV_KEY = "ca-app-pub-0000000000000000/0000000000";
	private final String MORE_APP = "ExampleStudio";
	private GameHelper gameHelper;
	private StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Created with no Looper argument, this Handler binds to the thread that constructs the
	 * activity. The adView visibility change therefore runs there even when showAds is called from
	 * another thread. Unknown codes are ignored.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HIDE_ADS:
					adView.setVisibility(View.GONE);
					break;
				case SHOW_ADS:
					adView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Created in onCreate. The interface methods post Runnables to it so that dialogs, toasts,
	 * intents and helper calls run on the activity's creating thread rather than on the caller's.
	 */
	private Handler uiThread;
	/**
	 * PR_APP_ID selects which "##"-separated entry of the downloaded page is cached.
	 * INSIDE_APP_SEPARATOR splits that cached entry into its fields in ShowDialogConfirmExit.
	 */
	private final String PR_APP_ID = "7/";
	private final String INSIDE_APP_SEPARATOR = "@__@";

	protected AdView adView;
	
	private UiLifecycleHelper uiHelper;
	private com.google.example.games.basegameutils.GameHelper playGamesHelper;
	/**
	 * RC_UNUSED is passed as the request code when startUI opens the leaderboard list.
	 */
	private final int RC_RESOLVE = 5000, RC_UNUSED = 5001;
	/**
	 * Shared by postOnFacebook: shown before the feed request, and hidden in its completion
	 * callback or when the open callback throws.
	 */
	private ProgressDialog mProgress;
	// Type of the request we use when reauthorizing both read and publish
	// permissions
	private static final int REAUTH_ACTIVITY_CODE = 100;
	// Permissions required to publish to the feed
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the shared platform flag on PikachuApp before the game object is constructed below.
		super.onCreate(savedInstanceState);
		PikachuApp.platform = PikachuApp.Platform.Android;

		// check if rate app before
		AppRater.app_launched(this);

		// No accelerometer or compass input is used. The wake lock keeps the screen on while the
		// game runs, and GL ES 2.0 is requested.
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		cfg.useWakelock = true;
		cfg.useGL20 = true;

		// Create the layout
		RelativeLayout layout = new RelativeLayout(this);

		// Do the stuff that initialize() would do for you
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full-screen is set and the force-not-full-screen flag is cleared before setContentView
		// runs further down, because requestWindowFeature above must precede it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Create the libgdx View
		View gameView = initializeForView(new PikachuApp(this), cfg);

		// SMART_BANNER sizes the banner to the screen width. The first ad load starts at once,
		// before the view is added to the layout.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(ADV_KEY);
		adView.loadAd(new AdRequest.Builder().build());

		// Add the libgdx view
		layout.addView(gameView);
		// Initialize StartApp Ads and Splash screen
		try {
			StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
			// Shows a StartApp interstitial with a 1 in 5 chance. x is 0..4 and the second draw is
			// 0 or 1, so they match only on (0,0) or (1,1), each with chance 1/5 × 1/2, for 2/10
			// in total. Any exception from StartApp is swallowed so the activity still starts.
			Random ran = new Random();
			int x = ran.nextInt(5);
			if (x == ran.nextInt(2)) {
				startAppAd.showAd(); // show the ad
				startAppAd.loadAd(); // load the next ad
			}
			StartAppAd.showSplash(this, savedInstanceState);
		} catch (Exception ex) {
		}

		// Add the AdMob view
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The banner is added after the game view, so it is drawn above it, pinned to the bottom
		// centre.
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(adView, adParams);

		// Hook it all up
		setContentView(layout);
		// gameHelper is used by submitWin. uiThread binds to the thread running onCreate, and
		// every Runnable posted below relies on that.
		gameHelper = new GameHelper(this);
		uiThread = new Handler();
		// Facebook information
		uiHelper = new UiLifecycleHelper(this, callback);
		// The Facebook helper receives matching calls from onResume, onPause, onSaveInstanceState,
		// onActivityResult and onDestroy. Its callback only logs session state.
		uiHelper.onCreate(savedInstanceState);

		// initConfirmDialog starts its download thread now, so the cached entry can be ready
		// before the exit dialog reads it.
		mProgress = new ProgressDialog(this);
		initConfirmDialog();

		// Built once per activity instance. setup(this) registers this activity as the listener.
		if (playGamesHelper == null) {
			playGamesHelper = new com.google.example.games.basegameutils.GameHelper(this,
					com.google.example.games.basegameutils.GameHelper.CLIENT_GAMES);
			playGamesHelper.setup(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Play Games helper connects and disconnects with the visible lifetime of the
		// activity.
		if (playGamesHelper != null) {
			playGamesHelper.onStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (playGamesHelper != null) {
			playGamesHelper.onStop();
		}
	}

	@Override
	public void showAds(boolean show) {
		// Only sends a message; the visibility change itself happens in handler.handleMessage on
		// the handler's thread.
		handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
	}

	@Override
	public void gotoApp() {
		// Tries the Play Store app URI first. If no activity handles it, the same intent is
		// retried with the web URL. The activity then finishes, so this also closes the game.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		try {
		    startActivity(i);
		} catch (ActivityNotFoundException anfe) {
		    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
		    startActivity(i);
		}
		finish();
	}

	@Override
	public void moreApp() {
		// Unlike gotoApp, the fallback here goes through MyStartActivity. If neither URI resolves,
		// a toast is shown instead of an exception, and the activity stays open.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Try Google play
		intent.setData(Uri.parse("market://developer?id=" + MORE_APP));
		if (!MyStartActivity(intent)) {
			// Market (Google play) app seems not installed, let's try to open a webbrowser
			intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + MORE_APP));
			if (!MyStartActivity(intent)) {
				// Well if this also fails, we have run out of options, inform the user.
				Toast.makeText(this, "Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// A helper method to simplify starting of an intent from this activity.
	private boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Only logs opened or closed states; intermediate states such as opening are ignored.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			Log.i("my error", "Logged in...");
		} else if (state.isClosed()) {
			Log.i("my error", "Logged out...");
		}
	}

	/**
	 * Returns true when every element of subset is in superset, so an empty subset yields true. A
	 * null superset throws a NullPointerException.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reuses the active Facebook session if one exists, otherwise builds a new one on the
	 * application context. The caller then makes it active.
	 */
	private Session initFacebookSession() {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(this.getApplicationContext());
		}
		return session;
	}

	
	@Override
	public void postOnFacebook(final int score, final int mode, final int level) {
		// The whole flow runs on uiThread. After a toast when no network is found, the session is
		// made active and opened. opencallback then either asks for publish_actions with request
		// code 100, which is answered through onActivityResult, or posts the score story to
		// me/feed.
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				if(!GameHelper.isHaveNetwork(PikachuActivity.this)){
					Toast.makeText(PikachuActivity.this, "Error with Connection: No Connection Found!", Toast.LENGTH_LONG).show();
				}
				// Init Facebook (step 1 - init a session)
				Session session = initFacebookSession();
				
				// Init Facebook (step 2 - make active session)
				Session.setActiveSession(session);

				Session.StatusCallback opencallback = new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						try {
							// Check if current Facebook has permission to
							// publish action or not
							List<String> permissions = session.getPermissions();
							// A missing publish permission triggers a reauthorization request
							// instead of a post, so nothing is posted in this call.
							if (!isSubsetOf(PERMISSIONS, permissions)) {
								Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(
										PikachuActivity.this, PERMISSIONS).setRequestCode(REAUTH_ACTIVITY_CODE);
								session.requestNewPublishPermissions(reauthRequest);
							} else {
								// Show progress while the story is posted
								mProgress.show();

								// Once session is open we can publish the
								// actual story.
								final Bundle postParams = new Bundle();
								postParams.putString("name", "Awesome! I got " + score + " points in Jewels Blast");
								String strMode = "Endless";
								// mode 0 is labelled "Action" and any other mode "Endless", the
								// same split that submitScore uses for leaderboards.
								if (mode == 0) {
									strMode = "Action";
								}
								postParams.putString("caption","Jewels Blast – Match-three puzzle game!");
								postParams.putString("description", "I have " + score + " points in mode " + strMode
										+ ". Can you have ability to beat me?");
								postParams.putString("link", "https://play.google.com/store/apps/details?id=com.galravo.jewelsblast");
								//You can show any logo you like by changing the value of picture
								postParams.putString("picture", "http://assets.example/logo/jewelsblast.png");

								// Runs when the POST finishes. The progress dialog is hidden
								// first. A null graph object is reported as failure; otherwise the
								// request error is shown if there is one, else success. Reading
								// "id" only logs a JSON error when it is absent.
								Request.Callback callback = new Request.Callback() {
									public void onCompleted(Response response) {
										GraphObject go = response.getGraphObject();
										mProgress.hide();
										if (go != null) {
											// Inform users about the status (if available)
											JSONObject jsono = go.getInnerJSONObject();
											
											try {
												jsono.getString("id");
											} catch (JSONException e) {
												Log.i("Error", "JSON error " + e.getMessage());
											}
											FacebookRequestError error = response.getError();
											if (error != null) {
												Toast.makeText(PikachuActivity.this, error.getErrorMessage(),
														Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(PikachuActivity.this, "Sharing your score to Facebook is completed.",
														Toast.LENGTH_LONG).show();
											}
										} else {
											// No response graph: report the failure
											Toast.makeText(PikachuActivity.this, "There are an error while sharing your score to Facebook.", Toast.LENGTH_LONG)
													.show();
										}
									}
									
								};

								// RequestAsyncTask runs the Graph request off this thread and then
								// calls callback.
								Request request = new Request(session, "me/feed", postParams, HttpMethod.POST,
										callback);
								RequestAsyncTask task = new RequestAsyncTask(request);
								task.execute();

							}
						} catch (Exception ex) {
							mProgress.hide();
							Log.i("Error", "Facebook error " + ex.getMessage());
						}

					}
				};
				
				// Chooses how to open the session. A cached token is opened for read. A session
				// that is neither opened nor closed is opened for read with a fresh OpenRequest.
				// Otherwise, when the session is already open or closed, openActiveSession is
				// called with login UI allowed. Each path passes opencallback.
				if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
					session.openForRead(new Session.OpenRequest(PikachuActivity.this).setCallback(opencallback));
				} else if (!session.isOpened() && !session.isClosed()) {
					Session.OpenRequest req = new Session.OpenRequest(PikachuActivity.this);
					req.setCallback(opencallback);
					session.openForRead(req);
				} else {
					Session.openActiveSession(PikachuActivity.this, true, opencallback);
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Ad and Facebook state are saved into the same bundle after the superclass state.
		startAppAd.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	// Restores the StartApp ad state before the activity state.
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		startAppAd.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSignInFailed() {

	}

	@Override
	public void onSignInSucceeded() {

	}

	@Override
	public void submitScore(final int score, final int mode) {
		uiThread.post(new Runnable() {
			public void run() {
				// Scores are dropped silently when the player is not signed in to Play Games.
				// Example: mode 0 with score 1200 goes to leaderboard_action, and mode 1 goes to
				// leaderboard_endless.
				if (playGamesHelper.isSignedIn()) {
					String leaderBoard = "";
					if (mode == 0) {
						leaderBoard = getString(R.string.leaderboard_action);
					} else {
						leaderBoard = getString(R.string.leaderboard_endless);
					}
					Games.Leaderboards.submitScore(playGamesHelper.getApiClient(), leaderBoard, score);
				}
			}
		});
	}

	@Override
	public void showOkDialog(final IConfirmHandler handler, final int msgid) {
		uiThread.post(new Runnable() {
			public void run() {
				int content_id;
				// msgid 1 shows the taken-username text; any other value shows the
				// invalid-username text. Pressing OK calls handler.yes() before closing the
				// dialog.
				if (msgid == 1) {
					content_id = R.string.taken_userName;
				} else {
					content_id = R.string.invalid_username;
				}

				new AlertDialog.Builder(PikachuActivity.this)
						.setTitle(R.string.alertTitle)
						.setMessage(content_id)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								handler.yes();
								dialog.cancel();
							}
						}).create().show();
			}
		});
	}

	@Override
	public void showRateDialog() {
		uiThread.post(new Runnable() {
			public void run() {
				// AppRater decides whether to show its rating prompt. When it returns false, the
				// exit confirmation dialog is built instead.
				if (!AppRater.showRateDialog(PikachuActivity.this)) {
					// Otherwise show the exit confirmation dialog
					ShowDialogConfirmExit();
				}
			}
		});
	}

	@Override
	public void startUI() {
		uiThread.post(new Runnable() {
			public void run() {
				// Opens the Play Games leaderboard list only when signed in, else shows a toast.
				// The result comes back through onActivityResult with RC_UNUSED.
				if (playGamesHelper.isSignedIn()) {
					startActivityForResult(
							Games.Leaderboards.getAllLeaderboardsIntent(playGamesHelper.getApiClient()),
							RC_UNUSED);
				} else {
					Toast.makeText(PikachuActivity.this, "Please sign in before view leaderboard",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// Every result is forwarded in turn to Play Games, the Facebook UI helper and the active
		// session, whatever the request code. The reauthorization started in postOnFacebook with
		// code 100 returns through here.
		super.onActivityResult(request, response, data);
		playGamesHelper.onActivityResult(request, response, data);
		uiHelper.onActivityResult(request, response, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
			}
		});
		// Guarded because there is no active session until one has been set, for example by
		// postOnFacebook.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, request, response, data);
		}
	}

	@Override
	public void showStartApp() {
		uiThread.post(new Runnable() {
			public void run() {
				// Same 1 in 5 chance as in onCreate.
				Random ran = new Random();
				int x = ran.nextInt(5);
				if (x == ran.nextInt(2)) {
					startAppAd.showAd(); // show the ad
					startAppAd.loadAd(); // load the next ad
				}
			}
		});
	}

	@Override
	public void showStartAppHome() {
		uiThread.post(new Runnable() {
			public void run() {
				// With x in 0..3 the chance of a match rises to 1 in 4: 2 matching pairs out of 4
				// × 2 = 8.
				Random ran = new Random();
				int x = ran.nextInt(4);
				if (x == ran.nextInt(2)) {
					startAppAd.showAd(); // show the ad
					startAppAd.loadAd(); // load the next ad
				}
			}
		});
	}

	@Override
	public String readUpdateLevel(int level) {
		return "";
	}
	
	@Override
	public void submitWin(final int level, final int mode, final int score, final int fail) {
		// gameHelper.submitWin runs on a new thread, so the caller returns at once and no result
		// comes back to it.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				gameHelper.submitWin(PikachuActivity.this, level, mode, score, fail);
			}
		});
		thread.start();
	}

	@Override
	public void submitFail(int level, int item) {
		
	}
	
	///////////////// Facebook
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// callback is handed to uiHelper in onCreate, so this is the path by which Facebook
			// session changes reach onSessionStateChange.
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();

		// For scenarios where the main activity is launched and user
		// session is not null, the session state change notification
		// may not be triggered. Trigger it if it's open/closed.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}

		uiHelper.onResume();
		// The banner resumes and pauses with the activity; onDestroy releases it after the
		// Facebook helper.
		adView.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
		uiHelper.onPause();
		adView.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		adView.destroy();

	}

	private void gotoApp(String strp) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + strp));
		
		try {
		    startActivity(i);
		} catch (ActivityNotFoundException anfe) {
		    i.setData(Uri.parse("https://play.google.com/store/apps/details?" + strp));
		    startActivity(i);
		}
		
		finish();
	}

	// fetch and cache the promoted apps data shown in the exit dialog
	private void initConfirmDialog() {
		// Runs on a background thread and returns early when there is no network. Example parse: a
		// page containing "a@@@7/p##8/q@@@b" is cut to "@@@7/p##8/q", which runs from the first
		// marker up to but not including the last. The markers and "<br />" are then removed and
		// the text is split into "7/p" and "8/q". "7/p" is stored because it starts with
		// PR_APP_ID.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!GameHelper.isHaveNetwork(PikachuActivity.this)) {
						return;
					}
					SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
					// Try check get data first
					String myGameData = prefs.getString("rateSetting", "");

					Random ran = new Random();
					// The page is downloaded when nothing is cached, or otherwise with a 1 in 15
					// chance (x is 0..14), so the cached entry is refreshed now and then. If no
					// entry matches, the old cache is kept. Every exception is swallowed.
					int x = ran.nextInt(15);

					// Load data if neccessary
					if ("".equals(myGameData) || x == 0) {
						// Get information from internet
						String data = GameHelper.getHttpContent("https://sites.google.com/site/example-dev/");
						int posStart = data.indexOf("@@@");
						// posStart >= 0 means at least one marker exists. With a single marker the
						// first and last positions coincide, giving an empty string and no match.
						if (posStart >= 0) {
							data = data.substring(data.indexOf("@@@"), data.lastIndexOf("@@@"));
							data = data.replace("<br />", "");
							data = data.replace("@@@", "");
							// Cache for next time
							String[] arrApp = data.split("##");
							for (int i = 0; i < arrApp.length; i++) {
								if (arrApp[i].indexOf(PR_APP_ID) == 0) {
									myGameData = arrApp[i];
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("rateSetting", myGameData);
									editor.commit();
									break;
								}
							}
						}
					}
				} catch (Exception ex) {
					
				}
			}
		});
		thread.start();
	}

	private void ShowDialogConfirmExit() {
		TextView txtView;
		android.widget.Button btnYes;
		android.widget.Button btnNo;
		android.widget.Button btnRateApp;

		// custom dialog
		final Dialog dialog = new Dialog(PikachuActivity.this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_confirm_exit);
		LinearLayout pnlMoreApps = (LinearLayout) dialog.findViewById(R.id.pnlMoreApps);
		ImageView btnGame1 = null;
		ImageView btnGame2 = null;
		ImageView btnGame3 = null;
		boolean isShowIcons = false;
		try {
			SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
			// Try check get data first
			String myGameData = prefs.getString("rateSetting", "");
			// The more-apps panel is hidden when nothing is cached or no network is available,
			// leaving only the three buttons.
			if ("".equals(myGameData) || !GameHelper.isHaveNetwork(this)) {
				pnlMoreApps.setVisibility(View.GONE);
			} else {
				try {
					final String[] arrMyApp = myGameData.split(INSIDE_APP_SEPARATOR);
					long curTime = System.currentTimeMillis();
					btnGame1 = (ImageView) dialog.findViewById(R.id.btnGame1);
					// Each get() waits on this thread for 700 ms at most. A slower download
					// throws, the catch below hides the panel, and the later icons are never
					// fetched.
					btnGame1.setImageBitmap(new PhotoLoader().execute(arrMyApp[1]).get(700, TimeUnit.MILLISECONDS));
					// Elapsed wall time is checked again after get() returns. Reaching 700 ms
					// hides the panel without loading the other icons.
					if((System.currentTimeMillis() - curTime) >= 700) {
						pnlMoreApps.setVisibility(View.GONE);
					} else {
						curTime = System.currentTimeMillis();
						btnGame2 = (ImageView) dialog.findViewById(R.id.btnGame2);
						btnGame2.setImageBitmap(new PhotoLoader().execute(arrMyApp[3]).get(700, TimeUnit.MILLISECONDS));
						// This applies the same 700 ms limit to the second icon. The third icon
						// is limited by its get() alone, and the icons are clickable only when all
						// three loads finish.
						if((System.currentTimeMillis() - curTime) >= 700) {
							pnlMoreApps.setVisibility(View.GONE);
						} else {
							btnGame3 = (ImageView) dialog.findViewById(R.id.btnGame3);
							btnGame3.setImageBitmap(new PhotoLoader().execute(arrMyApp[5]).get(700, TimeUnit.MILLISECONDS));
							isShowIcons = true;
							// Add action for other icons
							btnGame1.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									gotoApp(arrMyApp[2]);
									dialog.dismiss();
									finish();
								}
							});
							btnGame2.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									gotoApp(arrMyApp[4]);
									dialog.dismiss();
									finish();
								}
							});
							btnGame3.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									gotoApp(arrMyApp[6]);
									dialog.dismiss();
									finish();
								}
							});

							pnlMoreApps.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					pnlMoreApps.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			pnlMoreApps.setVisibility(View.GONE);
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialog.dismiss();
			}
		});

		// Yes closes the activity. Rate opens this app's store page through gotoApp(), which also
		// finishes the activity. No only closes the dialog.
		btnYes = (android.widget.Button) dialog.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		btnRateApp = (android.widget.Button) dialog.findViewById(R.id.btnRateApp);
		btnRateApp.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				gotoApp();
			}
		});

		btnNo = (android.widget.Button) dialog.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		// initSizeParam is called before displayScale is read below.
		GameHelper.initSizeParam(this);

		List<View> lstDialogControl = new ArrayList<View>();
		lstDialogControl.add(btnYes);
		lstDialogControl.add(btnNo);
		lstDialogControl.add(btnRateApp);
		txtView = (TextView) dialog.findViewById(R.id.txtExit);
		// set text size depend scale of screen
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtView.getTextSize() * GameHelper.displayScale);
		txtView = (TextView) dialog.findViewById(R.id.txtMore);
		// set text size depend scale of screen
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtView.getTextSize() * GameHelper.displayScale);

		// Icons join the resize list only when they were looked up. A panel hidden after the first
		// icon therefore still resizes btnGame1.
		if (btnGame1 != null) {
			lstDialogControl.add(btnGame1);
		}
		if (btnGame2 != null) {
			lstDialogControl.add(btnGame2);
		}
		if (btnGame3 != null) {
			lstDialogControl.add(btnGame3);
		}
		// custom game width
		LinearLayout containerSearch = (LinearLayout) dialog.findViewById(R.id.containerSearch);

		// Get current size of scene and sub to view
		ViewGroup.LayoutParams oldParam = containerSearch.getLayoutParams();
		// The container's layout-param size is scaled by displayScale; for example, 400 × 300 at
		// scale 1.5 becomes 600 × 450. Without icons the height is halved, giving 225.
		int newWidth = (int) (oldParam.width * GameHelper.displayScale);
		int newHeight = (int) (oldParam.height * GameHelper.displayScale);
		if (!isShowIcons) {
			newHeight = newHeight / 2;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newHeight);
		containerSearch.setLayoutParams(params);

		// Resize buttons size with real scale of screen
		GameHelper.resizeControls(lstDialogControl, this);
	}

	/**
	 * Downloads and decodes an image, returning null on any exception. decodeStream itself returns
	 * null for data it cannot decode.
	 */
	private Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Runs getBitmapFromURL on AsyncTask's background executor, using the first argument as the
	 * URL. Callers block on get() with a timeout instead of using onPostExecute.
	 */
	private class PhotoLoader extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return getBitmapFromURL(params[0]);
		}
	}
}
