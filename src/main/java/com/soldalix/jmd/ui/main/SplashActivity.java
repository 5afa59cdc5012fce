/*
 * Routes app start. A first launch goes straight to the guide screen; any other launch asks the
 * controller for a version check, and handleMessage acts on the reply.
 */
package com.soldalix.jmd.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.VersionBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.util.AppUtil;

/**
 * 启动页：首次进入显示引导页，否则检查版本后进入主界面
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		if (AppUtil.isFirstEnter(this, "first_login")) {
			startActivity(new Intent(this, GuidActivity.class));
			finish();
		} else {
			controller.sendMessageByParm(ControllerProtocol.CONTROLLER_APP, ControllerProtocol.C_APP_V1_VERSION, null);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case ControllerProtocol.C_APP_V1_VERSION:
			// A failed check gives null, and the user still goes on to MainActivity. Only a
			// successful reply that is both updateable and forcible keeps the splash on the update
			// dialog. Otherwise MainActivity receives the bean, or null.
			VersionBean versionBean = msg.arg2 == 0 ? (VersionBean) msg.obj : null;
			// 强制更新时停在更新对话框，关闭对话框即退出
			if (versionBean != null && versionBean.isUpdateable() && versionBean.isForcible()) {
				diaLogUtil.showUpdateDialog(versionBean);
			} else {
				MainActivity.startActivity(this, versionBean);
				finish();
			}
			break;
		default:
			break;
		}
		return false;
	}
}
