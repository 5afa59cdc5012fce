/*
 * First sign-in step, where the user enters a phone number; the button is enabled once the field
 * is non-empty. Submitting asks the controller whether the number exists, and handleMessage routes
 * the reply. Unknown numbers go to the captcha screen for registration, known numbers flagged for
 * a password reset go to it in "TYPE_PERFECT" mode, and all others go to LoginActivity. Back, by
 * key or by title button, opens MainActivity and finishes this screen instead of just popping it.
 */
package com.soldalix.jmd.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseLoginActivity;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.util.StringUtil;

import java.util.HashMap;

/**
 * 功能 : 手机号码页
 */
public class PhoneActivity extends BaseLoginActivity implements View.OnClickListener {
	// 定义变量
	private static String ACTIVITY_TYPE;
	/**
	 * Kept in sync with the field by refreashButton, and handed to whichever screen handleMessage
	 * opens.
	 */
	private String str_phone;

	// 定义控件
	public View rlt_title;
	public View rlt_titleleft;
	public TextView tv_titleleft;
	public TextView tv_title;
	public View rlt_titleright;
	public TextView tv_titleright;
	private EditText edt_phone;
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);

		initCommon();
		initTitle();
		initContent();
	}

	/**
	 * Adds no ACTIVITY_TYPE extra, so a launch through this method leaves ACTIVITY_TYPE null and
	 * shows no re-login toast.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, PhoneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private void initCommon() {
		// Being static, the value is shared by all instances and is overwritten each time an
		// instance is created.
		ACTIVITY_TYPE = getIntent().getStringExtra("ACTIVITY_TYPE");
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
		// The literal comes first so a null ACTIVITY_TYPE yields false instead of throwing.
		if ("LOGIN_AGAIN".equals(ACTIVITY_TYPE)) {
			showToast("为了您的账号安全，请重新登录");
		}

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				refreashButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		refreashButton();
	}

	private void refreashButton() {
		// The format is not checked; any non-empty text, such as "abc", enables the button and is
		// sent to the server.
		str_phone = "" + edt_phone.getText();
		if (StringUtil.IsStringNull(str_phone)) {
			btn_next.setEnabled(false);
			btn_next.setTextColor(resources.getColor(R.color.gray));
			btn_next.setBackgroundColor(resources.getColor(R.color.gainsboro));
		} else {
			btn_next.setEnabled(true);
			btn_next.setTextColor(resources.getColor(R.color.white));
			btn_next.setBackgroundColor(resources.getColor(R.color.jiumiaodai_blue));
		}
	}

	/**
	 * 功能 : V1校验手机
	 */
	private void v1TelephoneCheck() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("telephone", str_phone);
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_TELEPHONE_CHECK, mapArg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the ACTION_DOWN of Back is taken over; returning true keeps the base handling from
		// also running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			MainActivity.startActivity(this, null);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
			case ControllerProtocol.C_USER_V1_TELEPHONE_CHECK:
				switch (msg.arg2) {
					case 0:
						HashMap<String, Object> mapResult = (HashMap<String, Object>) msg.obj;
						// A missing key becomes "null" and counts as not existing, so it leads to
						// registration. "existed" is compared ignoring case, but "resetPassword"
						// is compared exactly, so "TRUE" there leads to LoginActivity.
						String str_existed = mapResult.get("existed") + "";
						if("true".equalsIgnoreCase(str_existed)) {
							String str_resetPassword = mapResult.get("resetPassword") + "";
							if ("true".equals(str_resetPassword)) {
								CaptchaActivity.startActivity(this, str_phone, "TYPE_PERFECT");
							} else {
								LoginActivity.startActivity(this, str_phone);
							}
						} else {
							CaptchaActivity.startActivity(this, str_phone, "TYPE_REGISTER");
						}
						break;
					default:
						showToast(msg.obj + "");
						break;
				}
				// Hidden after both success and failure, since each path ends the request.
				hideProgressDialog();
				break;
			// A register reply hides the dialog and closes this screen.
			case ControllerProtocol.C_USER_V1_USER_REGISTER:
				hideProgressDialog();
				finish();
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlt_titleleft:
				MainActivity.startActivity(this, null);
				finish();
				break;
			case R.id.btn_next:
				v1TelephoneCheck();
				break;
			default:
				break;
		}
	}
}
