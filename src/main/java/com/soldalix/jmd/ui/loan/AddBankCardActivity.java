/*
 * Screen for adding a new bank card or editing a saved one, chosen by the ACTIVITY_TYPE intent
 * extra. On creation it asks the controller for the user's full name and the list of banks.
 * Replies arrive later in handleMessage, keyed by msg.arg1, where arg2 == 0 means success. The
 * card number is typed or comes back from a scan activity, and either way a lookup request fills
 * in the bank name. On confirm, initArg checks the fields, maps the bank name to a bank code
 * through the loaded list, then sends an add or a modify request.
 */
package com.soldalix.jmd.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.XlvBanksAdapter;
import com.soldalix.jmd.adapter.XlvBanksAdapter.CheckBankListener;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.dal.UserDAO;
import com.soldalix.jmd.ui.auth.BankCardScanActivity;
import com.soldalix.jmd.util.ImageUtil;
import com.soldalix.jmd.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description:添加银行卡
 */
@SuppressWarnings("unchecked")
public class AddBankCardActivity extends BaseActivity implements
		OnClickListener, CheckBankListener {

	public View rlt_title;
	public View rlt_titleleft;
	public TextView tv_titleleft;
	public TextView tv_title;
	public View rlt_titleright;
	public TextView tv_titleright;

	private View v_bankcard;
	private TextView tv_fullname;
	private Button btn_addbankcard;
	private View llt_hintbankcard;
	private ImageView imgv_bankcard;
	private EditText edt_banknumber;
	private EditText edt_bankname;
	private Button btn_confirms;

	private ArrayList<BankCardBean> list_banks;
	private ImageView imgv_banks;
	private PopupWindow wd_banks;
	private XlvBanksAdapter xlvBanksAdapter;

	private String filePath, bankNum, bankname, confidence;
	private String str_fullname, str_banknumber, str_bankname;
	/**
	 * Bank code that initArg resolves from the bank name; it starts empty and is reset before each
	 * lookup, so an unmatched name leaves it empty and is caught.
	 */
	private String str_bank = "";
	/**
	 * Card being edited, read from the intent; it is null when the caller passed no card, as in
	 * add mode.
	 */
	private BankCardBean modifyCardBean;

	/**
	 * Static, so it is shared by all instances and overwritten each time initCommon runs; initArg
	 * acts only on "ADD_CARD" or "MODIFY_CARD", and any other value makes confirm do nothing after
	 * validation.
	 */
	private static String ACTIVITY_TYPE;
	/**
	 * Request code for the scan screen; onActivityResult reads the extras only when the code
	 * matches and the result is RESULT_OK.
	 */
	private static final int INTO_RESULT_PAGE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard);

		initCommon();
		initTitle();
		initContent();

		// Both requests show the progress dialog, and each matching case in handleMessage hides it
		// again.
		v1GetUser();
		v1Banks();

		// The saved card is shown straight from the intent extra, without waiting for either
		// network reply.
		if ("MODIFY_CARD".equals(ACTIVITY_TYPE) && modifyCardBean != null) {
			showModifyCardData();
		}
	}

	/**
	 * @description 读取启动类型和待修改的银行卡
	 */
	private void initCommon() {
		ACTIVITY_TYPE = getIntent().getStringExtra("ACTIVITY_TYPE");
		modifyCardBean = (BankCardBean) getIntent().getSerializableExtra(
				"bankCardBean");
	}

	/**
	 * Launch helper; bankCardBean may be null when adding. FLAG_ACTIVITY_CLEAR_TOP reuses an
	 * existing instance in the task by clearing the activities above it.
	 */
	public static void startActivity(Context context, String ACTIVITY_TYPE,
			BankCardBean bankCardBean) {
		Intent intent = new Intent(context, AddBankCardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ACTIVITY_TYPE", ACTIVITY_TYPE);
		intent.putExtra("bankCardBean", bankCardBean);
		context.startActivity(intent);
	}

	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}

	private void initContent() {
		v_bankcard = findViewById(R.id.v_bankcard);
		v_bankcard.setVisibility(View.VISIBLE);
		tv_fullname = (TextView) v_bankcard.findViewById(R.id.tv_fullname);
		btn_addbankcard = (Button) v_bankcard
				.findViewById(R.id.btn_addbankcard);
		btn_addbankcard.setOnClickListener(this);
		llt_hintbankcard = v_bankcard.findViewById(R.id.llt_hintbankcard);
		imgv_bankcard = (ImageView) v_bankcard.findViewById(R.id.imgv_bankcard);
		edt_banknumber = (EditText) v_bankcard
				.findViewById(R.id.edt_banknumber);
		// When focus leaves a non-empty number field, the bank lookup runs, so the bank name fills
		// in without a scan.
		edt_banknumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					str_banknumber = edt_banknumber.getText() + "";
					if (!StringUtil.IsStringNull(str_banknumber)) {
						v1BankCardInfo();
					}
				}
			}
		});
		edt_bankname = (EditText) v_bankcard.findViewById(R.id.edt_bankname);
		btn_confirms = (Button) findViewById(R.id.btn_confirms);
		btn_confirms.setOnClickListener(this);
		list_banks = new ArrayList<BankCardBean>();
		imgv_banks = (ImageView) findViewById(R.id.imgv_banks);
		imgv_banks.setOnClickListener(this);
		xlvBanksAdapter = new XlvBanksAdapter(this);
		xlvBanksAdapter.setDatas(list_banks);
		xlvBanksAdapter.setCheckBankListener(this);
	}

	/**
	 * @description 获取个人会员信息
	 */
	private void v1GetUser() {
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_USER_ADDBANK, null);
	}

	private void showCardDetail() {
		edt_banknumber.setText(bankNum);
		edt_bankname.setText(bankname);

		if (StringUtil.IsStringNull(filePath)) {
			imgv_bankcard.setVisibility(View.INVISIBLE);
			llt_hintbankcard.setVisibility(View.VISIBLE);
		} else {
			imgv_bankcard.setVisibility(View.VISIBLE);
			llt_hintbankcard.setVisibility(View.INVISIBLE);
			ImageUtil.displayImage("file://" + filePath, imgv_bankcard);
		}
	}

	/**
	 * @description 只对修改银行卡起作用
	 */
	private void showModifyCardData() {
		edt_banknumber.setText(modifyCardBean.getNo());
		edt_bankname.setText(modifyCardBean.getBankName());

		if (StringUtil.IsStringNull(modifyCardBean.getUrl())) {
			imgv_bankcard.setVisibility(View.INVISIBLE);
			llt_hintbankcard.setVisibility(View.VISIBLE);
		} else {
			imgv_bankcard.setVisibility(View.VISIBLE);
			llt_hintbankcard.setVisibility(View.INVISIBLE);
			// The saved card's image is loaded from its URL as given, unlike the local scan path.
			ImageUtil.displayImage(modifyCardBean.getUrl(), imgv_bankcard);
		}
	}

	private void v1Banks() {
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_BANKS, null);
	}

	/**
	 * @description 添加银行卡
	 */
	private void v1PostBankCard() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("fullname", str_fullname);
		mapArg.put("no", str_banknumber);
		mapArg.put("bank", str_bank);
		// The image file is attached only when a scan gave a path.
		if (!StringUtil.IsStringNull(filePath)) {
			File file = new File(filePath);
			mapArg.put("file", file);
		}
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_POST_BANK_CARD, mapArg);
	}

	/**
	 * @description 修改银行卡
	 */
	private void v1BankCardModify() {
		// Builds a partial update: bankCardId is always sent, and the number and bank code are
		// sent only when they differ from the saved card. If neither differs, isModify stays false
		// and no request is sent; the screen goes straight to the card list even when a new scan
		// file was added to the map.
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		boolean isModify = false;
		mapArg.put("bankCardId", modifyCardBean.getBankCardId());
		if (!str_banknumber.equals(modifyCardBean.getNo())) {
			mapArg.put("no", str_banknumber);
			isModify = true;
		}

		if (!str_bank.equals(modifyCardBean.getBank())) {
			mapArg.put("bank", str_bank);
			isModify = true;
		}

		if (!StringUtil.IsStringNull(filePath)) {
			File file = new File(filePath);
			mapArg.put("file", file);
		}

		if (isModify) {
			showProgressDialog("");
			controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_BANK_CARD_MODIFY, mapArg);
		} else {
			jumpActivity();
		}

	}

	/**
	 * @description 智能识卡，并返回银行 参数：string 银行卡号
	 */
	private void v1BankCardInfo() {
		// Strips spaces before the lookup, so "6222 0200" is sent as "62220200".
		str_banknumber = str_banknumber.replaceAll(" ", "");
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("no", str_banknumber);
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_BANK_CARD_INFO, mapArg);
	}

	/**
	 * Reads the three fields and strips their spaces, then checks name, number and bank name in
	 * that order; only the first failure is shown as a toast.
	 */
	private void initArg() {
		str_fullname = tv_fullname.getText() + "";
		str_banknumber = edt_banknumber.getText() + "";
		str_bankname = edt_bankname.getText() + "";
		str_fullname = str_fullname.replaceAll(" ", "");
		str_banknumber = str_banknumber.replaceAll(" ", "");
		str_bankname = str_bankname.replaceAll(" ", "");

		if (StringUtil.IsStringNull(str_fullname)) {
			showToast("持卡人姓名错误");
		} else if (StringUtil.IsStringNull(str_banknumber)) {
			showToast("请您填写银行卡号");
		} else if (StringUtil.IsStringNull(str_bankname)) {
			showToast("请您填写开户行");
		} else {
			str_bank = "";
			// Exact match of the space-stripped name against the loaded bank names. While the bank
			// list reply has not arrived the list is empty, so confirm then fails with the
			// not-found toast.
			for (BankCardBean bankCardBean : list_banks) {
				if (bankCardBean.getBankName().equals(str_bankname)) {
					str_bank = bankCardBean.getBank();
					break;
				}
			}

			if (StringUtil.IsStringNull(str_bank)) {
				showToast("未找到开户行");
				return;
			}

			if ("ADD_CARD".equals(ACTIVITY_TYPE)) {
				v1PostBankCard();
			} else if ("MODIFY_CARD".equals(ACTIVITY_TYPE)) {
				v1BankCardModify();
			}

		}
	}

	/**
	 * Opens the card list and closes this screen, so back navigation skips the form.
	 */
	private void jumpActivity() {
		BankCardListActivity.startActivity(this, null, "BANK_ACTIVITY");
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == INTO_RESULT_PAGE && resultCode == RESULT_OK) {
			// A scan overwrites the typed number, shows the image and runs the bank lookup.
			filePath = data.getStringExtra("filePath");
			bankNum = data.getStringExtra("bankNum");
			str_banknumber = bankNum;
			confidence = data.getStringExtra("confidence");

			showCardDetail();
			v1BankCardInfo();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dispatches on msg.arg1. On failure msg.obj is shown as the message text.
		switch (msg.arg1) {
		case ControllerProtocol.C_USER_V1_USER_ADDBANK:
			if (msg.arg2 == 0) {
				// The name is read from the local user store after success, not from msg.obj.
				tv_fullname.setText(UserDAO.getInstance().selectUser()
						.getFullname());
			} else {
				showToast(msg.obj + "");
			}
			hideProgressDialog();
			break;
		case ControllerProtocol.C_LOAN_V1_BANK_CARD_INFO:
			if (msg.arg2 == 0) {
				// The bank name is filled only when the reply has a "bankName" key; otherwise the
				// field keeps its text.
				HashMap<String, Object> mapResult = (HashMap<String, Object>) msg.obj;
				if (mapResult.containsKey("bankName")) {
					edt_bankname.setText(mapResult.get("bankName") + "");
				}
			} else {
				showToast(msg.obj + "");
			}
			hideProgressDialog();
			break;
		case ControllerProtocol.C_LOAN_V1_POST_BANK_CARD:
			// After a successful add the screen just closes, while a successful modify opens the
			// card list.
			hideProgressDialog();
			if (msg.arg2 == 0) {
				showToast("添加成功");
				finish();
			} else {
				showToast(msg.obj + "");
			}
			break;
		case ControllerProtocol.C_LOAN_V1_BANKS:
			if (msg.arg2 == 0) {
				ArrayList<BankCardBean> bankCardBeans = (ArrayList<BankCardBean>) msg.obj;
				// Clears and refills the same list object that initContent gave the adapter, then
				// notifies the adapter to refresh the popup.
				list_banks.clear();
				list_banks.addAll(bankCardBeans);
				xlvBanksAdapter.notifyDataSetChanged();
			} else {
				showToast(msg.obj + "");
			}
			hideProgressDialog();
			break;
		case ControllerProtocol.C_LOAN_V1_BANK_CARD_MODIFY:
			if (msg.arg2 == 0) {
				jumpActivity();
			} else {
				showToast(msg.obj + "");
			}
			hideProgressDialog();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intentBankCardScan;
		switch (v.getId()) {
		case R.id.rlt_titleleft:
			finish();
			break;
		case R.id.btn_addbankcard:
			intentBankCardScan = new Intent(this, BankCardScanActivity.class);
			intentBankCardScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intentBankCardScan, INTO_RESULT_PAGE);
			break;
		case R.id.imgv_banks:
			// The popup is kept in wd_banks so checkBankResult can dismiss it.
			wd_banks = viewUtil.showPopupWindow(imgv_banks, xlvBanksAdapter);
			break;
		case R.id.btn_confirms:
			initArg();
			break;
		default:
			break;
		}
	}

	@Override
	public void checkBankResult(int chosePosition, Object choseData) {
		BankCardBean bankCardBean = (BankCardBean) choseData;
		bankname = bankCardBean.getBankName();
		edt_bankname.setText(bankname);
		// wd_banks is set only after the popup was opened from imgv_banks, which is the only path
		// to this callback in this class.
		wd_banks.dismiss();
	}
}
