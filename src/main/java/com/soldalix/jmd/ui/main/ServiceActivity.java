/*
 * Collects a feedback message and a phone number and sends them through the controller when the
 * next button is tapped. A logged-in user's access token is added to the request. On a success
 * reply the screen thanks the user and closes; otherwise it shows the error and stays open for
 * another try.
 */
package com.soldalix.jmd.ui.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.util.TokenUtil;

import java.util.HashMap;

/**
 * 客服与反馈
 */
public class ServiceActivity extends BaseActivity implements View.OnClickListener {
	public View rlt_title;
	public View rlt_titleleft, rlt_titleright;
	public TextView tv_titleleft, tv_title, tv_titleright;

	private EditText etv_msg, etv_telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);

		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(resources.getString(R.string.help_and_feedback));
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);

		etv_msg = (EditText) findViewById(R.id.etv_msg);
		etv_telephone = (EditText) findViewById(R.id.etv_telephone);
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	private void v1FeedBack() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		// 未登录时不带token，匿名反馈
		String accessToken = TokenUtil.getToken().getAccessToken();
		if (accessToken != null)
			mapArg.put("accessToken", accessToken);
		// Both inputs are trimmed before sending. Nothing here checks for empty text, so an empty
		// field is sent as an empty string.
		mapArg.put("content", etv_msg.getText().toString().trim());
		mapArg.put("telephone", etv_telephone.getText().toString().trim());
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_APP, ControllerProtocol.C_APP_V1_FEEDBACK, mapArg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case ControllerProtocol.C_APP_V1_FEEDBACK:
			// The dialog is hidden before the toast and before finish, so it is dismissed whether
			// or not the screen closes.
			hideProgressDialog();
			if (msg.arg2 == 0) {
				showToast("感谢您的反馈");
				finish();
			} else {
				showToast("" + msg.obj);
			}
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
			v1FeedBack();
			break;
		default:
			break;
		}
	}
}
