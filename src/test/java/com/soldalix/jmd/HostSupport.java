package com.soldalix.jmd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalix.jmd.controllercenter.Controller;
import com.soldalix.jmd.net.UrlHelp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendStub;

/** The host's part for tests and the start: the backend stand-in, the controller's replies, the screens the app opens. */
public final class HostSupport {
	public static final String PASSWORD = "abc123";
	private static BackendStub server;

	private HostSupport() {
	}

	/** Starts the backend stand-in once per JVM and points UrlHelp's address fields at it. */
	public static BackendStub server() {
		if (server == null) {
			server = BackendStub.start();
		}
		UrlHelp.URL_BASE = server.baseUrl();
		UrlHelp.URL_BASE_IP = server.baseUrl();
		UrlHelp.URL_V1_GET_IP = server.baseUrl() + "/ip";
		return server;
	}

	/** A user of the stand-in, logged in on this device through the app's own login commands (2005, 2007). */
	public static BackendStub.User signedIn(String telephone) {
		BackendStub.User user = server().addUser(telephone, PASSWORD);
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("telephone", telephone);
		mapArg.put("password", PASSWORD);
		Controller.getInstance().sendMessageByParm(2, 2005, mapArg);
		Controller.getInstance().sendMessageByParm(2, 2007, null);
		settle();
		return user;
	}

	/** Runs the controller's pending requests and the main thread's replies until both are quiet. */
	public static void settle() {
		Looper inbox = Controller.getInstance().getInboxHandler().getLooper();
		Looper main = Looper.getMainLooper();
		for (int i = 0; i < 100; i++) {
			shadowOf(inbox).idle();
			shadowOf(main).idle();
			if (shadowOf(inbox).isIdle() && shadowOf(main).isIdle()) {
				return;
			}
		}
	}

	/** Creates and resumes the activity for an intent, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the next activity the app asked for; fails when there is none. */
	public static Activity follow() {
		Intent intent = nextStarted();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		return launch(intent);
	}

	/** The activity's name and the texts of its visible views. */
	public static String screen(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return activity.getClass().getSimpleName() + " " + texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
