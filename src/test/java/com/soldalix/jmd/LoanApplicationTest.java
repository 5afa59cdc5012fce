/*
 * Robolectric tests that drive the loan application from the amount and term screen, through the
 * identity, phone and wait steps, to the card list where "签约" signs the card through
 * MobileSecurePayer. Each test gets a freshly signed-in user from HostSupport. It prepares that
 * user's server record by setting fields on the BackendStub.User or by sending controller commands
 * the way a screen would. It then launches screens, clicks views and checks the started Intents,
 * view texts, toasts and the server record. Steps are chosen by the user's idCardTime, faceTime
 * and telephoneTime, so a test marks a step passed by setting its time.
 */
package com.soldalix.jmd;

import static com.soldalix.jmd.HostSupport.text;
import static com.soldalix.jmd.HostSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldalix.jmd.adapter.UgvMoneyTimeAdapter;
import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.ui.auth.AuthCardActivity;
import com.soldalix.jmd.ui.auth.AuthPhoneActivity;
import com.soldalix.jmd.ui.auth.AuthWaitActivity;
import com.soldalix.jmd.ui.auth.IDCardScanActivity;
import com.soldalix.jmd.ui.auth.LivenessActivity;
import com.soldalix.jmd.ui.loan.BankCardListActivity;
import com.soldalix.jmd.ui.loan.LoanActivity;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.util.TokenUtil;
import com.paylib.yintong.utils.MobileSecurePayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class LoanApplicationTest {
	/**
	 * Shared by every test in the class and raised in setUp, so each test signs in with a
	 * different number; the first test gets "17706000001".
	 */
	private static int seq;
	/**
	 * The server-side record of the signed-in user; tests write its fields directly to mark steps
	 * passed and read them to check what a screen sent.
	 */
	private BackendStub.User user;

	@Before
	public void setUp() {
		user = HostSupport.signedIn(String.format("1770600%04d", ++seq));
	}

	@After
	public void tearDown() {
		// Closes every screen a test opened, so the next test does not start with leftover
		// activities or started Intents.
		HostSupport.closeScreens();
	}

	private Activity loanScreen() throws Exception {
		return HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), LoanActivity.class));
	}

	/**
	 * Returns the Intent the click started; tests compare it with null where a click must start
	 * nothing.
	 */
	private static Intent click(Activity activity, int id) {
		HostSupport.click(activity, id);
		return HostSupport.nextStarted();
	}

	/** Sends a controller command as a screen does and returns its reply's payload. */
	private static Object command(int ctrl, int cmd, Object... kv) {
		// Returns only the reply's obj; unlike LoansTest.call, it does not check the reply's arg2.
		return HostSupport.send(ctrl, cmd, kv).obj;
	}

	/** The user passes the identity and phone steps at the stand-in and adds cards through the app's own command (4009). */
	private void authenticatedWithCards(String... cardNos) {
		// The user fields must be set before command 2007 and before the cards are added, because
		// the card command is sent with user.fullname.
		user.fullname = "张三";
		user.idCardNo = "110101199001011234";
		user.idCardTime = user.faceTime = user.telephoneTime = System.currentTimeMillis();
		command(2, 2007);
		for (String no : cardNos) {
			// Each card command must answer with a card carrying the requested number, or the
			// setup fails at once.
			assertEquals(no, ((BankCardBean) command(4, 4009, "fullname", user.fullname, "no", no, "bank", "ICBC")).getNo());
		}
	}

	/** The card list the loan screen's "下一步" opens. */
	private Activity cardsScreen() throws Exception {
		// Only opens the card list if all three step times are set, as authenticatedWithCards
		// does; otherwise "下一步" opens an earlier step and the "签约" check fails.
		Activity cards = HostSupport.launch(click(loanScreen(), R.id.btn_next));
		assertEquals("签约", text(cards, R.id.btn_yes));
		return cards;
	}

	private LoanBean lastLoan() {
		// Reads command 4013's payload as the user's most recent application; tests use it for its
		// status, card number and id.
		return (LoanBean) command(4, 4013);
	}

	@Test
	public void feeFollowsTheChosenAmountAndTerm() throws Exception {
		Activity main = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.btn_login).performClick();
		Activity loan = HostSupport.follow();
		assertTrue(loan instanceof LoanActivity);
		// With nothing chosen, the screen already shows the fee for its preselected amount and
		// term.
		assertEquals("快速信审费：25.00元", text(loan, R.id.tv_auditfee));

		ViewGroup money = (ViewGroup) loan.findViewById(R.id.ugv_money);
		ViewGroup time = (ViewGroup) loan.findViewById(R.id.ugv_time);
		money.getChildAt(1).performClick();
		time.getChildAt(1).performClick();
		// Runs the UI work the clicks posted, so the texts below show the new choice.
		HostSupport.settle();
		assertEquals("1000元", ((TextView) money.getChildAt(1)).getText().toString());
		assertEquals("快速信审费：50.00元", text(loan, R.id.tv_auditfee));
		assertEquals("账号管理费：70.00元", text(loan, R.id.tv_administrationcost));
		assertEquals("利息：7.00元", text(loan, R.id.tv_interest));
		// The total is the amount plus the three fees: 1000 + 50 + 70 + 7 = 1127.
		assertEquals("1127.00元", text(loan, R.id.tv_amount));
	}

	@Test
	public void agreementLinkOpensTheLoanTerms() throws Exception {
		String url = click(loanScreen(), R.id.tv_contract).getStringExtra("str_url");
		// The loan id sits between "/loan/" and "/agreement", so only the prefix and the
		// token-bearing suffix are checked.
		assertTrue(url, url.startsWith(HostSupport.server().baseUrl() + "/loan/")
				&& url.endsWith("/agreement?accessToken=" + TokenUtil.getToken().getAccessToken()));
	}

	@Test
	public void nextGoesToTheFirstStepNotYetPassed() throws Exception {
		Activity loan = loanScreen();
		View next = loan.findViewById(R.id.btn_next);
		// The agreement box starts ticked; the first tap unticks it and disables "下一步", and the
		// second tap enables it again.
		loan.findViewById(R.id.imgv_agree).performClick();
		assertFalse(next.isEnabled());
		loan.findViewById(R.id.imgv_agree).performClick();
		assertTrue(next.isEnabled());

		// Every step time is still zero, so the first step not yet passed is the identity screen.
		assertEquals(AuthCardActivity.class.getName(), click(loan, R.id.btn_next).getComponent().getClassName());
		user.idCardTime = user.faceTime = System.currentTimeMillis();
		assertEquals(AuthPhoneActivity.class.getName(), click(loan, R.id.btn_next).getComponent().getClassName());
		user.telephoneTime = System.currentTimeMillis();
		// With all three times set, "下一步" skips the steps and opens the card list in loan mode,
		// carrying the default 500 principal.
		Intent cards = click(loan, R.id.btn_next);
		assertEquals(BankCardListActivity.class.getName(), cards.getComponent().getClassName());
		assertEquals("LOAN_ACTICITY", cards.getStringExtra("ACTIVITY_TYPE"));
		assertEquals("500", ((LoanBean) cards.getSerializableExtra("loanBean")).getPrincipal());
	}

	@Test
	public void identityCheckNeedsTheNameAndMovesToThePhoneStep() throws Exception {
		Activity card = HostSupport.launch(click(loanScreen(), R.id.btn_next));
		type(card, R.id.edt_id_number, "110101199001011234");
		// Without a name, the check starts no screen and only shows a toast.
		assertNull(click(card, R.id.btn_next));
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());

		type(card, R.id.edt_fullname, "张三");
		Intent phone = click(card, R.id.btn_next);
		assertEquals(AuthPhoneActivity.class.getName(), phone.getComponent().getClassName());
		// The default term of 7 days is passed on to the phone step in the LoanBean.
		assertEquals("7", ((LoanBean) phone.getSerializableExtra("loanBean")).getDays());
		assertTrue(card.isFinishing());
		assertEquals("张三", user.fullname);
		// The server sets faceTime when the identity check succeeds, so the phone step is next.
		assertTrue(user.faceTime > 0);
	}

	@Test
	public void scanScreensEndAtTheRefusedLicence() throws Exception {
		AuthCardActivity card = (AuthCardActivity) HostSupport.launch(click(loanScreen(), R.id.btn_next));
		// Each row holds the view to tap, the screen it should open, the toast that screen shows,
		// and the status image that must stay hidden.
		Object[][] scans = { { R.id.rlt_id_card, IDCardScanActivity.class, "身份证识别授权失败，缺少授权许可", R.id.imgv_id_card },
				{ R.id.rlt_face, LivenessActivity.class, "人脸识别授权失败，缺少授权许可", R.id.imgv_face } };
		for (Object[] s : scans) {
			Intent intent = click(card, (Integer) s[0]);
			assertEquals(((Class<?>) s[1]).getName(), intent.getComponent().getClassName());
			Activity scan = HostSupport.launch(intent);
			// The scan screen finishes as soon as it starts, because its licence is refused.
			assertTrue(scan.isFinishing());
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
			// Hands the scan screen's result code and Intent back to the identity screen, as the
			// system would once a started screen finishes.
			shadowOf(card).receiveResult(intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
			HostSupport.settle();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
			assertEquals(View.INVISIBLE, card.findViewById((Integer) s[3]).getVisibility());
		}
		assertFalse(card.isFinishing());
		// A refused scan uploads no image and leaves faceTime at zero, so the identity step stays
		// unpassed.
		assertTrue(user.images.isEmpty());
		assertEquals(0, user.faceTime);
	}

	@Test
	public void phoneStepEndGoesThroughTheWaitToTheCards() throws Exception {
		// Identity and face are passed but the phone is not, so "下一步" opens the phone step.
		user.idCardTime = user.faceTime = System.currentTimeMillis();
		Activity phone = HostSupport.launch(click(loanScreen(), R.id.btn_next));
		WebView web = (WebView) phone.findViewById(R.id.wv_authphone);
		String token = TokenUtil.getToken().getAccessToken();
		assertEquals(HostSupport.server().baseUrl() + "/authentication/phone/step/1?accessToken=" + token,
				shadowOf(web).getLastLoadedUrl());

		// The page's form, posted as the page would post it.
		String page = post(HostSupport.server().baseUrl() + "/authentication/phone/step/2",
				"accessToken=" + token + "&servicePassword=123456");
		// Step 2's reply holds the app's custom-scheme link, and the server records the phone step
		// as passed.
		assertTrue(page.contains("jiumiaodai://telephone_auth_done"));
		assertTrue(user.telephoneTime > 0);
		// Feeds the custom-scheme link to the page's WebViewClient, as the page's redirect would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jiumiaodai://telephone_auth_done");
		Activity wait = HostSupport.follow();
		assertTrue(wait instanceof AuthWaitActivity);
		assertTrue(phone.isFinishing());

		// After 1.5 s the countdown reads 1 second left and nothing has started yet; 2 s later
		// (3.5 s in all) the card list has opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("您的申请已提交审核！1秒", text(wait, R.id.tv_hintmsg));
		assertNull(HostSupport.nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent cards = HostSupport.nextStarted();
		assertEquals(BankCardListActivity.class.getName(), cards.getComponent().getClassName());
		assertEquals("LOAN_ACTICITY", cards.getStringExtra("ACTIVITY_TYPE"));
		assertEquals("500", ((LoanBean) cards.getSerializableExtra("loanBean")).getPrincipal());
	}

	@Test
	public void waitLeftBeforeItsEndOpensNoCards() {
		Activity wait = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), AuthWaitActivity.class));
		HostSupport.click(wait, R.id.rlt_titleleft);
		// A finished screen is only destroyed here, so its countdown must stop on destroy and
		// never open the cards after the 4 s wait.
		HostSupport.closeScreens(); // as the system destroys a finished screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(HostSupport.nextStarted());
	}

	/** "签约" on the card list ends on the home screen, whose panel shows the waiting loan. */
	private void signAndSeeTheLoanWaiting() throws Exception {
		Activity cards = cardsScreen();
		HostSupport.click(cards, R.id.btn_yes);
		assertTrue(cards.isFinishing());
		Activity main = HostSupport.follow();
		assertTrue(main instanceof MainActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.v_loanwait).getVisibility());
		// After signing, the newest application reads status "3", the same one the home panel
		// shows as waiting.
		assertEquals("3", lastLoan().getStatus());
	}

	@Test
	public void submissionSignsTheCardAndASignedCardGoesStraightToThePlan() throws Exception {
		authenticatedWithCards("6222020000000001");
		// Only the next payment answers paid; later ones do not.
		MobileSecurePayer.answerNextPaid();
		signAndSeeTheLoanWaiting();
		HostSupport.closeScreens();

		// The card is signed now ("2"): the next loan goes to the plan without the payer, which would answer unpaid.
		command(4, 4005, "loanId", lastLoan().getLoanId());
		signAndSeeTheLoanWaiting();
	}

	@Test
	public void unpaidSigningStopsBeforeThePlanAndMayBeTriedAgain() throws Exception {
		authenticatedWithCards("6222020000000001", "6227000000000002");
		Activity cards = cardsScreen();
		ListView list = (ListView) cards.findViewById(R.id.xlv_bankcards);
		// Child 0 is the list's header, so child 2 is the second card; tapping it moves the
		// default mark from row 1 to row 2.
		list.getChildAt(2).performClick();
		HostSupport.settle();
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.tv_defoult).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.tv_defoult).getVisibility());

		HostSupport.click(cards, R.id.btn_yes);
		// An unpaid answer keeps the card screen open, starts nothing and leaves the application
		// at status "2" on the chosen card.
		assertEquals("签约失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(cards.isFinishing());
		assertNull(HostSupport.nextStarted());
		LoanBean loan = lastLoan();
		assertEquals("2", loan.getStatus());
		assertEquals("6227000000000002", loan.getBankCardNo());

		// Tapped again, the waiting application is signed.
		MobileSecurePayer.answerNextPaid();
		HostSupport.click(cards, R.id.btn_yes);
		assertTrue(cards.isFinishing());
		// The retry signs the same waiting application rather than making a new one, and moves it
		// to status "3".
		assertEquals(loan.getLoanId(), lastLoan().getLoanId());
		assertEquals("3", lastLoan().getStatus());
	}

	/**
	 * Posts a form body and returns the whole reply as one string.
	 */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The "\A" delimiter makes next() return the entire stream as one token; an empty body
		// makes next() throw NoSuchElementException.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void chosenCardStaysChosenWhenMoreCardsLoad() throws Exception {
		String[] nos = new String[21];
		for (int i = 0; i < nos.length; i++) {
			// Builds 21 distinct card numbers, from ...00 to ...20, which are more than the list's
			// first page shows.
			nos[i] = String.format("62220200000000%02d", i);
		}
		authenticatedWithCards(nos);
		Activity cards = cardsScreen();
		ListView list = (ListView) cards.findViewById(R.id.xlv_bankcards);
		list.getChildAt(2).performClick();
		HostSupport.settle();
		((View) cards.findViewById(R.id.xlistview_footer_hint_textview).getParent().getParent()).performClick(); // the list footer
		HostSupport.settle();
		// 21 cards plus the list's header and footer make 23 entries.
		assertEquals(23, list.getCount());
		HostSupport.click(cards, R.id.btn_yes);
		// The signed application must use the card at position 2, chosen before the second page
		// loaded.
		assertEquals(((BankCardBean) list.getItemAtPosition(2)).getNo(), lastLoan().getBankCardNo());
	}

	@Test
	public void amountRowsShowNewEntries() throws Exception {
		Activity loan = loanScreen();
		GridView money = (GridView) loan.findViewById(R.id.ugv_money);
		ArrayList<Object> amounts = new ArrayList<Object>();
		amounts.add("300元");
		amounts.add("800元");
		UgvMoneyTimeAdapter adapter = (UgvMoneyTimeAdapter) money.getAdapter();
		// Replaces the grid's entries and notifies the adapter; settle then lets the grid rebuild
		// its children from the new list.
		adapter.setDataList(amounts);
		adapter.notifyDataSetChanged();
		HostSupport.settle();
		assertEquals("800元", ((TextView) money.getChildAt(1)).getText().toString());
	}
}
