/*
 * Robolectric tests for adding, editing, deleting, choosing and scanning bank cards, run against a
 * BackendStub server through HostSupport. holder() signs in a new user with a name and ID number
 * and files any given cards through the controller. Each test then opens BankCardListActivity or
 * AddBankCardActivity, works the views, and checks toasts, finished screens and the card rows
 * shown. view() and row() find views by their visible text, and tearDown closes every screen.
 */
package com.soldalix.jmd;

import static com.soldalix.jmd.HostSupport.click;
import static com.soldalix.jmd.HostSupport.text;
import static com.soldalix.jmd.HostSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldalix.jmd.ui.auth.BankCardScanActivity;
import com.soldalix.jmd.ui.loan.AddBankCardActivity;
import com.soldalix.jmd.ui.loan.BankCardListActivity;
import com.soldalix.jmd.ui.loan.ManageBankCardsActivity;
import com.tencent.stat.StatService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
	/**
	 * Counter for unique phone numbers, shared by the whole run and never reset.
	 */
	private static int count;

	@Before
	public void setUp() {
		HostSupport.server();
	}

	@After
	public void tearDown() {
		HostSupport.closeScreens();
	}

	/** A signed-in user with a real name and ID number, holding the cards given as number, bank code, ... */
	private static BackendStub.User holder(String... cards) {
		// The first holder gets 13707000001.
		BackendStub.User user = HostSupport.signedIn(String.format("1370700%04d", ++count));
		user.fullname = "张三";
		user.idCardNo = "110101199001011234";
		HostSupport.send(2, 2014);
		// Arguments are read in pairs, card number then bank code, and each card is filed with
		// 4009; an odd count throws ArrayIndexOutOfBoundsException at the last pair.
		for (int i = 0; i < cards.length; i += 2) {
			HostSupport.send(4, 4009, "fullname", user.fullname, "no", cards[i], "bank", cards[i + 1]);
		}
		return user;
	}

	private static Activity bankList() {
		return HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), BankCardListActivity.class)
				.putExtra("ACTIVITY_TYPE", "BANK_ACTIVITY"));
	}

	private static Activity addCard() {
		return HostSupport.launch(new Intent(RuntimeEnvironment.getApplication(), AddBankCardActivity.class)
				.putExtra("ACTIVITY_TYPE", "ADD_CARD"));
	}

	/** The first visible TextView under root showing text, or null. */
	private static View view(View root, String text) {
		// A hidden view hides its whole subtree, so rows and popups that are not shown never
		// match.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only the exact full text matches, so 1111 alone would not find 6222 **** **** 1111.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = view(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of the activity's card list that shows text, or null. */
	private static View row(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.xlv_bankcards);
		// getChildCount counts only the rows currently laid out, so a card scrolled off screen is
		// not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (view(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String md5(String s) throws Exception {
		// Lowercase hex padded to 32 digits, because BigInteger drops leading zeros.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	@Test
	public void addCardPickingTheBankFromTheList() throws Exception {
		holder();
		Activity list = bankList();
		list.findViewById(R.id.v_addbankcard).performClick();
		Activity add = HostSupport.follow();
		assertEquals("张三", text(add, R.id.tv_fullname));

		type(add, R.id.edt_banknumber, "6225880000003333");
		click(add, R.id.imgv_banks);
		// The bank picker is a PopupWindow, and Robolectric records the latest one shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		view(popup.getContentView(), "招商银行").performClick();
		assertFalse(popup.isShowing());
		assertEquals("招商银行", text(add, R.id.edt_bankname));

		// Cleared so that the card's event is the first entry in the list.
		StatService.EVENTS.clear();
		click(add, R.id.btn_confirms);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		StatService.Event event = StatService.EVENTS.get(0);
		assertEquals("bankCardValidation", event.name);
		// The reported cardnum is the MD5 of the number followed by its last five digits, here
		// 6225880000003333 plus 03333.
		assertEquals(md5("6225880000003333" + "03333"), event.properties.getProperty("cardnum"));

		// As the user's only card it is marked default, and the list hides all but its first and
		// last four digits.
		View card = row(bankList(), "6225 **** **** 3333");
		assertNotNull(view(card, "招商银行"));
		assertEquals(View.VISIBLE, card.findViewById(R.id.tv_defoult).getVisibility());
		ImageView icon = (ImageView) card.findViewById(R.id.imgv_bank);
		// The bank icon is checked by a single pixel at (24, 24) of its bitmap.
		assertEquals(0xfff08c00, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24));
	}

	@Test
	public void addCardWithTheBankFoundFromTheNumber() {
		holder("6217000000002222", "CCB");
		Activity list = bankList();
		view(list.findViewById(R.id.xlv_bankcards), "添加银行卡").performClick();
		Activity add = HostSupport.follow();

		EditText number = (EditText) add.findViewById(R.id.edt_banknumber);
		// Moving focus from the number to the bank name field makes the screen look up the bank,
		// and settle lets that reply fill the name; the spaced number is accepted.
		number.requestFocus();
		number.setText("6222 0202 0000 1111");
		add.findViewById(R.id.edt_bankname).requestFocus();
		HostSupport.settle();
		assertEquals("中国工商银行", text(add, R.id.edt_bankname));

		click(add, R.id.btn_confirms);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(row(bankList(), "6222 **** **** 1111"));
	}

	@Test
	public void bankNameMustBeOneOfTheBanks() {
		BackendStub.User user = holder();
		Activity add = addCard();
		type(add, R.id.edt_banknumber, "6222020200001111");
		click(add, R.id.btn_confirms);
		// An empty bank name is refused first, then a name that is not a known bank; neither
		// attempt adds a card.
		assertEquals("请您填写开户行", ShadowToast.getTextOfLatestToast());

		type(add, R.id.edt_bankname, "火星银行");
		click(add, R.id.btn_confirms);
		assertEquals("未找到开户行", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// defaultCardId stays null, which shows the server received no card.
		assertNull(user.defaultCardId);

		EditText number = (EditText) add.findViewById(R.id.edt_banknumber);
		number.requestFocus();
		// An unrecognised number only warns and leaves the typed bank name in place.
		number.setText("9999000011112222");
		add.findViewById(R.id.edt_bankname).requestFocus();
		HostSupport.settle();
		assertEquals("无法识别该卡号的开户行", ShadowToast.getTextOfLatestToast());
		assertEquals("火星银行", text(add, R.id.edt_bankname));
	}

	@Test
	public void modifyCardReturnsToTheBankList() {
		holder("6222020200001111", "ICBC");
		// The title's right-hand action opens ManageBankCardsActivity, whose rows have 修改 and 删除
		// actions.
		bankList().findViewById(R.id.rlt_titleright).performClick();
		Activity manage = HostSupport.follow();
		assertTrue(manage instanceof ManageBankCardsActivity);
		view(row(manage, "6222 **** **** 1111"), "修改").performClick();
		Activity modify = HostSupport.follow();
		assertEquals("6222020200001111", text(modify, R.id.edt_banknumber));
		assertEquals("中国工商银行", text(modify, R.id.edt_bankname));

		type(modify, R.id.edt_banknumber, "6217000000005555");
		type(modify, R.id.edt_bankname, "中国建设银行");
		click(modify, R.id.btn_confirms);
		// Saving an edit finishes the edit screen and opens a new card list with a 确定 button, in
		// which the edited card replaces the old one.
		assertTrue(modify.isFinishing());
		Activity list = HostSupport.follow();
		assertTrue(list instanceof BankCardListActivity);
		assertEquals("确定", text(list, R.id.btn_yes));
		assertNotNull(view(row(list, "6217 **** **** 5555"), "中国建设银行"));
		assertNull(row(list, "6222 **** **** 1111"));
	}

	@Test
	public void deleteCardLeavesTheOthers() {
		holder("6222020200001111", "ICBC", "6217000000002222", "CCB");
		bankList().findViewById(R.id.rlt_titleright).performClick();
		Activity manage = HostSupport.follow();
		// 修改, then back without saving: the manage screen reloads its cards.
		view(row(manage, "6217 **** **** 2222"), "修改").performClick();
		HostSupport.follow().finish();
		HostSupport.resume(manage);
		// performClick on the row's 删除 does not settle by itself, so settle follows before the
		// rows are checked.
		view(row(manage, "6217 **** **** 2222"), "删除").performClick();
		HostSupport.settle();
		assertNull(row(manage, "6217 **** **** 2222"));
		assertNotNull(row(manage, "6222 **** **** 1111"));
		// A freshly loaded list confirms the server no longer holds the card.
		assertNull(row(bankList(), "6217 **** **** 2222"));
	}

	@Test
	public void rowTapMakesThatCardTheDefault() {
		holder("6222020200001111", "ICBC", "6217000000002222", "CCB");
		Activity list = bankList();
		// The first card filed is the default.
		assertEquals(View.VISIBLE, row(list, "6222 **** **** 1111").findViewById(R.id.tv_defoult).getVisibility());
		row(list, "6217 **** **** 2222").performClick();
		HostSupport.settle();
		assertEquals(View.VISIBLE, row(list, "6217 **** **** 2222").findViewById(R.id.tv_defoult).getVisibility());
		// The former default's mark turns INVISIBLE, keeping its space, and a new list shows that
		// the choice was stored.
		assertEquals(View.INVISIBLE, row(list, "6222 **** **** 1111").findViewById(R.id.tv_defoult).getVisibility());
		assertEquals(View.VISIBLE, row(bankList(), "6217 **** **** 2222").findViewById(R.id.tv_defoult).getVisibility());
	}

	@Test
	public void scanEndsAtTheRefusedLicence() {
		holder();
		Activity add = addCard();
		// The scan button only records a request for a result, so the test launches the scanner
		// itself.
		add.findViewById(R.id.btn_addbankcard).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(BankCardScanActivity.class.getName(), scan.intent.getComponent().getClassName());
		Activity scanner = HostSupport.launch(scan.intent);
		// Without a licence the scanner shows a toast, finishes at once and returns
		// RESULT_CANCELED.
		assertEquals("银行卡识别授权失败，缺少授权许可", ShadowToast.getTextOfLatestToast());
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

		// Passing that cancellation back leaves the number empty and the hint visible.
		shadowOf(add).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", text(add, R.id.edt_banknumber));
		assertEquals(View.VISIBLE, add.findViewById(R.id.llt_hintbankcard).getVisibility());
	}
}
