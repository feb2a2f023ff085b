package com.galravo.jewelsblast;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PikachuActivityTest {
	protected ActivityController<PikachuActivity> controller;
	protected PikachuActivity activity;

	@Before
	public void launch() {
		GdxNativesLoader.disableNativesLoading = true;
		controller = Robolectric.buildActivity(PikachuActivity.class).setup();
		activity = controller.get();
	}

	protected static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void startShowsGameWithBannerAtBottomAndSignsInWhileStarted() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
		assertTrue(layout.getChildAt(0) instanceof GLSurfaceView);
		View banner = layout.getChildAt(1);
		assertTrue(banner instanceof AdView);
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(PikachuApp.Platform.Android, PikachuApp.platform);
		assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
		assertEquals("signed in", lastLog("GameHelper"));

		controller.pause().stop();
		assertEquals("signed out", lastLog("GameHelper"));
		controller.destroy();
	}
}
