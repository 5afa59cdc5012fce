// Stand-in for the Tencent XG push SDK's config (com.tencent.android.tpush), which no registry
// serves. There is no push server, so there is never a device token.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean enable) {
		// Nothing to log: the stand-in has no push service.
	}

	/** Always null: the stand-in has no push server to issue a token. */
	public static String getToken(Context context) {
		return null;
	}
}
