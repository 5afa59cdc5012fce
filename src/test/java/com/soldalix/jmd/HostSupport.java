package com.soldalix.jmd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldalix.jmd.controllercenter.Controller;
import com.soldalix.jmd.net.UrlHelp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendStub;

/** The host's part for tests and the start: the backend stand-in, the controller's replies, the screens the app opens. */
public final class HostSupport {
	public static final String PASSWORD = "abc123";
	/**
	 * One stub per JVM, shared by every test class.
	 */
	private static BackendStub server;
	/** Every screen launched; finished ones are destroyed as the system would, the rest by closeScreens(). */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	private HostSupport() {
	}

	/** Starts the backend stand-in once per JVM and points UrlHelp's address fields at it. */
	public static BackendStub server() {
		if (server == null) {
			server = BackendStub.start();
		}
		// Set on every call, so a test that changed these fields gets the stub's address back.
		UrlHelp.URL_BASE = server.baseUrl();
		UrlHelp.URL_BASE_IP = server.baseUrl();
		UrlHelp.URL_V1_GET_IP = server.baseUrl() + "/ip";
		return server;
	}

	/** A user of the stand-in, logged in on this device through the app's own login commands (2005, 2007). */
	public static BackendStub.User signedIn(String telephone) {
		BackendStub.User user = server().addUser(telephone, PASSWORD);
		send(2, 2005, "telephone", telephone, "password", PASSWORD);
		send(2, 2007);
		return user;
	}

	/** Sends a controller command as a screen does (the key/value pairs as its map, none as null); returns a copy of its reply, or null. */
	public static Message send(int controllerId, final int command, Object... keyValues) {
		// With no pairs the map stays null, as for commands a screen sends without arguments. An
		// odd count throws.
		HashMap<String, Object> mapArg = null;
		if (keyValues.length > 0) {
			mapArg = new HashMap<String, Object>();
			for (int i = 0; i < keyValues.length; i += 2) {
				mapArg.put((String) keyValues[i], keyValues[i + 1]);
			}
		}
		final Message[] reply = new Message[1];
		Controller.getInstance().addOutboxHandler("HostSupport", new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.arg1 == command) {
					// Copied because the original is recycled after handling. If several replies
					// carry this command, the last one is kept.
					reply[0] = Message.obtain(msg);
				}
				return true;
			}
		}));
		Controller.getInstance().sendMessageByParm(controllerId, command, mapArg);
		settle();
		// Removed only after settle, so the reply is caught, and later replies are not.
		Controller.getInstance().removeOutboxHandler("HostSupport");
		return reply[0];
	}

	/** Runs the controller's pending requests and the main thread's replies until both are quiet. */
	public static void settle() {
		Looper inbox = Controller.getInstance().getInboxHandler().getLooper();
		Looper main = Looper.getMainLooper();
		// Capped at 100 rounds so that two loopers feeding each other cannot hang a test. After
		// the cap it returns even if work remains.
		for (int i = 0; i < 100; i++) {
			shadowOf(inbox).idle();
			shadowOf(main).idle();
			if (shadowOf(inbox).isIdle() && shadowOf(main).isIdle()) {
				return;
			}
		}
	}

	/** Creates and resumes the activity for an intent, as the system would; fails when there is none. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		for (ActivityController<? extends Activity> c : screens) {
			// Finished screens are destroyed before the next launch, as the system does; otherwise
			// they would keep receiving replies.
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		try {
			// The intent must name its component. An implicit intent has none and fails here.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			screens.add(c);
			settle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Brings a launched screen back to the front, as when the user returns to it. */
	public static void resume(Activity activity) {
		for (ActivityController<? extends Activity> c : screens) {
			if (c.get() == activity) {
				// Pausing and then resuming runs onResume again, where a screen may reload its
				// data.
				c.pause().resume();
			}
		}
		settle();
	}

	/** Closes the screens still open, so none receives a later test's controller replies. */
	public static void closeScreens() {
		for (ActivityController<? extends Activity> c : screens) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		// Cleared so that the next test starts with no controllers from this one.
		screens.clear();
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		// Each call takes one intent off the queue, so the same start is never returned twice.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the next activity the app asked for; fails when there is none. */
	public static Activity follow() {
		return launch(nextStarted());
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text without settling, so any work it triggers runs at the next click or settle.
	 */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view and lets the app's work and replies run. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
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
