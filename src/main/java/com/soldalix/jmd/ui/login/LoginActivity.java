/*
 * Second sign-in step, where the user enters a password for a phone number passed in the launching
 * intent. The submit button is enabled only while the password field is non-empty, and submitting
 * sends a login request through the inherited controller. Replies arrive in handleMessage: a
 * successful login is chained into a user-info request, and a successful user-info reply registers
 * push for that user and opens the main screen. The progress dialog is not hidden between the two
 * requests; it is hidden when the chain fails or ends.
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

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseLoginActivity;
import com.soldalix.jmd.bean.UserBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.util.StringUtil;
import com.soldalix.jmd.util.XGPushUtil;

import java.util.HashMap;

/**
 * 功能 : 登录页面
 */
public class LoginActivity extends BaseLoginActivity implements View.OnClickListener
{
	// 定义变量
	private String str_phone;
	/**
	 * Re-read from the password field on every text change by refreashButton, so v1Login works
	 * from the current text without touching the view.
	 */
	private String str_password;

	// 定义控件
	public View rlt_title;
	public View rlt_titleleft;
	public TextView tv_titleleft;
	public TextView tv_title;
	public View rlt_titleright;
	public TextView tv_titleright;
	private EditText edt_password;
	private TextView tv_forgetpassword;
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initCommon();
		initTitle();
		initContent();
	}

	/**
	 * Launcher used by PhoneActivity for known numbers; FLAG_ACTIVITY_CLEAR_TOP reuses an existing
	 * instance in the task and clears the activities above it.
	 */
	public static void startActivity(Context context, String str_phone)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("str_phone", str_phone);
		context.startActivity(intent);
	}

	private void initCommon()
	{
		// Null when the extra is absent, and then sent unchanged as the telephone value.
		str_phone = getIntent().getStringExtra("str_phone");
	}

	private void initTitle()
	{
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}

	private void initContent()
	{
		tv_forgetpassword = (TextView) findViewById(R.id.tv_forgetpassword);
		tv_forgetpassword.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_password.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				refreashButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		// Runs once after the listener is attached, so the button state matches the field before
		// the user types.
		refreashButton();
	}

	private void refreashButton()
	{
		str_password = "" + edt_password.getText();
		// Only emptiness decides the button state; a 3-character password enables the button, and
		// v1Login then rejects it with a toast.
		if(StringUtil.IsStringNull(str_password))
		{
			btn_next.setEnabled(false);
			btn_next.setTextColor(resources.getColor(R.color.gray));
			btn_next.setBackgroundColor(resources.getColor(R.color.gainsboro));
		}
		else
		{
			btn_next.setEnabled(true);
			btn_next.setTextColor(resources.getColor(R.color.white));
			btn_next.setBackgroundColor(resources.getColor(R.color.jiumiaodai_blue));
		}
	}

	/**
	 * 功能 : V1登录
	 */
	private void v1Login()
	{
		// Lengths 6 to 16 inclusive pass: 5 or 17 characters show the toast, while 6 or 16 send
		// the request. Only the length is checked here.
		if(StringUtil.IsStringNull(str_password) || str_password.length() < 6 || str_password.length() > 16)
		{
			showToast("请输入6-16位数字或英文或符号密码");
		}
		else
		{
			HashMap<String, Object> mapArg = new HashMap<String, Object>();
			mapArg.put("telephone", str_phone);
			mapArg.put("password", str_password);
			// Shown before sending; handleMessage hides it on login failure or after the user-info
			// reply.
			showProgressDialog("");
			controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_LOGIN, mapArg);
		}
	}

	/**
	 * 功能 : V1获取用户信息
	 */
	private void v1GetUser()
	{
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_USER, null);
	}


	@Override
	public boolean handleMessage(Message msg)
	{
		// arg1 holds the request code given to sendMessageByParm, and arg2 the status, where 0
		// means success and any other value leaves an error text in obj.
		switch(msg.arg1)
		{
			case ControllerProtocol.C_USER_V1_LOGIN:
				switch (msg.arg2)
				{
					case 0:
						// A successful login is followed at once by a user fetch, which keeps the
						// dialog up until its own reply.
						v1GetUser();
						break;
					default:
						// Concatenating with "" shows "null" instead of throwing when obj is null.
						showToast(msg.obj + "");
						hideProgressDialog();
						break;
				}
				break;
			case ControllerProtocol.C_USER_V1_USER:
				switch (msg.arg2)
				{
					case 0:
						UserBean userBean = (UserBean) msg.obj;
						// 注册推送设备
						XGPushUtil.registerPush(getApplicationContext(),userBean.getUserId());
						MainActivity.startActivity(this, null);
						// Finishing removes the login screen, so Back from the main screen does
						// not return to it.
						finish();
						break;
					default:
						showToast(msg.obj + "");
						break;
				}
				hideProgressDialog();
				break;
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
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// The right title area has a listener but no case here, so its clicks do nothing.
			case R.id.rlt_titleleft:
				finish();
				break;
			case R.id.tv_forgetpassword:
				// Forgot-password opens the captcha screen in reset mode for the same phone
				// number.
				CaptchaActivity.startActivity(this, str_phone, "TYPE_RESET");
				break;
			case R.id.btn_next:
				v1Login();
				break;
			default:
				break;
		}
	}
}
