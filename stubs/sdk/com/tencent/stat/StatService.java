// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat.StatService), which no registry
// serves. It has only the members the app calls; it sends nothing and keeps each call in EVENTS.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class StatService {

	/** One recorded call. */
	public static class Event {
		/** "onResume", "onPause" or "trackCustomKVEvent". */
		public final String type;
		/** The event id for trackCustomKVEvent; the context's class name for onResume/onPause. */
		public final String name;
		/** A copy of the event's properties; null for onResume/onPause. */
		public final Properties properties;

		Event(String type, String name, Properties properties) {
			this.type = type;
			this.name = name;
			this.properties = properties;
		}
	}

	/** Every call in order; a test reads and clears it. */
	public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

	public static void onResume(Context context) {
		EVENTS.add(new Event("onResume", context.getClass().getName(), null));
	}

	public static void onPause(Context context) {
		EVENTS.add(new Event("onPause", context.getClass().getName(), null));
	}

	public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
		Properties copy = new Properties();
		if (properties != null) {
			copy.putAll(properties);
		}
		EVENTS.add(new Event("trackCustomKVEvent", eventId, copy));
	}
}
