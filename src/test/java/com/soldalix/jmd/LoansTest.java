/*
 * Robolectric tests of the loan life cycle after application: the home panel for no loan, a
 * waiting loan and a paid-out or overdue loan, cancelling, the paged loan list and its detail,
 * push-opened details, renewal quotes, card repayment through MobileSecurePayer, and the contract
 * screen. Server state is prepared through controller commands sent with HostSupport and through
 * BackendStub calls that pay out a loan or move its due time. Each test signs in with its own
 * phone number, so loans and cards made in one test are not seen by another. The tests then launch
 * screens, follow the Intents they start and check texts, panel visibility and the server's loan
 * records.
 */
package com.soldalix.jmd;

import static com.soldalix.jmd.HostSupport.click;
import static com.soldalix.jmd.HostSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.paylib.yintong.utils.MobileSecurePayer;
import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.bean.TokenBean;
import com.soldalix.jmd.ui.loan.ContractActivity;
import com.soldalix.jmd.ui.loan.LoanActivity;
import com.soldalix.jmd.ui.loan.LoanDetailActivity;
import com.soldalix.jmd.ui.loan.RenewalActivity;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.ui.main.WebActivity;
import com.soldalix.jmd.util.TokenUtil;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class LoansTest {
	/**
	 * One day in milliseconds, used to move a loan's due time into the past.
	 */
	private static final long DAY = 86400000L;
	/**
	 * The BackendStub server shared with HostSupport; tests use it to pay out loans, set due times
	 * and read loan records.
	 */
	private BackendStub server;

	@Before
	public void setUp() {
		server = HostSupport.server();
	}

	@After
	public void tearDown() {
		HostSupport.closeScreens();
	}

	/** Sends one controller command as the screens do and returns its successful reply. */
	private static Object call(int ctrl, int cmd, Object... kv) {
		Message reply = HostSupport.send(ctrl, cmd, kv);
		// A non-zero arg2 fails the test, and the reply's payload is given as the failure message.
		assertEquals("" + reply.obj, 0, reply.arg2);
		return reply.obj;
	}

	/** Signs in, passes the identity check (3003) and adds a card (4009); returns the card id. */
	private static String cardOf(String tel) {
		HostSupport.signedIn(tel);
		// Identity command 3003 runs before command 2007 and before the card is added, in the same
		// order the other tests use.
		call(3, 3003, "fullname", "张三", "idCardNo", "11010119900307123X");
		call(2, 2007);
		return ((BankCardBean) call(4, 4009, "fullname", "张三", "no", "6222020000000000001", "bank", "ICBC")).getBankCardId();
	}

	/** Applies for 1000元 over 14 days (4002); the loan waits for review. */
	private static String newLoan(String cardId) {
		// The loan is made directly through the command, without any screen, and starts out
		// waiting for review.
		return ((LoanBean) call(4, 4002, "principal", "1000", "days", "14", "bankCardId", cardId)).getLoanId();
	}

	private String repayingLoan(String tel) {
		String loanId = newLoan(cardOf(tel));
		// Paying out the loan moves it into repayment, so the home screen shows its due date.
		server.disburse(loanId);
		return loanId;
	}

	private static MainActivity home() {
		return (MainActivity) HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	private static void assertPanel(Activity main, int panel) {
		// Exactly one of the three home panels may be VISIBLE; the others must be GONE, not just
		// INVISIBLE.
		for (int id : new int[] { R.id.v_login, R.id.v_loanwait, R.id.v_loandeadline }) {
			assertEquals(id == panel ? View.VISIBLE : View.GONE, main.findViewById(id).getVisibility());
		}
	}

	/** Clicks a view and follows the screen the app starts. */
	private static Activity open(Activity a, int id) {
		click(a, id);
		return HostSupport.follow();
	}

	@Test
	public void homeOffersBorrowingWithoutLoan() {
		HostSupport.signedIn("13900000801");
		MainActivity main = home();
		assertPanel(main, R.id.v_login);
		click(main, R.id.btn_login);
		assertEquals(LoanActivity.class.getName(), HostSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeWaitsForReviewAndTapShowsDisbursedLoan() {
		String loanId = newLoan(cardOf("13900000802"));
		MainActivity main = home();
		assertPanel(main, R.id.v_loanwait);

		server.disburse(loanId);
		click(main, R.id.imgv_wailt);
		// Tapping the waiting image reads the loan again; it is now paid out, so the deadline
		// panel replaces the waiting one.
		assertPanel(main, R.id.v_loandeadline);
		assertEquals("距离还款日", text(main, R.id.tv_hintcountdown));
		assertEquals("14天", text(main, R.id.tv_countdown));
		// The amount due on 1000 over 14 days is 1127.00, with no payment hint while the loan is
		// not overdue.
		assertEquals("1127.00元", text(main, R.id.tv_amount));
		assertEquals(View.GONE, main.findViewById(R.id.tv_payhint).getVisibility());
	}

	@Test
	public void homeShowsOverdueLoan() {
		String loanId = repayingLoan("13900000803");
		// The due time lies 2.5 days in the past, and the screen shows it as 3 overdue days, so a
		// partial day counts as a whole one.
		server.setDueTime(loanId, System.currentTimeMillis() - 2 * DAY - DAY / 2);
		MainActivity main = home();
		assertPanel(main, R.id.v_loandeadline);
		assertEquals("已逾期", text(main, R.id.tv_hintcountdown));
		assertEquals("3天", text(main, R.id.tv_countdown));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_payhint).getVisibility());
	}

	@Test
	public void cancelWaitingLoanAndPanelFollowsOnNextRead() {
		String loanId = newLoan(cardOf("13900000804"));
		MainActivity main = home();
		// Calls the fragment's cancel directly; the server then records the loan with status "4".
		main.miaodaiFragment.v1LoanCannel();
		HostSupport.settle();
		assertEquals("4", server.loan(loanId).status);

		click(main, R.id.imgv_wailt);
		// The panel changes only when the loan is read again, here by tapping the waiting image.
		assertPanel(main, R.id.v_login);
	}

	private static int rows(ListView lv) {
		// Counts only the loan rows, leaving out the pull-to-refresh header and the "查看更多" footer.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void loanListPagesAndOpensDetail() {
		String cardId = cardOf("13900000805");
		for (int i = 0; i < 10; i++) {
			// Ten loans are made and cancelled, then one more waits, giving 11 loans: a full first
			// page of 10 and one more on the next page.
			call(4, 4005, "loanId", newLoan(cardId));
		}
		String waiting = newLoan(cardId);
		Activity list = open(home(), R.id.v_userloan);
		ListView lv = (ListView) list.findViewById(R.id.xlv_loans);
		assertEquals(10, rows(lv));
		TextView more = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		assertEquals("查看更多", more.getText().toString());

		((View) more.getParent().getParent()).performClick(); // the list footer
		HostSupport.settle();
		// The second page adds the one remaining loan, and the footer then says there are no more.
		assertEquals(11, rows(lv));
		assertEquals("没有更多借款了", more.getText().toString());

		View first = lv.getChildAt(lv.getHeaderViewsCount());
		// The newest loan, the waiting one, comes first; the cancelled ones follow it.
		assertEquals("审核中", text(first, R.id.tv_status));
		assertEquals("已取消", text(lv.getChildAt(lv.getHeaderViewsCount() + 1), R.id.tv_status));
		first.performClick();
		Activity detail = HostSupport.follow();
		assertEquals("借款编号：" + server.loan(waiting).no, text(detail, R.id.tv_loanno));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_repay).getVisibility());
		// not paid out yet, so no due date ("0") and no overdue hint
		assertEquals(View.GONE, detail.findViewById(R.id.tv_overduefinehint).getVisibility());

		// Pulled down, the list reloads and the paid-out loan reads 待还款.
		server.disburse(waiting);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Builds a pull-down gesture: down at y 0, then move and up at y 1000.
			lv.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 1000, 0));
		}
		HostSupport.settle();
		// The refresh reloads only the first page of 10 loans, and the loan just paid out now
		// reads 待还款.
		assertEquals(10, rows(lv));
		assertEquals("待还款", text(lv.getChildAt(lv.getHeaderViewsCount()), R.id.tv_status));
	}

	@Test
	public void homeShowsOnlyBorrowingOnceTheSessionHasEnded() {
		newLoan(cardOf("13900000810"));
		MainActivity main = home();
		assertPanel(main, R.id.v_loanwait);
		TokenBean token = TokenUtil.getToken();
		// The refresh token's deadline is stored in seconds; setting it one second in the past
		// ends the session.
		token.setRtDeadline("" + (System.currentTimeMillis() / 1000 - 1));
		TokenUtil.saveToken(token);
		click(main, R.id.imgv_wailt);
		// With the session ended, reading the loan again shows only the borrowing panel, although
		// a loan is still waiting.
		assertPanel(main, R.id.v_login);
	}

	@Test
	public void pushOpensOverdueDetailWithHintAndAgreement() {
		String loanId = repayingLoan("13900000806");
		server.setDueTime(loanId, System.currentTimeMillis() - 2 * DAY - DAY / 2);
		// A push opens the detail with a JSON custom payload that carries the loan id.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), LoanDetailActivity.class)
				.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"loanId\":\"" + loanId + "\"}");
		Activity detail = HostSupport.launch(push);
		assertEquals("借款编号：" + server.loan(loanId).no, text(detail, R.id.tv_loanno));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_overduefinehint).getVisibility());
		assertEquals("滞纳金：30.00元", text(detail, R.id.tv_overduefine));
		// An overdue loan shows the late fee and its hint, but no repay button on this detail.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_repay).getVisibility());

		Activity web = open(detail, R.id.tv_contract);
		assertTrue(web instanceof WebActivity);
		String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
		assertTrue(url, url.contains("/loan/" + loanId + "/agreement?accessToken="));
	}

	@Test
	public void renewalQuoteMakesPayOrder() throws Exception {
		repayingLoan("13900000807");
		Activity renewal = open(home(), R.id.btn_renewal);
		// The quote for the default renewal term; picking the second term changes the new amount
		// to 1127.00.
		assertEquals("127.00元", text(renewal, R.id.tv_cost));
		assertEquals("1088.50元", text(renewal, R.id.tv_newamount));
		((GridView) renewal.findViewById(R.id.ugv_time)).getChildAt(1).performClick();
		HostSupport.settle();
		assertEquals("1127.00元", text(renewal, R.id.tv_newamount));

		Activity pay = open(renewal, R.id.btn_renewal);
		assertEquals("秒贷续期：127.00元", text(pay, R.id.tv_money));
		Activity web = open(pay, R.id.btn_next);
		assertEquals("微信支付", text(web, R.id.tv_title));
		String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
		// Fetches the payment page the web screen loaded, to check the amount shown there matches
		// the quote.
		InputStream in = new URL(url).openStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("金额：127.00 元"));
	}

	private static int image(Activity result) {
		// Returns the drawable resource the result image was made from, so success and failure can
		// be told apart by icon.
		return shadowOf(((ImageView) result.findViewById(R.id.imgv_payresult)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void cardRepaymentUnpaidFailsThenPaidSucceeds() {
		repayingLoan("13900000808");
		Activity detail = open(home(), R.id.btn_repay);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_repay).getVisibility());
		Activity pay = open(detail, R.id.btn_repay);
		assertEquals("秒贷还款：1127.00元", text(pay, R.id.tv_money));
		((ListView) pay.findViewById(R.id.ulv_paychannel)).getChildAt(2).performClick();
		HostSupport.settle();
		assertEquals("中国工商银行", text(pay, R.id.tv_bank));

		Activity result = open(pay, R.id.btn_next);
		assertEquals("对不起，您的支付失败", text(result, R.id.tv_payresult));
		assertEquals(R.drawable.img_payfail, image(result));
		// Closing a failed result only finishes that screen and starts nothing, so the payment
		// screen stays for a retry.
		click(result, R.id.btn_next);
		assertTrue(result.isFinishing());
		assertNull(HostSupport.nextStarted());

		MobileSecurePayer.answerNextPaid();
		result = open(pay, R.id.btn_next);
		// A paid answer finishes the payment screen, and closing the success result goes back to
		// the home screen.
		assertTrue(pay.isFinishing());
		assertEquals("您已还款成功，谢谢使用", text(result, R.id.tv_payresult));
		assertEquals(R.drawable.img_check_on, image(result));
		click(result, R.id.btn_next);
		assertEquals(MainActivity.class.getName(), HostSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void pendingCardRepaymentIsNeitherFailedNorOfferedAgain() {
		repayingLoan("13900000811");
		Activity pay = open(open(home(), R.id.btn_repay), R.id.btn_repay);
		((ListView) pay.findViewById(R.id.ulv_paychannel)).getChildAt(2).performClick();
		HostSupport.settle();
		MobileSecurePayer.answerNextPending();
		click(pay, R.id.btn_next);
		// A pending answer opens no result screen: the payment screen just closes with a
		// processing toast.
		assertNull(HostSupport.nextStarted());
		assertTrue(pay.isFinishing());
		assertEquals("支付单处理中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renewalConfirmWithoutAQuoteStaysPut() {
		Activity renewal = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), RenewalActivity.class));
		// Without a quote loaded, the confirm button starts nothing.
		click(renewal, R.id.btn_renewal);
		assertNull(HostSupport.nextStarted());
	}

	@Test
	public void contractScreenLoadsItsUrlOnlyForOwnLoan() {
		String loanId = newLoan(cardOf("13900000809"));
		String url = server.baseUrl() + "/loan/" + loanId + "/agreement";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractActivity.class)
				.putExtra("str_title", "借款合同").putExtra("str_url", url).putExtra("loanId", loanId);
		Activity contract = HostSupport.launch(intent);
		assertEquals("借款合同", text(contract, R.id.tv_title));
		assertEquals(url, shadowOf((WebView) contract.findViewById(R.id.wv_web)).getLastLoadedUrl());

		// The same Intent, now with another loan id, loads no page and only shows a toast, with
		// the loading dialog closed.
		contract = HostSupport.launch(intent.putExtra("loanId", "1"));
		assertNull(shadowOf((WebView) contract.findViewById(R.id.wv_web)).getLastLoadedUrl());
		assertEquals("借款不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
