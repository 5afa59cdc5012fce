/*
 * Shows the outcome of a repayment or renewal, using the ACTIVITY_TYPE and isSucceed extras set by
 * startActivity. showPayResult picks the icon and text once, in onCreate. The back key, the
 * title's left area and the next button all go through jempMain. After success it opens the main
 * screen before closing; after failure it only closes.
 */
package com.soldalix.jmd.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.ui.main.MainActivity;

public class PayResultActivity extends BaseActivity implements View.OnClickListener{
	
	public View rlt_title;
	public View rlt_titleleft;
	public View rlt_titleright;
	public TextView tv_titleleft;
	public TextView tv_title;
	public TextView tv_titleright;
	
	private ImageView imgv_payresult;
	private TextView tv_payresult;
	private Button btn_next;
	
	private static String ACTIVITY_TYPE;
	private boolean isSucceed;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payresult);
		
		initCommon();
		initTitle();
		initContent();
		
		showPayResult();
		
	}
	
	private void initCommon() {
		ACTIVITY_TYPE = getIntent().getStringExtra("ACTIVITY_TYPE");
		// A missing extra counts as failure.
		isSucceed = getIntent().getBooleanExtra("isSucceed", false);
	}
	
	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		//title栏右侧
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		//title栏左侧
		tv_titleleft = (TextView)findViewById(R.id.tv_titleleft);
		//title栏标题
		tv_title = (TextView)findViewById(R.id.tv_title);
		//title栏右侧文字
		tv_titleright = (TextView)findViewById(R.id.tv_titleright);
	}
	
	private void initContent() {
		imgv_payresult = (ImageView)findViewById(R.id.imgv_payresult);
		tv_payresult = (TextView)findViewById(R.id.tv_payresult);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}
	
	
	
	public static void startActivity(Context context, String ACTIVITY_TYPE, boolean isSucceed) {
		Intent intent = new Intent(context, PayResultActivity.class);
		// With CLEAR_TOP, if an instance of this activity is already in the task, the activities
		// above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ACTIVITY_TYPE", ACTIVITY_TYPE);
		intent.putExtra("isSucceed", isSucceed);
		context.startActivity(intent);
	}
	
	
	private void showPayResult() {
		if(isSucceed){
			imgv_payresult.setImageResource(R.drawable.img_check_on);
			// On success, any type other than PAY_REPAY, including null, shows the renewal text.
			if("PAY_REPAY".equals(ACTIVITY_TYPE)){
				tv_payresult.setText("您已还款成功，谢谢使用");
			}else{
				tv_payresult.setText("您已续期成功，谢谢使用");
			}
		}else{
			imgv_payresult.setImageResource(R.drawable.img_payfail);
			tv_payresult.setText("对不起，您的支付失败");
		}
		
	}
	
	public void onResume() {
		super.onResume();//<------不要忘记了。。。。。。。。。。。。
	};
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.arg1){
		// Only an msg.arg1 of -1 is handled: a nonzero arg2 shows a toast, and the progress dialog
		// is hidden in either case.
		case -1:
			if(0 != msg.arg2){
				showToast(""+msg.obj);
			}
			hideProgressDialog();
			break;
		}
		return false;
	}
	
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDoKeycode;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {//该消息类型为KEY一按下时
            jempMain();
            isDoKeycode = true;
        } else {
            isDoKeycode = super.onKeyDown(keyCode, event);
        }
        return isDoKeycode;
    }
	/**
	 * 跳到主界面
	 */
	private void jempMain() {
		//支付成功后先跳到主界面，否则只关闭当前界面
		if(isSucceed) {
			MainActivity.startActivity(this, null);
			finish();
		}else {
			finish();
		}
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.rlt_titleleft:
			jempMain();
			break;
		case R.id.btn_next:
			jempMain();
			break;
		}
		
	}

}
