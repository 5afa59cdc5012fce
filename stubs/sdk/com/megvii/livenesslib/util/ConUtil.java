// Stand-in for the Megvii Face++ liveness helper (com.megvii.livenesslib.util.ConUtil), which no
// registry serves.
package com.megvii.livenesslib.util;

import android.content.Context;

import java.util.UUID;

public class ConUtil {

	/** A fresh random id for the licence request. */
	public static String getUUIDString(Context context) {
		return UUID.randomUUID().toString();
	}
}
