/*
 * Collects a phone number and enables the next button only while the field is non-empty. On tap it
 * asks the controller whether the number is already registered. A known number opens
 * CaptchaActivity in TYPE_RESET mode, and an unknown one opens it in TYPE_REGISTER mode.
 */
package com.soldalix.jmd.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseLoginActivity;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.util.StringUtil;

import java.util.HashMap;

public class ForgetPasswordActivity extends BaseLoginActivity implements
		View.OnClickListener {

	public View rlt_title;
	public View rlt_titleleft;
	public View rlt_titleright;
	public TextView tv_titleleft;
	public TextView tv_title;
	public TextView tv_titleright;
	private EditText edt_phone;
	private Button btn_next;

	private String str_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		initCommon();
		initTitle();
		initContent();
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ForgetPasswordActivity.class);
		// If this screen is already in the task, the activities above it are closed rather than
		// stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private void initCommon() {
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
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				refreashButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Sets the initial state: with the field empty, the button starts disabled and grey.
		refreashButton();
	}

	// 手机号非空时才启用下一步按钮
	private void refreashButton() {
		// The "" suffix turns the Editable into a String. The latest text is kept in str_phone,
		// which v1TelephoneCheck sends when the button is tapped.
		str_phone = edt_phone.getText() + "";
		if (StringUtil.IsStringNull(str_phone)) {
			btn_next.setEnabled(false);
			btn_next.setBackgroundColor(resources.getColor(R.color.gainsboro));
		} else {
			btn_next.setEnabled(true);
			btn_next.setBackgroundColor(resources
					.getColor(R.color.jiumiaodai_blue));
		}
	}

	// 验证手机注册状况
	private void v1TelephoneCheck() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("telephone", str_phone);
		showProgressDialog("");
		// The progress dialog opened above is hidden in handleMessage for every outcome of this
		// request.
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER,
				ControllerProtocol.C_USER_V1_TELEPHONE_CHECK, mapArg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case ControllerProtocol.C_USER_V1_TELEPHONE_CHECK:
			// An existing phone goes on to the reset, an unknown one to the registration.
			if (msg.arg2 != 0) {
				Toast.makeText(this, "" + msg.obj, Toast.LENGTH_SHORT).show();
			} else if ("true".equalsIgnoreCase(((HashMap<String, Object>) msg.obj).get("existed") + "")) {
				CaptchaActivity.startActivity(this, str_phone, "TYPE_RESET");
			} else {
				CaptchaActivity.startActivity(this, str_phone, "TYPE_REGISTER");
			}
			// The dialog is closed after the toast or after CaptchaActivity has been started. This
			// screen stays open beneath CaptchaActivity.
			hideProgressDialog();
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
