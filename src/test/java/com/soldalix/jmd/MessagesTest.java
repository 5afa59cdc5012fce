package com.soldalix.jmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldalix.jmd.bean.InboxBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.bean.PromotionBean;
import com.soldalix.jmd.controllercenter.Controller;
import com.soldalix.jmd.ui.main.InboxDetailActivity;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.ui.main.NoticesActivity;
import com.soldalix.jmd.ui.main.NoticesDetailActivity;
import com.soldalix.jmd.ui.main.WebActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private static int count;
	private String tel;

	@Before
	public void setUp() {
		HostSupport.server();
		tel = String.format("1390900%04d", ++count);
	}

	/** Sends a command through the controller as a screen would and returns its reply's object. */
	private static Object send(int ctrl, final int cmd, Object... kv) {
		final Object[] reply = new Object[1];
		Controller.getInstance().addOutboxHandler("MessagesTest", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.arg1 == cmd) {
					reply[0] = msg.obj;
				}
			}
		});
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			mapArg.put((String) kv[i], kv[i + 1]);
		}
		Controller.getInstance().sendMessageByParm(ctrl, cmd, mapArg);
		HostSupport.settle();
		Controller.getInstance().removeOutboxHandler("MessagesTest");
		return reply[0];
	}

	/** Signs in a user whose inbox holds the stand-in's two messages for each loan applied for and cancelled. */
	private void withMessages(int loans) {
		BackendStub.User user = HostSupport.signedIn(tel);
		user.fullname = "张三";
		send(4, 4009, "fullname", user.fullname, "no", "6222020200112233445", "bank", "ICBC");
		for (int i = 0; i < loans; i++) {
			LoanBean loan = (LoanBean) send(4, 4002, "principal", "500", "days", "7", "bankCardId", user.defaultCardId);
			send(4, 4005, "loanId", loan.getLoanId());
		}
	}

	private static Activity notices() {
		Activity main = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.rlt_titleright).performClick();
		return HostSupport.follow();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.xlv_msg);
	}

	private static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row view of the list's item at position (0 = first item under the header). */
	private static View row(ListView lv, int position) {
		return lv.getChildAt(position + 1 - lv.getFirstVisiblePosition());
	}

	@Test
	public void noticesAndInboxTabsListAndPage() {
		withMessages(6);
		Activity activity = notices();
		assertTrue(activity instanceof NoticesActivity);
		ListView lv = list(activity);
		assertEquals(3, rows(lv));
		assertEquals("春节期间放款安排", ((TextView) row(lv, 0).findViewById(R.id.tv_title)).getText().toString());
		View more = activity.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.GONE, more.getVisibility());

		activity.findViewById(R.id.tv_inbox).performClick();
		HostSupport.settle();
		assertEquals(10, rows(lv));
		assertEquals("借款申请已取消", ((TextView) row(lv, 0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, more.getVisibility());
		((View) more.getParent()).performClick();
		HostSupport.settle();
		assertEquals(12, rows(lv));
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("借款申请已提交", ((InboxBean) lv.getItemAtPosition(12)).getTitle());

		activity.findViewById(R.id.tv_notices).performClick();
		HostSupport.settle();
		assertEquals(3, rows(lv));
	}

	@Test
	public void noticeDetailShowsItsContent() {
		BackendStub.User user = HostSupport.signedIn(tel);
		Activity activity = notices();
		row(list(activity), 1).performClick();
		Activity detail = HostSupport.follow();
		assertTrue(detail instanceof NoticesDetailActivity);
		assertEquals("还款方式新增支付宝", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("即日起，您可以在还款页面选择支付宝完成还款或续期。", ((TextView) detail.findViewById(R.id.tv_msg)).getText().toString());
		assertTrue(user.readNotices.contains("2"));
	}

	@Test
	public void inboxMessageIsReadAndMarkedFromTheListOrAPush() {
		withMessages(1);
		List<BackendStub.Message> messages = HostSupport.server().messages(tel);
		Activity activity = notices();
		activity.findViewById(R.id.tv_inbox).performClick();
		HostSupport.settle();
		row(list(activity), 0).performClick();
		Activity detail = HostSupport.follow();
		assertTrue(detail instanceof InboxDetailActivity);
		assertEquals(messages.get(0).content, ((TextView) detail.findViewById(R.id.tv_msg)).getText().toString());
		assertTrue(messages.get(0).read);

		Intent push = new Intent(RuntimeEnvironment.getApplication(), InboxDetailActivity.class)
				.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"inboxId\":\"" + messages.get(1).id + "\"}");
		detail = HostSupport.launch(push);
		assertEquals(messages.get(1).content, ((TextView) detail.findViewById(R.id.tv_msg)).getText().toString());
		assertTrue(messages.get(1).read);
	}

	@Test
	public void promotionTapOpensItsLink() {
		Activity main = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp_scrollshow);
		View page = null;
		for (int i = 0; i < vp.getChildCount(); i++) {
			if ("新用户借款".equals(((PromotionBean) vp.getChildAt(i).getTag()).getTitle())) {
				page = vp.getChildAt(i);
			}
		}
		page.performClick();
		Activity web = HostSupport.follow();
		assertTrue(web instanceof WebActivity);
		assertEquals("新用户借款", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(HostSupport.server().baseUrl() + "/about",
				shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
	}
}
