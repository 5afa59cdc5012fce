// Stand-in for the Tencent XG push SDK's manager (com.tencent.android.tpush), which no registry
// serves. No push server can be had: registration, account and tags are kept here in static state
// and every operation answers its callback's onSuccess at once.
//
// A notification click is an intent extra: an activity whose intent carries the string extra
// EXTRA_CUSTOM_CONTENT (the notification's custom JSON content, e.g. {"loanId":"12"}) counts as
// opened from a notification, and onActivityStarted returns that content; otherwise it returns
// null.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class XGPushManager {

	/** The intent extra holding a clicked notification's custom content. */
	public static final String EXTRA_CUSTOM_CONTENT = "com.tencent.android.tpush.custom_content";

	private static boolean registered;
	private static String account;
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static synchronized void registerPush(Context context, XGIOperateCallback callback) {
		registered = true;
		callback.onSuccess(null, 0);
	}

	/** The account "*" unbinds any bound account, as in the SDK. */
	public static synchronized void registerPush(Context context, String account, XGIOperateCallback callback) {
		registered = true;
		XGPushManager.account = "*".equals(account) ? null : account;
		callback.onSuccess(XGPushManager.account, 0);
	}

	public static synchronized void unregisterPush(Context context, XGIOperateCallback callback) {
		registered = false;
		account = null;
		tags.clear();
		callback.onSuccess(null, 0);
	}

	public static synchronized void setTag(Context context, String tagName) {
		tags.add(tagName);
	}

	public static synchronized void deleteTag(Context context, String tagName) {
		tags.remove(tagName);
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String content = intent == null ? null : intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		return content == null ? null : new XGPushClickedResult(content);
	}

	public static void onActivityStoped(Activity activity) {
	}

	public static synchronized boolean isRegistered() {
		return registered;
	}

	/** The bound account, or null when none is bound. */
	public static synchronized String getAccount() {
		return account;
	}

	public static synchronized Set<String> getTags() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}
}
