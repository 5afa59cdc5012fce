/*
 * Robolectric tests of the notices and inbox screens, the promotions on the home screen, and a
 * promotion-detail command. The inbox is filled by applying for loans and ending them through
 * controller commands, because the server adds messages for each such loan. Tests then open the
 * notices screen from the home title bar, switch tabs, page the list through its footer, and check
 * that opening a message or notice marks it read in the server record.
 */
package com.soldalix.jmd;

import static com.soldalix.jmd.HostSupport.click;
import static com.soldalix.jmd.HostSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.soldalix.jmd.bean.InboxBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.bean.PromotionBean;
import com.soldalix.jmd.ui.main.InboxDetailActivity;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.ui.main.NoticesActivity;
import com.soldalix.jmd.ui.main.NoticesDetailActivity;
import com.soldalix.jmd.ui.main.WebActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Raised in setUp so each test signs in with its own number, e.g. "13909000001" for the first.
	 */
	private static int count;
	private String tel;

	@Before
	public void setUp() {
		// Called only for its effect; its result is not kept.
		HostSupport.server();
		tel = String.format("1390900%04d", ++count);
	}

	@After
	public void tearDown() {
		HostSupport.closeScreens();
	}

	/** Signs in a user whose inbox holds the stand-in's two messages for each loan applied for and cancelled. */
	private void withMessages(int loans) {
		BackendStub.User user = HostSupport.signedIn(tel);
		user.fullname = "张三";
		// Adds a card so the user has the default card the loan commands below use.
		HostSupport.send(4, 4009, "fullname", user.fullname, "no", "6222020200112233445", "bank", "ICBC");
		for (int i = 0; i < loans; i++) {
			// Each loan of 500 over 7 days is applied for and then ended, adding two inbox
			// messages per loan.
			LoanBean loan = (LoanBean) HostSupport.send(4, 4002, "principal", "500", "days", "7", "bankCardId", user.defaultCardId).obj;
			HostSupport.send(4, 4005, "loanId", loan.getLoanId());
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
		// Counts the wrapped adapter's items, so the list's header and footer are left out.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row view of the list's item at position (0 = first item under the header). */
	private static View row(ListView lv, int position) {
		// Adds one for the header and subtracts the first visible position, so the right child is
		// found even after the list scrolls.
		return lv.getChildAt(position + 1 - lv.getFirstVisiblePosition());
	}

	@Test
	public void noticesAndInboxTabsListAndPage() {
		withMessages(6);
		Activity activity = notices();
		assertTrue(activity instanceof NoticesActivity);
		ListView lv = list(activity);
		// The notices tab lists its notices in one page, so the "more" footer stays hidden.
		assertEquals(3, rows(lv));
		assertEquals("春节期间放款安排", text(row(lv, 0), R.id.tv_title));
		View more = activity.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.GONE, more.getVisibility());

		click(activity, R.id.tv_inbox);
		// Six loans give 12 messages; the inbox shows the first 10, newest first, and shows the
		// footer.
		assertEquals(10, rows(lv));
		assertEquals("借款申请已取消", text(row(lv, 0), R.id.tv_title));
		assertEquals(View.VISIBLE, more.getVisibility());
		((View) more.getParent()).performClick();
		HostSupport.settle();
		assertEquals(12, rows(lv));
		assertEquals(View.GONE, more.getVisibility());
		// Position 12 counts the header at 0, so it is the twelfth and oldest message.
		assertEquals("借款申请已提交", ((InboxBean) lv.getItemAtPosition(12)).getTitle());

		click(activity, R.id.tv_notices);
		assertEquals(3, rows(lv));
	}

	@Test
	public void noticeDetailShowsItsContent() {
		BackendStub.User user = HostSupport.signedIn(tel);
		Activity activity = notices();
		row(list(activity), 1).performClick();
		Activity detail = HostSupport.follow();
		assertTrue(detail instanceof NoticesDetailActivity);
		assertEquals("还款方式新增支付宝", text(detail, R.id.tv_title));
		assertEquals("即日起，您可以在还款页面选择支付宝完成还款或续期。", text(detail, R.id.tv_msg));
		// Opening the second notice records its id "2" as read for this user.
		assertTrue(user.readNotices.contains("2"));
	}

	@Test
	public void inboxMessageIsReadAndMarkedFromTheListOrAPush() {
		withMessages(1);
		List<BackendStub.Message> messages = HostSupport.server().messages(tel);
		Activity activity = notices();
		click(activity, R.id.tv_inbox);
		row(list(activity), 0).performClick();
		Activity detail = HostSupport.follow();
		assertTrue(detail instanceof InboxDetailActivity);
		assertEquals(messages.get(0).content, text(detail, R.id.tv_msg));
		// Opening a message from the list marks it read on the server.
		assertTrue(messages.get(0).read);

		Intent push = new Intent(RuntimeEnvironment.getApplication(), InboxDetailActivity.class)
				.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"inboxId\":\"" + messages.get(1).id + "\"}");
		// A push opens the detail with a JSON payload holding the inbox id, and that message is
		// marked read too.
		detail = HostSupport.launch(push);
		assertEquals(messages.get(1).content, text(detail, R.id.tv_msg));
		assertTrue(messages.get(1).read);
	}

	@Test
	public void promotionTapOpensItsLink() {
		Activity main = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp_scrollshow);
		View page = null;
		for (int i = 0; i < vp.getChildCount(); i++) {
			// Each page carries its PromotionBean as its tag; the page is found by its title, and
			// page stays null if no title matches.
			if ("新用户借款".equals(((PromotionBean) vp.getChildAt(i).getTag()).getTitle())) {
				page = vp.getChildAt(i);
			}
		}
		page.performClick();
		Activity web = HostSupport.follow();
		assertTrue(web instanceof WebActivity);
		assertEquals("新用户借款", text(web, R.id.tv_title));
		assertEquals(HostSupport.server().baseUrl() + "/about",
				shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
	}

	@Test
	public void promotionDetailCarriesThePromotion() {
		// Command 1010 returns the promotion with the given id as a PromotionBean.
		assertEquals("常见问题", ((PromotionBean) HostSupport.send(1, 1010, "promotionId", "2").obj).getTitle());
	}
}
