/*
 * Checks the update dialog shown on a start, the feedback screen and the user tab, each after a
 * later start with first_login already set. setVersion on the backend decides whether the splash
 * stops at a forcible update dialog or moves on to main with an optional one, and tearDown puts
 * the default pair back. updateDialog finds the dialog among those Robolectric recorded as shown.
 * Each test uses its own phone number from a counter.
 */
package com.soldalix.jmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.soldalix.jmd.application.ProjectApplication;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.ui.main.ServiceActivity;
import com.soldalix.jmd.ui.main.SplashActivity;
import com.soldalix.jmd.ui.main.WebActivity;
import com.soldalix.jmd.util.AppUtil;
import com.soldalix.jmd.views.CustomDialog;
import com.soldalix.jmd.views.LLpayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	/**
	 * Static, so it counts across tests: the first setUp gives 13909010001 and the next
	 * 13909010002. Past 9999 the %04d field widens and the number gets a twelfth digit.
	 */
	private static int count;
	private String tel;

	@Before
	public void setUp() {
		HostSupport.server();
		tel = String.format("1390901%04d", ++count);
		AppUtil.setFirsted(RuntimeEnvironment.getApplication(), "first_login");
	}

	@After
	public void tearDown() {
		// forcibleVersionStopsAtTheDialog sets 2.0.0, 2.0.0, while the other tests run with the
		// pair 1.0.1, 1.0.0, whose 1.0.1 names the downloaded apk.
		HostSupport.server().setVersion("1.0.1", "1.0.0");
		HostSupport.closeScreens();
	}

	/** Starts the app from its launcher entry, as a later (not the first) start. */
	private static Activity start() {
		return HostSupport.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** The update dialog last shown, or null. */
	private static Dialog updateDialog() {
		Dialog found = null;
		// Dialogs come in the order shown and the last match wins, so after a second start the
		// fresh dialog is returned, not the first one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.btn_update) != null) {
				found = dialog;
			}
		}
		return found;
	}

	private static String text(Dialog dialog, int id) {
		// A missing id gives a NullPointerException, and a view that is not a TextView gives a
		// ClassCastException.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void forcibleVersionStopsAtTheDialog() {
		HostSupport.server().setVersion("2.0.0", "2.0.0");
		Activity splash = start();
		assertTrue(splash instanceof SplashActivity);
		// With a forcible version the splash starts no further screen.
		assertNull(HostSupport.nextStarted());
		Dialog dialog = updateDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1. 优化借款申请流程\n2. 修复已知问题", text(dialog, R.id.tv_updatemsg));

		dialog.findViewById(R.id.btn_negative).performClick();
		// Refusing a forcible update closes the splash and still opens nothing.
		assertTrue(splash.isFinishing());
		assertNull(HostSupport.nextStarted());
	}

	@Test
	public void optionalVersionShowsTheDialogOverMain() {
		start();
		Activity main = HostSupport.follow();
		assertTrue(main instanceof MainActivity);
		Dialog dialog = updateDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1. 优化借款申请流程\n2. 修复已知问题", text(dialog, R.id.tv_updatemsg));

		dialog.findViewById(R.id.btn_negative).performClick();
		assertFalse(dialog.isShowing());
		// Refusing an optional update only closes the dialog.
		assertFalse(main.isFinishing());
	}

	@Test
	public void updateDownloadsWhereItInstallsFrom() throws Exception {
		start();
		HostSupport.follow();
		Button update = (Button) updateDialog().findViewById(R.id.btn_update);
		update.performClick();
		assertEquals("正在更新，请稍后...", update.getText().toString());
		assertFalse(update.isEnabled());
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		File apk = new File(ProjectApplication.APK_PATH, "jmd-1.0.1.apk");
		// The click stores the download id under apk in the downloadapk preferences. The -1
		// default matches no request, so the next check fails if the id was not stored.
		long id = RuntimeEnvironment.getApplication().getSharedPreferences("downloadapk", 0).getLong("apk", -1);
		assertEquals(apk.getPath(), shadowOf(shadowOf(dm).getRequest(id)).getDestination().getPath());

		// The download has finished: the next update installs it.
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		start();
		HostSupport.follow();
		updateDialog().findViewById(R.id.btn_update).performClick();
		Intent install = HostSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk).getPath(), install.getData().getPath());
	}

	@Test
	public void feedbackIsSentAndStored() {
		BackendStub.User user = HostSupport.signedIn(tel);
		Activity main = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Switches to the user tab, where v_service opens the feedback screen.
		main.findViewById(R.id.llt_user).performClick();
		main.findViewById(R.id.v_service).performClick();
		Activity service = HostSupport.follow();
		assertTrue(service instanceof ServiceActivity);
		HostSupport.type(service, R.id.etv_msg, "希望增加30天的借款期限");
		HostSupport.type(service, R.id.etv_telephone, tel);
		HostSupport.click(service, R.id.btn_next);

		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(service.isFinishing());
		List<BackendStub.Feedback> feedbacks = HostSupport.server().feedbacks();
		BackendStub.Feedback feedback = feedbacks.get(feedbacks.size() - 1);
		assertEquals("希望增加30天的借款期限", feedback.content);
		assertEquals(tel, feedback.telephone);
		// Feedback sent while signed in carries the signed-in user's id.
		assertEquals(user.userId, feedback.userId);
	}

	@Test
	public void feedbackWithoutLoginIsStoredAndEmptyFeedbackIsRefused() {
		HostSupport.send(2, 2010);
		Activity service = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), ServiceActivity.class));
		// An empty message is refused with a toast, and the screen stays open.
		HostSupport.click(service, R.id.btn_next);
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(service.isFinishing());

		HostSupport.type(service, R.id.etv_msg, "怎么修改绑定的手机号？");
		HostSupport.type(service, R.id.etv_telephone, tel);
		HostSupport.click(service, R.id.btn_next);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		List<BackendStub.Feedback> feedbacks = HostSupport.server().feedbacks();
		BackendStub.Feedback feedback = feedbacks.get(feedbacks.size() - 1);
		assertEquals(tel, feedback.telephone);
		// Without a sign-in the feedback is still stored, with no user id.
		assertNull(feedback.userId);
	}

	@Test
	public void userTabShowsTheVersionAndOpensFaqAndAbout() {
		Activity main = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.llt_user).performClick();
		assertEquals("版本号：1.0.0", HostSupport.text(main, R.id.tv_version));

		main.findViewById(R.id.v_problem).performClick();
		Activity web = HostSupport.follow();
		assertTrue(web instanceof WebActivity);
		assertEquals("常见问题", HostSupport.text(web, R.id.tv_title));
		// Both pages load from the backend's base URL, /faq here and /about below.
		assertEquals(HostSupport.server().baseUrl() + "/faq", shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());

		main.findViewById(R.id.v_aboultus).performClick();
		web = HostSupport.follow();
		assertEquals("关于我们", HostSupport.text(web, R.id.tv_title));
		assertEquals(HostSupport.server().baseUrl() + "/about", shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
	}

	@Test
	public void dialogsShowAContentViewInPlaceOfTheMessage() {
		Activity main = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		TextView custom = new TextView(main), llpay = new TextView(main);
		new CustomDialog.Builder(main).setTitle("提示").setContentView(custom).create();
		new LLpayDialog.Builder(main).setTitle("提示").setContentView(llpay).create();
		// create() alone builds the layout; a non-null parent shows that each builder placed the
		// content view in its dialog.
		assertNotNull(custom.getParent());
		assertNotNull(llpay.getParent());
	}
}
