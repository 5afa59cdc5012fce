/*
 * Shows one announcement. startActivity packs a title and notice id into the intent; onCreate puts
 * the title in the header and sends a read request for that id; handleMessage shows the returned
 * content, or a toast with the error.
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
import com.soldalix.jmd.bean.NoticeBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;

import java.util.HashMap;

/**
 * 公告详情
 */
public class NoticesDetailActivity extends BaseActivity implements View.OnClickListener {
	public View rlt_title;
	public View rlt_titleleft, rlt_titleright;
	public TextView tv_titleleft, tv_title, tv_titleright;

	private TextView tv_msg;

	public static void startActivity(Context context, String title, String noticeId) {
		Intent intent = new Intent(context, NoticesDetailActivity.class);
		// If this activity is already in the task, CLEAR_TOP closes the activities above it
		// instead of adding a second copy to the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", title);
		intent.putExtra("noticeId", noticeId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticesdetail);

		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
		tv_msg = (TextView) findViewById(R.id.tv_msg);

		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("noticeId", getIntent().getStringExtra("noticeId"));
		showProgressDialog("");
		// The progress dialog stays up until the C_APP_V1_NOTICE_READ reply arrives; handleMessage
		// hides it on both success and failure.
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_APP, ControllerProtocol.C_APP_V1_NOTICE_READ, mapArg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case ControllerProtocol.C_APP_V1_NOTICE_READ:
			if (msg.arg2 == 0) {
				// On success msg.obj is cast straight to NoticeBean, so the controller must return
				// that type for this request.
				tv_msg.setText(((NoticeBean) msg.obj).getContent());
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
		if (v.getId() == R.id.rlt_titleleft) {
			finish();
		}
	}
}
