/*
 * Displays the content of one inbox message. The message is picked by an inboxId that comes either
 * from the launching intent or from the custom content of a tapped push notification. In both
 * cases v1InboxRead sends a read request through the inherited controller and shows a progress
 * dialog. handleMessage takes the reply: on success it fills tv_msg, otherwise it shows the error
 * text, and either way it hides the dialog.
 */
package com.soldalix.jmd.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.InboxBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.util.JsonUtil;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;

public class InboxDetailActivity extends BaseActivity implements View.OnClickListener {
	
    public View rlt_title;
	public View rlt_titleleft, rlt_titleright;
	public TextView tv_titleleft, tv_title, tv_titleright;
	
	private TextView tv_msg;
	private InboxBean inboxBean;
	
	private String inboxId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inboxdetail);
		
		initCommon();
		initTitle();
		initContent();
		
		// Opened from a push, the intent has no id; onResume reads the notification's instead.
		if (inboxId != null) {
			v1InboxRead();
		}
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if an instance is already in the task, the activities above it
	 * are cleared instead of a new one stacking on top.
	 */
	public static void startActivity(Context context, String inboxId) {
		Intent intent = new Intent(context, InboxDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("inboxId", inboxId);
		context.startActivity(intent);
	}
	
	private void initCommon()
	{
		inboxId = getIntent().getStringExtra("inboxId");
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
		tv_msg = (TextView) findViewById(R.id.tv_msg);
	}
	/**
	 * 读取收件箱
	 */
	private void v1InboxRead(){
		// The reply arrives later in handleMessage under C_APP_V1_INBOX_READ, and only that branch
		// dismisses the dialog shown here.
		HashMap<String,Object> mapArg = new HashMap<String,Object>();
		mapArg.put("inboxId", inboxId);
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_APP, ControllerProtocol.C_APP_V1_INBOX_READ, mapArg);
	}
	
	/**
	 * 显示收件箱
	 */
	private void showInbox()
	{
		tv_msg.setText(inboxBean.getContent());
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-null result means the activity was opened by tapping a notification. Its custom
		// content is JSON that carries the inboxId.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) { // InboxDetailActivity是被点击启动的
			String cusContent = click.getCustomContent();
			HashMap<String,Object> mapContent = JsonUtil.fromJson(HashMap.class, cusContent);
			// Joining with an empty string turns a missing key into the text "null", and that text
			// is then sent as the id.
			inboxId = mapContent.get("inboxId") + "";
			v1InboxRead();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onActivityStarted in onResume, so the push library sees the activity start
		// and stop.
		XGPushManager.onActivityStoped(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case ControllerProtocol.C_APP_V1_INBOX_READ:			
			// An arg2 of 0 means success, with an InboxBean in obj. Any other value means obj
			// holds message text, which is shown as a toast.
			if (msg.arg2 == 0) {
				inboxBean = (InboxBean) msg.obj;
				showInbox();
			}
			else
			{
				showToast(msg.obj + "");
			}
			
			hideProgressDialog();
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
		default:
			break;
		}
	}

}
