/*
 * Runs the verification-code step for registering, resetting a password, or setting a password,
 * chosen by the ACTIVITY_TYPE extra. On creation it asks the controller to send a code to the
 * phone number passed in. Later messages for that request drive the resend label's countdown. The
 * submit button is enabled only while the agreement is ticked and both the code and the password
 * are non-empty. A successful register or reset chains into fetching the user, registering push
 * with the user id, opening MainActivity and closing this screen.
 */
package com.soldalix.jmd.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseLoginActivity;
import com.soldalix.jmd.bean.UserBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.net.UrlHelp;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.ui.main.WebActivity;
import com.soldalix.jmd.util.StringUtil;
import com.soldalix.jmd.util.XGPushUtil;

import java.util.HashMap;

public class CaptchaActivity extends BaseLoginActivity implements View.OnClickListener {

	public View rlt_title;
	public View rlt_titleleft;
	public View rlt_titleright;
	public TextView tv_titleleft;
	public TextView tv_title;
	public TextView tv_titleright;
	private Button btn_next;
	private EditText edt_captcha;
	private EditText edt_password;
	private TextView tv_hintpassword;
	private TextView tv_again;
	private TextView tv_contract;
	private ImageView imgv_agree;
	/**
	 * This starts true, so the submit button can become enabled without the user touching the tick
	 * box.
	 */
	private boolean isAgree = true;// 是否同意借款的协议
	/**
	 * It stays false for the automatic send in onCreate, so a failure of that first request is not
	 * toasted. Tapping resend sets it to true, and from then on send failures are shown.
	 */
	private boolean isShow = false;

	private String str_phone;
	private String str_captcha;
	private String str_password;

	/**
	 * The value is compared case-insensitively against TYPE_REGISTER, TYPE_RESET and TYPE_PERFECT.
	 * Any other value leaves the title and button text unchanged, and the button then does
	 * nothing.
	 */
	private String ACTIVITY_TYPE;// 区分忘记密码，注册，设置密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_captcha);
		initCommon();
		initTitle();
		initContent();
		v1CaptchaSend();
	}

	public static void startActivity(Context context, String str_phone,String ACTIVITY_TYPE) {
		Intent intent = new Intent(context, CaptchaActivity.class);
		// If a CaptchaActivity is already in the task, the activities above it are closed, so only
		// one verification screen stays stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("str_phone", str_phone);
		intent.putExtra("ACTIVITY_TYPE", ACTIVITY_TYPE);
		context.startActivity(intent);
	}

	private void initCommon() {
		ACTIVITY_TYPE = getIntent().getStringExtra("ACTIVITY_TYPE");
		str_phone = getIntent().getStringExtra("str_phone");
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
		if ("TYPE_REGISTER".equalsIgnoreCase(ACTIVITY_TYPE)) {
			tv_title.setText(resources.getString(R.string.register));
		} else if ("TYPE_RESET".equalsIgnoreCase(ACTIVITY_TYPE)) {
			tv_title.setText(resources.getString(R.string.change_password));
		} else if ("TYPE_PERFECT".equalsIgnoreCase(ACTIVITY_TYPE)) {
			tv_title.setText("设置密码");
		}
	}

	private void initContent() {
		isShow = false;
		tv_hintpassword = (TextView) findViewById(R.id.tv_hintpassword);
		tv_hintpassword.setText(resources.getText(R.string.set_password));
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		if ("TYPE_REGISTER".equalsIgnoreCase(ACTIVITY_TYPE)) {
			btn_next.setText(resources.getText(R.string.register));
		} else if ("TYPE_RESET".equalsIgnoreCase(ACTIVITY_TYPE)) {
			btn_next.setText(resources.getText(R.string.change_password));
		} else if ("TYPE_PERFECT".equalsIgnoreCase(ACTIVITY_TYPE)) {
			btn_next.setText("确认");
		}
		tv_again = (TextView) findViewById(R.id.tv_again);
		tv_again.setOnClickListener(this);
		tv_again.setText("重新获取");
		edt_captcha = (EditText) findViewById(R.id.edt_captcha);
		edt_captcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		edt_captcha.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The enabled state is recomputed on every edit of either field, and
				// refreashButton also refreshes str_captcha and str_password, which the requests
				// send.
				refreashButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				refreashButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tv_contract = (TextView) findViewById(R.id.tv_contract);
		tv_contract.setOnClickListener(this);
		tv_contract.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		imgv_agree = (ImageView) findViewById(R.id.imgv_agree);
		imgv_agree.setOnClickListener(this);
		// Applies the initial tick icon and button state. With both fields empty, the button
		// starts disabled.
		refreashAgree();
		refreashButton();
	}

	// 获取验证码
	private void v1CaptchaSend() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("telephone", str_phone);
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_CAPTCHA_SEND, mapArg);
	}

	// 校验验证码
	private void v1CaptchaCheck() {
		if (!StringUtil.IsStringNull(str_captcha)&& ((4 == str_captcha.length()) || (6 == str_captcha.length()))) {// 4或者6位验证码即可
			HashMap<String, Object> mapArg = new HashMap<String, Object>();
			mapArg.put("telephone", str_phone);
			mapArg.put("captcha", str_captcha);
			controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_CAPTCHA_CHECK, mapArg);
		}
	}

	// 重置密码
	private void v1ResetPassword() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("telephone", str_phone);
		mapArg.put("password", str_password);
		mapArg.put("captcha", str_captcha);
		// The dialog is closed in the matching handleMessage branch, whether the request succeeds
		// or fails.
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_RESET_PASSWORD, mapArg);
	}

	// 注册
	private void v1Register() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("telephone", str_phone);
		mapArg.put("password", str_password);
		mapArg.put("captcha", str_captcha);
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_REGISTER, mapArg);
	}

	// 获取用户信息
	private void v1GetUser() {
		showProgressDialog("");
		// Sends no parameters. A success reply carries a UserBean and ends the flow.
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_USER_REGISTER, null);
	}

	private void refreashButton() {
		// The "" + prefix turns the Editable into a String. The password is only checked for being
		// non-empty, with no length rule.
		str_captcha = "" + edt_captcha.getText();
		str_password = "" + edt_password.getText();
		if (isAgree && !StringUtil.IsStringNull(str_captcha)&& !StringUtil.IsStringNull(str_password)) {
			btn_next.setEnabled(true);
			btn_next.setBackgroundColor(resources.getColor(R.color.jiumiaodai_blue));
		} else {
			btn_next.setEnabled(false);
			btn_next.setBackgroundColor(resources.getColor(R.color.gainsboro));
		}
	}

	// 更改同意协议的UI
	private void refreashAgree() {
		if (isAgree) {
			imgv_agree.setImageResource(R.drawable.img_agree_on);
		} else {
			imgv_agree.setImageResource(R.drawable.img_agree_off);
		}
	}

	private void v1Articla() {
		String url = UrlHelp.addBaseUrl(UrlHelp.URL_V1_REGISTER_AGREEMENT);
		WebActivity.startActivity(this, "借款服务和隐私协议", url);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case ControllerProtocol.C_USER_V1_CAPTCHA_SEND:
			// For the send request, arg2 of 2 is a countdown tick with the seconds in obj, so 59
			// shows as "重新获取59s". An arg2 of 3 restores the plain label. Any other non-zero value
			// is an error.
			if (msg.arg2 == 0) {// 成功
			} else if (msg.arg2 == 2) {// 倒计时
				tv_again.setText("重新获取" + msg.obj + "s");
			} else if (msg.arg2 == 3) {// 重新获取
				tv_again.setText("重新获取");
			} else {
				if (isShow) {
					showToast("" + msg.obj);
				}
			}
			// This runs for every send message, including each countdown tick, even though
			// v1CaptchaSend itself opens no dialog.
			hideProgressDialog();
			break;
		case ControllerProtocol.C_USER_V1_CAPTCHA_CHECK:
			if (msg.arg2 == 0) {// 成功

			} else {
				showToast("" + msg.obj);
			}
			hideProgressDialog();
			break;
		case ControllerProtocol.C_USER_V1_RESET_PASSWORD:// 	重置密码
			if (msg.arg2 == 0) {// 成功
				// A successful reset, like a successful registration, continues with v1GetUser.
				// Navigation happens only once that reply arrives.
				v1GetUser();
			} else {
				showToast("" + msg.obj);
			}
			hideProgressDialog();
			break;
		case ControllerProtocol.C_USER_V1_REGISTER:
			if (msg.arg2 == 0) {// 成功
				v1GetUser();
			} else {
				showToast("" + msg.obj);
			}
			hideProgressDialog();
			break;
		case ControllerProtocol.C_USER_V1_USER_REGISTER:
			if (msg.arg2 == 0) {// 成功
				UserBean userBean = (UserBean) msg.obj;
				// Push is registered with the returned user id before MainActivity opens. finish
				// then removes this screen from the stack.
				XGPushUtil.registerPush(getApplicationContext(),userBean.getUserId());
				MainActivity.startActivity(this, null);
				finish();
			} else {
				showToast("" + msg.obj);
			}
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
			if ("TYPE_REGISTER".equalsIgnoreCase(ACTIVITY_TYPE)) {
				v1Register();
			} else if ("TYPE_RESET".equalsIgnoreCase(ACTIVITY_TYPE)) {
				v1ResetPassword();
			} else if ("TYPE_PERFECT".equalsIgnoreCase(ACTIVITY_TYPE)) {
				// Setting a password uses the same reset request as TYPE_RESET, with the same
				// phone, password and code.
				v1ResetPassword();
			}
			break;
		case R.id.tv_again:
			// Later send failures become visible as toasts. The request goes out again even while
			// a countdown is still running.
			isShow = true;
			v1CaptchaSend();
			break;
		case R.id.imgv_agree:
			if (isAgree) {
				isAgree = false;
			} else {
				isAgree = true;
			}
			// Both refreshes are needed. The icon shows the new state, and unticking immediately
			// disables submit even when both fields are filled.
			refreashAgree();
			refreashButton();
			break;
		case R.id.tv_contract:
			v1Articla();
			break;
		default:
			break;
		}
	}
}
