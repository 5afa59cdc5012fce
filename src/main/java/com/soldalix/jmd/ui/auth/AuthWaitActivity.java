/*
 * Shows the final waiting step after phone authentication: all three step labels turn blue, and a
 * three-second countdown rewrites the hint text each second before opening the bank card list and
 * closing this screen. The countdown starts in initContent and is cancelled in onDestroy.
 * handleMessage only reacts to code -1, showing a toast when arg2 is nonzero.
 */
package com.soldalix.jmd.ui.auth;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.ui.loan.BankCardListActivity;

/**
 * 认证等待页面
 */
public class AuthWaitActivity extends BaseActivity implements View.OnClickListener {

	public View rlt_title;// 标题栏
	public View rlt_titleleft;
	public TextView tv_titleleft;// title左按钮的文字
	public TextView tv_title;// title文字
	public View rlt_titleright;
	public TextView tv_titleright;// title右按钮的文字

	private ImageView imgv_step; // 流程图
	private View v_step; // 流程View
	/**
	 * Counts down from 3000 ms in 1000 ms steps; its onFinish opens the bank card list.
	 */
	private TimeCountInput timeCountInput;
	private TextView tv_hintmsg; // 提示语

	private LoanBean loanBean; // 创建贷款对象

	private void initCommon() {
		// 初始化参数
		loanBean = (LoanBean) this.getIntent().getSerializableExtra("loanBean");
	}

	private void initTitle() {
		// 初始化Title
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);// title左按钮
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);// title右按钮
		rlt_titleright.setOnClickListener(this);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);// title左按钮的文字
		tv_title = (TextView) findViewById(R.id.tv_title);// title文字
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);// title右按钮的文字
	}

	private void initContent() {
		// 定义内部类计时类
		timeCountInput = new TimeCountInput(3000, 1000);
		// 启动计时器
		timeCountInput.start();
		// 认证流程
		v_step = findViewById(R.id.v_step);
		((TextView) v_step.findViewById(R.id.tv_step1)).setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		((TextView) v_step.findViewById(R.id.tv_step2)).setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		((TextView) v_step.findViewById(R.id.tv_step3)).setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		((TextView) v_step.findViewById(R.id.tv_step1_msg)).setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		((TextView) v_step.findViewById(R.id.tv_step2_msg)).setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		((TextView) v_step.findViewById(R.id.tv_step3_msg)).setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		imgv_step = (ImageView) v_step.findViewById(R.id.imgv_step);
		imgv_step.setImageResource(R.drawable.img_step3);
		// 提示语
		tv_hintmsg = (TextView) findViewById(R.id.tv_hintmsg);
		// This hint stays until the first tick overwrites it with the countdown text.
		tv_hintmsg.setText(resources.getText(R.string.ident_wait_hint));
	}

	/**
	 * 跳转到银行卡界面
	 */
	public void jempBankListActivity() {
		// The string LOAN_ACTICITY is passed as written to BankCardListActivity.startActivity
		// along with loanBean.
		BankCardListActivity.startActivity(AuthWaitActivity.this, loanBean, "LOAN_ACTICITY");
		// finish() removes the wait screen so going back from the bank card list does not return
		// to it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authwait);
		initCommon();
		initTitle();
		initContent();
	}

	@Override
	protected void onDestroy() {
		// A screen left before the countdown ends opens no bank card list.
		timeCountInput.cancel();
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		// Code -1 is the only one handled; every other code is ignored.
		case -1:
			if (msg.arg2 != 0) {
				Toast.makeText(AuthWaitActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_titleleft:
			this.finish();
			break;
		}

	}

	/**
	 * 倒计时结束后跳转到银行卡界面
	 */
	private class TimeCountInput extends CountDownTimer {
		public TimeCountInput(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			hideProgressDialog();
			jempBankListActivity();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// millisUntilFinished / 1000 truncates, so a tick at 2999 ms shows 2 seconds rather
			// than 3.
			tv_hintmsg.setText("您的申请已提交审核！" + millisUntilFinished / 1000 + "秒");
			// 计时过程显示
		}
	}
}
