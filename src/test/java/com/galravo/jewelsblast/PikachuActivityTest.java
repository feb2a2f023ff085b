/*
 * Robolectric tests that start PikachuActivity and check each request it serves for the game: the
 * banner, store links, leaderboards, dialogs, interstitials, Facebook posts, win reports, the rate
 * prompt and the exit dialog's more-apps panel. Each test gets a freshly started activity from
 * launch. The ad, Play Games and StartApp classes on the class path report what they did through
 * log tags, which lastLog and ShadowLog read back. Work posted to the main looper runs only when
 * idle() drains it, so assertions follow idle(). HTTP goes through WebStub, so a test chooses each
 * server answer and reads the requests that were sent.
 */
package com.galravo.jewelsblast;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import webstub.WebStub;

@RunWith(RobolectricTestRunner.class)
public class PikachuActivityTest {
	/**
	 * Kept so tests can pause, stop and destroy the activity; the sign-in state follows start and
	 * stop.
	 */
	protected ActivityController<PikachuActivity> controller;
	protected PikachuActivity activity;

	@Before
	public void launch() throws Exception {
		// The Facebook SDK keeps its session and context in statics between tests.
		Session.setActiveSession(null);
		// The field is private, so it is reached by reflection; nulling it along with the active
		// session leaves no Facebook state from an earlier test.
		Field staticContext = Session.class.getDeclaredField("staticContext");
		staticContext.setAccessible(true);
		staticContext.set(null, null);
		// Keeps libGDX from loading its native libraries during the run.
		GdxNativesLoader.disableNativesLoading = true;
		// setup() runs create, start, postCreate, resume and visible, so every test begins with
		// the activity started and the stub helper signed in.
		controller = Robolectric.buildActivity(PikachuActivity.class).setup();
		activity = controller.get();
	}

	protected static void idle() {
		// Runs every task queued on the main looper now, so posted UI work is done before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String nextStarted() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start;
		// null means nothing was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	// Idles the main looper until a toast more than the given count has shown, for ten seconds at most.
	protected static String awaitToast(int shown) throws InterruptedException {
		// The loop ends as soon as the count passes shown: passing 0 waits for the first toast and
		// 1 for the second, as the Facebook test does.
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() <= shown; i++) {
			Thread.sleep(50);
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// ShadowLog keeps every log of the test, so the last item is the newest call's message.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void startShowsGameWithBannerAtBottomAndSignsInWhileStarted() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
		// The content view holds a RelativeLayout whose first child is the game surface and whose
		// second is the banner.
		assertTrue(layout.getChildAt(0) instanceof GLSurfaceView);
		View banner = layout.getChildAt(1);
		assertTrue(banner instanceof AdView);
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(PikachuApp.Platform.Android, PikachuApp.platform);
		// One launch counted in AppRater's preferences, from the single setup.
		assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
		// The stub helper logs "signed in" from onStart, which setup ran.
		assertEquals("signed in", lastLog("GameHelper"));

		controller.pause().stop();
		assertEquals("signed out", lastLog("GameHelper"));
		controller.destroy();
	}

	@Test
	public void showAdsShowsAndHidesTheBanner() {
		View banner = activity.adView;
		activity.showAds(false);
		idle();
		assertEquals(View.GONE, banner.getVisibility());
		activity.showAds(true);
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void gotoAppOpensThisGamesStorePageAndFinishes() {
		activity.gotoApp();
		// Without activity checks, Robolectric records any started intent, so the market link
		// counts as opened.
		assertEquals("market://details?id=com.galravo.jewelsblast", nextStarted());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreAppTriesTheStoreThenTheWebThenToasts() {
		activity.moreApp();
		assertEquals("market://developer?id=ExampleStudio", nextStarted());

		// checkActivities(true) makes a start fail when no installed activity resolves the intent;
		// here neither the market nor the web intent resolves, so the activity falls back to the
		// toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.moreApp();
		assertNull(nextStarted());
		assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

		String web = "https://play.google.com/store/apps/developer?id=ExampleStudio";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		// Registering a browser for exactly the web address lets the web fallback start while the
		// market intent still fails.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		activity.moreApp();
		assertEquals(web, nextStarted());
	}

	@Test
	public void submitScoreReachesTheModesLeaderboardOnlyWhenSignedIn() {
		activity.submitScore(120, 0);
		idle();
		// Mode 0 goes to the action leaderboard and mode 1 to the endless one.
		assertEquals("submitScore LEADERBOARD_ACTION_ID 120", lastLog("Games"));
		activity.submitScore(80, 1);
		idle();
		assertEquals("submitScore LEADERBOARD_ENDLESS_ID 80", lastLog("Games"));

		controller.pause().stop();
		activity.submitScore(300, 0);
		idle();
		// After stop the helper is signed out, so the third score logs nothing and the count stays
		// at two.
		assertEquals(2, ShadowLog.getLogsForTag("Games").size());
	}

	@Test
	public void showOkDialogShowsTheMessageAndOkCallsTheHandler() {
		// An array lets the anonymous handler count its calls.
		final int[] yes = { 0 };
		IConfirmHandler handler = new IConfirmHandler() {
			public void yes() {
				yes[0]++;
			}
		};
		// Message id 1 selects taken_userName, and id 2 selects invalid_username below.
		activity.showOkDialog(handler, 1);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alertTitle), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.taken_userName), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, yes[0]);
		assertFalse(dialog.isShowing());

		activity.showOkDialog(handler, 2);
		idle();
		assertEquals(activity.getString(R.string.invalid_username),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void startUIOpensLeaderboardsWhenSignedInElseAsksToSignIn() {
		activity.startUI();
		idle();
		// The leaderboards open for a result, so they come from the for-result queue.
		Intent leaderboards = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.getAction());

		controller.pause().stop();
		activity.startUI();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("Please sign in before view leaderboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startAppInterstitialsShowAtRandom() {
		for (int home = 0; home < 2; home++) {
			// Counting only logs added after this point keeps the first round's ads out of the
			// second round's count.
			int before = ShadowLog.getLogsForTag("StartAppAd").size();
			for (int i = 0; i < 200; i++) {
				if (home == 0) {
					activity.showStartApp();
				} else {
					activity.showStartAppHome();
				}
			}
			idle();
			int shown = 0;
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StartAppAd");
			for (ShadowLog.LogItem log : logs.subList(before, logs.size())) {
				shown += log.msg.equals("showAd") ? 1 : 0;
			}
			// Between 0 and 200 shows that the ads are gated: some calls showed one and some did
			// not.
			assertTrue(shown > 0 && shown < 200);
		}
	}

	@Test
	public void activityResultReachesPlayGamesAndFacebook() {
		activity.postOnFacebook(100, 0, 1);
		idle();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		// With no cached token, posting starts Facebook's login activity for a result.
		assertEquals("com.facebook.LoginActivity", login.intent.getComponent().getClassName());
		// RESULT_CANCELED is 0; the activity must hand the result both to the games helper, whose
		// log shows the request code and 0, and to the Facebook session, which then closes.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("onActivityResult " + login.requestCode + " 0", lastLog("GameHelper"));
		assertTrue(Session.getActiveSession().isClosed());
	}

	// Caches a token as a past login would have, for the next session that the activity makes.
	private void cacheFacebookToken(String permission) {
		// With no active session, the activity builds a new one that reads this cache.
		Session.setActiveSession(null);
		Bundle token = new Bundle();
		TokenCachingStrategy.putToken(token, "token");
		// 3,600,000 ms is one hour, so the token is still valid when the session opens.
		TokenCachingStrategy.putExpirationMilliseconds(token, System.currentTimeMillis() + 3600000);
		TokenCachingStrategy.putLastRefreshMilliseconds(token, System.currentTimeMillis());
		TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
		TokenCachingStrategy.putPermissions(token, Arrays.asList(permission));
		new SharedPreferencesTokenCachingStrategy(activity).save(token);
	}

	@Test
	public void postOnFacebookAsksToPublishThenPostsTheScore() throws Exception {
		WebStub web = WebStub.start();
		cacheFacebookToken("public_profile");
		activity.postOnFacebook(100, 0, 1);
		idle();
		// A token with only public_profile makes the activity ask for publish rights first, under
		// request code 100.
		assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		cacheFacebookToken("publish_actions");
		// With publish_actions cached, the post goes straight to the Graph API, which answers with
		// a new post id.
		web.serve("https://graph.facebook.com/", 200, "{\"id\":\"1_2\"}".getBytes("UTF-8"));
		activity.postOnFacebook(100, 0, 1);
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		// A progress dialog covers the post and must be closed once the toast appears.
		assertTrue(progress instanceof ProgressDialog);
		assertEquals("Sharing your score to Facebook is completed.", awaitToast(0));
		assertFalse(progress.isShowing());
		// The request body is form-encoded, so it is decoded before its text is searched.
		String post = URLDecoder.decode(web.requests.toString(), "UTF-8");
		assertTrue(post, post.contains("me/feed") && post.contains("Awesome! I got 100 points in Jewels Blast")
				&& post.contains("I have 100 points in mode Action."));

		// A 400 error reply must end in the error toast; awaitToast(1) waits past the success
		// toast already shown.
		web.serve("https://graph.facebook.com/", 400,
				"{\"error\":{\"message\":\"Duplicate\",\"type\":\"OAuthException\",\"code\":506}}".getBytes("UTF-8"));
		activity.postOnFacebook(40, 1, 1);
		assertEquals("There are an error while sharing your score to Facebook.", awaitToast(1));
		assertTrue(URLDecoder.decode(web.requests.toString(), "UTF-8").contains("I have 40 points in mode Endless."));
	}

	@Test
	public void submitWinSendsTheResultOnlyWithANetwork() throws Exception {
		WebStub web = WebStub.start();
		activity.submitWin(3, 1, 500, 2);
		// await polls because the request may arrive after submitWin returns; the query carries
		// level, mode, score and fail in that order.
		assertNotNull(web.await("https://example-dev.appspot.com/submitWin?level=3&mode=1&score=500&fail=2"));

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the activity skip the request; the sleep gives a stray request
		// time to arrive before the check.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.submitWin(4, 1, 600, 0);
		Thread.sleep(500);
		assertFalse(web.requests.toString().contains("submitWin?level=4"));
	}

	private Dialog showExitDialog() {
		// When the rate prompt is not due, the activity shows the exit dialog instead; the newest
		// dialog is returned either way.
		activity.showRateDialog();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void ratePromptShowsOnceDueUntilDeclinedThenTheExitDialog() {
		SharedPreferences rater = activity.getSharedPreferences("apprater", 0);
		// Seven launches, but the first launch was stamped during setup, so the three days have
		// not passed and the exit dialog shows.
		rater.edit().putLong("launch_count", 7).commit();
		assertNotNull(showExitDialog().findViewById(R.id.btnYes));

		// Four days back puts the due date one day in the past.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L).commit();
		// Later and Rate leave the prompt due, so it shows again each round; No, thanks comes last
		// because it stops the prompt.
		int[] buttons = { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
		for (int button : buttons) {
			activity.showRateDialog();
			idle();
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			// The prompt is the newest dialog, so no exit dialog opened along with it.
			assertSame(prompt, ShadowDialog.getLatestDialog());
			assertEquals("Rate Jewels Blast", shadowOf(prompt).getTitle().toString());
			prompt.getButton(button).performClick();
			idle();
			assertFalse(prompt.isShowing());
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "market://details?id=com.galravo.jewelsblast" : null,
					nextStarted());
		}
		// After No, thanks the exit dialog comes back.
		assertNotNull(showExitDialog().findViewById(R.id.btnYes));
		assertFalse(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void exitDialogNoClosesYesFinishesRateGoesToTheStore() {
		Dialog dialog = showExitDialog();
		// At density 1.5 the screen is the 480 pixels the dialog is drawn for: texts keep their pixel sizes.
		assertEquals(14f, ((TextView) dialog.findViewById(R.id.txtExit)).getTextSize(), 0.01f);
		assertEquals(12f, ((TextView) dialog.findViewById(R.id.txtMore)).getTextSize(), 0.01f);
		// No only dismisses; Yes dismisses and finishes without opening anything; Rate opens this
		// game's store page.
		dialog.findViewById(R.id.btnNo).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		dialog = showExitDialog();
		dialog.findViewById(R.id.btnYes).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		assertNull(nextStarted());

		showExitDialog().findViewById(R.id.btnRateApp).performClick();
		assertEquals("market://details?id=com.galravo.jewelsblast", nextStarted());
	}

	@Test
	public void exitDialogShowsMoreAppsOnlyFromAWholeCachedEntry() throws Exception {
		WebStub web = WebStub.start();
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
		// Any address under the icon host gets the same 4 by 4 PNG.
		web.serve("http://icons.example/", 200, icon.toByteArray());
		// Entry 0 is empty, entry 1 has one icon and no game id, and entry 2 has three icon and id
		// pairs; only entry 2 should show the panel.
		String[] entries = { "", "7/@__@http://icons.example/1.png",
				"7/@__@http://icons.example/1.png@__@id=game.one@__@http://icons.example/2.png@__@id=game.two"
						+ "@__@http://icons.example/3.png@__@id=game.three" };
		// Robolectric's screen is 320 pixels wide, two thirds of the 480 that the dialog is drawn for.
		int[] heights = { 133, 133, 266 };
		for (int i = 0; i < entries.length; i++) {
			activity.getSharedPreferences("Settings", 0).edit().putString("rateSetting", entries[i]).commit();
			Dialog dialog = showExitDialog();
			View container = dialog.findViewById(R.id.containerSearch);
			assertEquals(266, container.getLayoutParams().width);
			// The container doubles in height, from 133 to 266, only when the panel shows.
			assertEquals(heights[i], container.getLayoutParams().height);
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.pnlMoreApps).getVisibility());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView game2 = (ImageView) dialog.findViewById(R.id.btnGame2);
		assertNotNull(game2.getDrawable());
		assertEquals(64, game2.getLayoutParams().width);
		// A game icon opens that game's store page and finishes the activity.
		game2.performClick();
		assertEquals("market://details?id=game.two", nextStarted());
		assertTrue(activity.isFinishing());

		// On a slow network the dialog waits 700 ms at most for an icon, then opens without the panel.
		web.delayMillis = 5000;
		long start = System.currentTimeMillis();
		dialog = showExitDialog();
		// Each icon reply waits 5 seconds, so a dialog within 2.5 seconds shows that it gave up on
		// the icons.
		assertTrue(System.currentTimeMillis() - start < 2500);
		assertEquals(View.GONE, dialog.findViewById(R.id.pnlMoreApps).getVisibility());
	}

	@Test
	public void promoFetchCachesTheFirstPromotedEntryBetweenTheMarkers() throws Exception {
		WebStub web = WebStub.start();
		String promo = "https://sites.google.com/site/example-dev/";
		SharedPreferences settings = activity.getSharedPreferences("Settings", 0);
		// A page without the @@@ markers must leave rateSetting empty.
		web.serve(promo, 200, "<p>No promoted games today</p>".getBytes("UTF-8"));
		// A new activity starts a new promo fetch; the sleep lets any write land before the check.
		Robolectric.buildActivity(PikachuActivity.class).setup();
		assertNotNull(web.await(promo));
		Thread.sleep(500);
		assertEquals("", settings.getString("rateSetting", ""));

		// The assertion expects the piece between the first and second ## to be cached, without
		// its <br />; the text before the first ## and the later piece are skipped.
		web.serve(promo, 200, "<p>@@@3/@__@a##7/@__@first@__@id=one<br />##7/@__@second@@@</p>".getBytes("UTF-8"));
		Robolectric.buildActivity(PikachuActivity.class).setup();
		// Polls for up to ten seconds, since the fetch writes the setting in the background.
		for (int i = 0; i < 200 && settings.getString("rateSetting", "").isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals("7/@__@first@__@id=one", settings.getString("rateSetting", ""));
	}
}
