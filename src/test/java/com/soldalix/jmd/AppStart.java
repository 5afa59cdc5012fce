package com.soldalix.jmd;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the manifest's launcher in Robolectric, against the backend stand-in: mvn -q test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		HostSupport.server();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Follows each screen the app starts next, printing it, until one starts nothing. If
		// screens keep starting each other, this loop never ends.
		while (intent != null) {
			Activity screen = HostSupport.launch(intent);
			System.out.println(HostSupport.screen(screen));
			intent = HostSupport.nextStarted();
		}
	}
}
