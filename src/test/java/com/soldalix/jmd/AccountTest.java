/*
 * Robolectric tests that drive the app's account screens from start to finish against a
 * BackendStub server, using HostSupport to launch activities, click, type and let requests settle.
 * Each test takes a fresh phone number and sets up the server as it needs. It then works the
 * screens and checks the server's user record, toasts, the next started intent and UserUtil's
 * login state. setUp clears stored login data and copies every controller reply into replies,
 * which reply() searches by command. tearDown removes that handler, lets sixty-one seconds pass
 * and closes every screen.
 */
package com.soldalix.jmd;

import static com.soldalix.jmd.HostSupport.click;
import static com.soldalix.jmd.HostSupport.text;
import static com.soldalix.jmd.HostSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.bean.TokenBean;
import com.soldalix.jmd.controllercenter.Controller;
import com.soldalix.jmd.dal.UserDAO;
import com.soldalix.jmd.ui.login.CaptchaActivity;
import com.soldalix.jmd.ui.login.ForgetPasswordActivity;
import com.soldalix.jmd.ui.login.LoginActivity;
import com.soldalix.jmd.ui.login.PhoneActivity;
import com.soldalix.jmd.ui.login.UserDataActivity;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.ui.main.WebActivity;
import com.soldalix.jmd.util.TokenUtil;
import com.soldalix.jmd.util.UserUtil;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

/** Account jobs: phone check, register, log in, reset or set password, log out, user data, token upkeep. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Shared by all tests in the run and never reset, so each newPhone() call gives a number the
	 * server has not seen.
	 */
	private static int seq;
	private BackendStub server;
	/**
	 * Copies of every controller reply since setUp or the last clear(), oldest first.
	 */
	private final List<Message> replies = new ArrayList<Message>();

	@Before
	public void setUp() {
		server = HostSupport.server();
		// The DAO and the controller outlive a test: start each one logged out, as a fresh process.
		UserDAO.getInstance().deleteToken();
		UserDAO.getInstance().deleteUser();
		TokenUtil.JEMP = false;
		// Registered under the key AccountTest, which tearDown uses to remove it; returning true
		// marks each message as handled.
		Controller.getInstance().addOutboxHandler("AccountTest", new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The Looper recycles a message after dispatch, so a copy is stored instead of the
				// message itself.
				replies.add(Message.obtain(msg));
				return true;
			}
		}));
	}

	@After
	public void tearDown() {
		Controller.getInstance().removeOutboxHandler("AccountTest");
		// Lets a running captcha countdown end, so the next test may send one.
		idle(61);
		HostSupport.closeScreens();
	}

	/**
	 * A fixed prefix plus the counter padded to four digits: the first call gives 15505050001, and
	 * past 9999 the number gains a digit.
	 */
	private static String newPhone() {
		return String.format("1550505%04d", ++seq);
	}

	/**
	 * Moves the main looper's clock forward by the given seconds, firing due delayed posts such as
	 * countdown ticks, then settles both loopers.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		HostSupport.settle();
	}

	/**
	 * Returns the last reply whose arg1 equals command, or null if none arrived; clearing replies
	 * first limits the search to later replies.
	 */
	private Message reply(int command) {
		Message found = null;
		for (Message m : replies) {
			if (m.arg1 == command) {
				found = m;
			}
		}
		return found;
	}

	/** A bank card in the user's name, sent as the add-card screen sends it: the user again (2014), then 4009. */
	private String addCard(BackendStub.User user, String no) {
		user.fullname = "张三";
		user.idCardNo = "110101199001011234";
		HostSupport.send(2, 2014);
		// Returns the id from the BankCardBean in the 4009 reply; if no reply came, reading obj
		// throws a NullPointerException.
		return ((BankCardBean) HostSupport.send(4, 4009, "fullname", user.fullname, "no", no, "bank", "ICBC").obj).getBankCardId();
	}

	/**
	 * Each call launches a fresh MainActivity, and the settle inside launch lets any request it
	 * sends on start complete first.
	 */
	private static Activity home() {
		return HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Home's borrow button, logged out, then the phone check. */
	private static Activity phoneChecked(String tel) {
		click(home(), R.id.btn_login);
		Activity phone = HostSupport.follow();
		assertTrue(phone instanceof PhoneActivity);
		type(phone, R.id.edt_phone, tel);
		click(phone, R.id.btn_next);
		return phone;
	}

	@Test
	public void newPhoneRegistersWithTheIssuedCaptcha() {
		String tel = newPhone();
		Activity phone = phoneChecked(tel);
		Activity captcha = HostSupport.follow();
		assertTrue(captcha instanceof CaptchaActivity);
		assertEquals("注册", text(captcha, R.id.tv_title));

		type(captcha, R.id.edt_captcha, server.captcha(tel));
		type(captcha, R.id.edt_password, HostSupport.PASSWORD);
		click(captcha, R.id.btn_next);

		BackendStub.User user = server.user(tel);
		assertEquals(HostSupport.PASSWORD, user.password);
		assertEquals(MainActivity.class.getName(), HostSupport.nextStarted().getComponent().getClassName());
		assertTrue(UserUtil.isLogin());
		// The push account is jmd followed by the server's user id, for example jmd42 for id 42.
		assertEquals("jmd" + user.userId, XGPushManager.getAccount());
		assertTrue(phone.isFinishing());
	}

	@Test
	public void wrongCaptchaIsRefused() {
		String tel = newPhone();
		phoneChecked(tel);
		Activity captcha = HostSupport.follow();
		String issued = server.captcha(tel);
		// Drops the first digit and appends 9, or 0 if the first digit was 9: 123456 becomes
		// 234569 and 999999 becomes 999990, so the entry keeps its length but never equals the
		// issued code.
		type(captcha, R.id.edt_captcha, issued.substring(1) + (issued.charAt(0) == '9' ? '0' : '9'));
		type(captcha, R.id.edt_password, HostSupport.PASSWORD);
		click(captcha, R.id.btn_next);

		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(server.user(tel));
		assertNull(HostSupport.nextStarted());
	}

	@Test
	public void captchaResendWaitsForTheCountdown() {
		String tel = newPhone();
		phoneChecked(tel);
		Activity captcha = HostSupport.follow();
		TextView again = (TextView) captcha.findViewById(R.id.tv_again);
		String first = server.captcha(tel);
		// Both values are accepted because the first tick may already have run by the time
		// settling ends.
		assertTrue(again.getText().toString().matches("重新获取(60|59)s"));

		click(captcha, R.id.tv_again);
		assertEquals("发送验证码过于频繁，请稍后重试", ShadowToast.getTextOfLatestToast());
		// The code is unchanged, which shows the refused resend issued no new one.
		assertEquals(first, server.captcha(tel));

		// After thirty seconds the label reads 30 or 29; after 61 in all it reads plain 重新获取, and
		// a tap then issues a new code.
		idle(30);
		assertTrue(again.getText().toString().matches("重新获取(30|29)s"));
		idle(31);
		assertEquals("重新获取", again.getText().toString());
		click(captcha, R.id.tv_again);
		assertNotEquals(first, server.captcha(tel));
	}

	@Test
	public void agreementGatesRegisteringAndOpensItsTerms() {
		phoneChecked(newPhone());
		Activity captcha = HostSupport.follow();
		// Any six digits will do, since this test only checks the button state and never submits.
		type(captcha, R.id.edt_captcha, "123456");
		type(captcha, R.id.edt_password, HostSupport.PASSWORD);
		View next = captcha.findViewById(R.id.btn_next);
		assertTrue(next.isEnabled());
		// Each tap on the agreement icon toggles whether the next button is enabled.
		click(captcha, R.id.imgv_agree);
		assertFalse(next.isEnabled());
		click(captcha, R.id.imgv_agree);
		assertTrue(next.isEnabled());

		click(captcha, R.id.tv_contract);
		Intent web = HostSupport.nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The terms open in WebActivity, which receives the page in the str_url extra.
		assertTrue(web.getStringExtra("str_url").endsWith("/register/agreement"));
	}

	@Test
	public void registeredPhoneLogsIn() {
		String tel = newPhone();
		// Because this user has a password, the phone check leads to LoginActivity and not to the
		// captcha screen.
		BackendStub.User user = server.addUser(tel, HostSupport.PASSWORD);
		phoneChecked(tel);
		Activity login = HostSupport.follow();
		assertTrue(login instanceof LoginActivity);

		type(login, R.id.edt_password, HostSupport.PASSWORD);
		click(login, R.id.btn_next);

		assertEquals(MainActivity.class.getName(), HostSupport.nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(UserUtil.isLogin());
		assertEquals("jmd" + user.userId, XGPushManager.getAccount());
	}

	@Test
	public void wrongOrTooShortPasswordDoesNotLogIn() {
		String tel = newPhone();
		server.addUser(tel, HostSupport.PASSWORD);
		phoneChecked(tel);
		Activity login = HostSupport.follow();

		// Six characters of the wrong value reach the server and bring back its refusal toast.
		type(login, R.id.edt_password, "abc999");
		click(login, R.id.btn_next);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

		// Cleared so that a null reply(2005), the login command, proves the short password was
		// never sent.
		replies.clear();
		// Five characters, one fewer than the six the toast asks for, are refused on the device.
		type(login, R.id.edt_password, "abc12");
		click(login, R.id.btn_next);
		assertEquals("请输入6-16位数字或英文或符号密码", ShadowToast.getTextOfLatestToast());
		assertNull(reply(2005));
		assertNull(HostSupport.nextStarted());
		assertFalse(UserUtil.isLogin());
	}

	@Test
	public void forgottenPasswordIsResetWithACaptcha() {
		String tel = newPhone();
		server.addUser(tel, HostSupport.PASSWORD);
		phoneChecked(tel);
		Activity login = HostSupport.follow();
		// The forgotten-password link reuses CaptchaActivity, with the title 修改密码.
		click(login, R.id.tv_forgetpassword);
		Activity captcha = HostSupport.follow();
		assertEquals("修改密码", text(captcha, R.id.tv_title));

		type(captcha, R.id.edt_captcha, server.captcha(tel));
		type(captcha, R.id.edt_password, "newpass1");
		click(captcha, R.id.btn_next);

		assertEquals("newpass1", server.user(tel).password);
		assertEquals(MainActivity.class.getName(), HostSupport.nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(UserUtil.isLogin());
	}

	@Test
	public void phoneWithoutPasswordSetsOne() {
		String tel = newPhone();
		// A user with a null password makes the phone check open CaptchaActivity as 设置密码, with a
		// 确认 button.
		server.addUser(tel, null);
		phoneChecked(tel);
		Activity captcha = HostSupport.follow();
		assertEquals("设置密码", text(captcha, R.id.tv_title));
		assertEquals("确认", text(captcha, R.id.btn_next));

		type(captcha, R.id.edt_captcha, server.captcha(tel));
		type(captcha, R.id.edt_password, HostSupport.PASSWORD);
		click(captcha, R.id.btn_next);

		assertEquals(HostSupport.PASSWORD, server.user(tel).password);
		assertTrue(UserUtil.isLogin());
	}

	@Test
	public void forgetPasswordScreenChecksThePhone() {
		// Opened directly with no phone number, so the next button starts disabled.
		Activity forget = HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
		assertFalse(forget.findViewById(R.id.btn_next).isEnabled());
		// A five-digit number is refused on the device as badly formed.
		type(forget, R.id.edt_phone, "12345");
		click(forget, R.id.btn_next);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

		String tel = newPhone();
		server.addUser(tel, HostSupport.PASSWORD);
		type(forget, R.id.edt_phone, tel);
		click(forget, R.id.btn_next);
		Intent captcha = HostSupport.nextStarted();
		assertEquals(CaptchaActivity.class.getName(), captcha.getComponent().getClassName());
		// A known number opens CaptchaActivity with TYPE_RESET; an unknown one, below, opens it
		// with TYPE_REGISTER.
		assertEquals("TYPE_RESET", captcha.getStringExtra("ACTIVITY_TYPE"));
		type(forget, R.id.edt_phone, newPhone());
		click(forget, R.id.btn_next);
		assertEquals("TYPE_REGISTER", HostSupport.nextStarted().getStringExtra("ACTIVITY_TYPE"));
	}

	@Test
	public void logOutFromTheUserTab() {
		// A signed-in user with a card, then a 4002 request for principal 500 over 7 days on that
		// card, so home shows v_loanwait.
		String cardId = addCard(HostSupport.signedIn(newPhone()), "6222021234567890011");
		HostSupport.send(4, 4002, "principal", "500", "days", "7", "bankCardId", cardId);
		Activity main = home();
		assertEquals(View.VISIBLE, main.findViewById(R.id.v_loanwait).getVisibility());
		click(main, R.id.llt_user);
		View exit = main.findViewById(R.id.llt_exit);
		assertEquals(View.VISIBLE, exit.getVisibility());

		// Logging out clears the login and the push account, hides the waiting view and shows
		// v_login again.
		click(main, R.id.llt_exit);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(UserUtil.isLogin());
		assertNull(XGPushManager.getAccount());
		assertEquals(View.INVISIBLE, exit.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.v_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.v_loanwait).getVisibility());
		// Coming home again after a deliberate log out asks for no new login.
		while (HostSupport.nextStarted() != null) {
		}
		// The empty loop above drains every queued intent, so the null check below sees only what
		// this home() launch starts.
		home();
		assertNull(HostSupport.nextStarted());
	}

	@Test
	public void userDataShowsMaskedNumbers() {
		String tel = newPhone();
		addCard(HostSupport.signedIn(tel), "6222021234567890128");

		Activity main = home();
		click(main, R.id.llt_user);
		click(main, R.id.v_userdata);
		Activity data = HostSupport.follow();
		assertTrue(data instanceof UserDataActivity);
		assertEquals(tel, text(data.findViewById(R.id.v_phone), R.id.tv_msg));
		// The 18-character ID shows its first and last four characters with ten stars between. The
		// 19-digit card shows 6222, eleven stars and 0128, grouped in fours from the left.
		assertEquals("1101**********1234", text(data.findViewById(R.id.v_id_number), R.id.tv_msg));
		assertEquals("张三", text(data.findViewById(R.id.v_fullname), R.id.tv_msg));
		assertEquals("中国工商银行", text(data.findViewById(R.id.v_bankname), R.id.tv_msg));
		assertEquals("6222 **** **** ***0 128", text(data.findViewById(R.id.v_banknumber), R.id.tv_msg));
	}

	@Test
	public void tokensNearTheirEndAreRenewedBeforeACall() {
		HostSupport.signedIn(newPhone());
		// Seconds since the epoch, the unit the token deadlines are stored in.
		long now = System.currentTimeMillis() / 1000;
		TokenBean token = TokenUtil.getToken();
		String access = token.getAccessToken();
		String refresh = token.getRefreshToken();
		// An access deadline one second in the past makes the next call renew the access token
		// first.
		token.setAtDeadline("" + (now - 1));
		TokenUtil.saveToken(token);

		home();
		// Reply 4013 with arg2 0 marks a successful renewal: the refresh token is kept, and the
		// new access deadline is more than 7000 s ahead.
		assertEquals(0, reply(4013).arg2);
		token = TokenUtil.getToken();
		assertNotEquals(access, token.getAccessToken());
		assertEquals(refresh, token.getRefreshToken());
		assertTrue(Long.parseLong(token.getAtDeadline()) > now + 7000);

		// With the refresh deadline an hour away, the next start also replaces the refresh token,
		// and its new deadline is more than 86400 s ahead.
		token.setRtDeadline("" + (now + 3600));
		TokenUtil.saveToken(token);
		replies.clear();
		home();
		assertEquals(0, reply(4013).arg2);
		assertNotEquals(refresh, TokenUtil.getToken().getRefreshToken());
		assertTrue(Long.parseLong(TokenUtil.getToken().getRtDeadline()) > now + 86400);
	}

	@Test
	public void expiredRefreshTokenAsksToLogInAgain() {
		HostSupport.signedIn(newPhone());
		home();
		TokenBean token = TokenUtil.getToken();
		// A refresh deadline that has already passed cannot be renewed: reply 4013 carries the
		// re-login text, the user is logged out and a LOGIN_AGAIN intent is queued.
		token.setRtDeadline("" + (System.currentTimeMillis() / 1000 - 1));
		TokenUtil.saveToken(token);

		replies.clear();
		home();
		assertEquals("为了您的账号安全，请重新登录", reply(4013).obj);
		assertFalse(UserUtil.isLogin());
		Intent again = HostSupport.nextStarted();
		assertEquals("LOGIN_AGAIN", again.getStringExtra("ACTIVITY_TYPE"));
		// Launching that intent opens PhoneActivity, which repeats the text as a toast.
		assertTrue(HostSupport.launch(again) instanceof PhoneActivity);
		assertEquals("为了您的账号安全，请重新登录", ShadowToast.getTextOfLatestToast());
		// A second failing call opens no second login screen.
		home();
		assertNull(HostSupport.nextStarted());
	}
}
