/*
 * Drives the app under Robolectric from its launcher entry through the splash, the guide and main.
 * It also checks the guide's dots, the shorter route once first_login is set, and that the
 * application starts when external storage is absent. The screens each test opens are closed after
 * it.
 */
package com.soldalix.jmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.soldalix.jmd.application.ProjectApplication;
import com.soldalix.jmd.ui.main.GuidActivity;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.ui.main.SplashActivity;
import com.soldalix.jmd.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		HostSupport.server();
	}

	@After
	public void tearDown() {
		HostSupport.closeScreens();
	}

	/**
	 * Resolves the intent the package manager holds for the launcher, so the start goes through
	 * the manifest's launcher entry rather than a named activity.
	 */
	private Activity startLauncher() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return HostSupport.launch(intent);
	}

	@Test
	public void firstRunGoesThroughGuideToMain() {
		assertTrue(startLauncher() instanceof SplashActivity);
		Activity guid = HostSupport.follow();
		assertTrue(guid instanceof GuidActivity);

		ViewPager vp = (ViewPager) guid.findViewById(R.id.viewpager);
		vp.setCurrentItem(2);
		// The pager keeps more than one page as a child, and each child is searched for
		// tv_getinto. The loop keeps the last visible match, which the next line expects to be the
		// start button.
		View go = null;
		for (int i = 0; i < vp.getChildCount(); i++) {
			View v = vp.getChildAt(i).findViewById(R.id.tv_getinto);
			if (v.getVisibility() == View.VISIBLE) {
				go = v;
			}
		}
		assertEquals("开始体验", ((android.widget.TextView) go).getText().toString());
		go.performClick();
		// Runs the main looper 500 ms ahead so that work the click posted, delayed or not, is done
		// before the next screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertTrue(HostSupport.follow() instanceof SplashActivity);
		assertTrue(HostSupport.follow() instanceof MainActivity);
	}

	@Test
	public void laterStartGoesStraightToMain() {
		AppUtil.setFirsted(RuntimeEnvironment.getApplication(), "first_login");
		startLauncher();
		Activity main = HostSupport.follow();
		assertTrue(main instanceof MainActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.v_login).getVisibility());
	}

	@Test
	public void guideDotsAndPagesFollowEachOther() {
		Activity guid = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), GuidActivity.class));
		ViewPager vp = (ViewPager) guid.findViewById(R.id.viewpager);
		LinearLayout ll = (LinearLayout) guid.findViewById(R.id.ll);

		// A tap on dot 1 turns to page 1, where the current page's dot is disabled and dot 0 is
		// enabled again; turning the pager to page 2 moves the disabled dot the same way.
		ll.getChildAt(1).performClick();
		assertEquals(1, vp.getCurrentItem());
		assertFalse(ll.getChildAt(1).isEnabled());
		assertTrue(ll.getChildAt(0).isEnabled());

		vp.setCurrentItem(2);
		assertFalse(ll.getChildAt(2).isEnabled());
		assertTrue(ll.getChildAt(1).isEnabled());
	}

	@Test
	public void startsWhenExternalStorageIsUnavailable() {
		// As on a device without external storage, where getExternalFilesDir answers null.
		ProjectApplication app = new ProjectApplication() {
			{
				attachBaseContext(RuntimeEnvironment.getApplication());
			}

			@Override
			public File getExternalFilesDir(String type) {
				return null;
			}
		};
		try {
			app.onCreate();
		} finally {
			// onCreate of this throwaway instance may reassign the static mContext; resetting it
			// to the Robolectric application keeps later tests on that one.
			ProjectApplication.mContext = RuntimeEnvironment.getApplication();
		}
	}
}
