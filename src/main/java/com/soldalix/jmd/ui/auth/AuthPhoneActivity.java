/*
 * Shows the phone-number authentication step as a web page: onCreate asks the controller for the
 * page URL, handleMessage loads it into the WebView, and the WebView client watches navigation for
 * the completion URL. When that URL appears the screen opens AuthWaitActivity with the loan extra
 * and finishes. The step indicator marks steps one and two as reached and step three as pending.
 * The title back button goes to LoanActivity when the auth extra shows both face and ID card done,
 * and otherwise just closes.
 */
package com.soldalix.jmd.ui.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.AuthBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.ui.loan.LoanActivity;

/**
 * 电话号码认证
 */
public class AuthPhoneActivity extends BaseActivity implements View.OnClickListener {

	public View rlt_title;// 标题栏
	public View rlt_titleleft;
	public TextView tv_titleleft;// title左按钮的文字
	public TextView tv_title;// title文字
	public View rlt_titleright;
	public TextView tv_titleright;// title右按钮的文字

	private ImageView imgv_step; // 流程图
	private View v_step; // 流程View

	private WebView wv_authphone;// 电话认证WebView
	private WebSettings webSettings;

	private LoanBean loanBean; // 创建贷款对象
	private AuthBean authBean; // 创建认证对象
	/**
	 * Set from the controller reply and used only to load the page.
	 */
	private String str_url;

	private void initCommon() {
		// 初始化参数
		loanBean = (LoanBean) this.getIntent().getSerializableExtra("loanBean");
		authBean = (AuthBean) this.getIntent().getSerializableExtra("authBean");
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
		// 认证流程
		v_step = findViewById(R.id.v_step);
		((TextView) v_step.findViewById(R.id.tv_step1)).setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		((TextView) v_step.findViewById(R.id.tv_step2)).setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		((TextView) v_step.findViewById(R.id.tv_step3)).setTextColor(resources.getColor(R.color.gray));
		((TextView) v_step.findViewById(R.id.tv_step1_msg)).setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		((TextView) v_step.findViewById(R.id.tv_step2_msg)).setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		((TextView) v_step.findViewById(R.id.tv_step3_msg)).setTextColor(resources.getColor(R.color.gray));
		// The step two image matches the two blue step labels above.
		imgv_step = (ImageView) v_step.findViewById(R.id.imgv_step);
		imgv_step.setImageResource(R.drawable.img_step2);

		wv_authphone = (WebView) findViewById(R.id.wv_authphone);

		// 清除缓存，设置新的Cache
		wv_authphone.clearCache(true);
		wv_authphone.clearFormData();
		wv_authphone.clearHistory();
		wv_authphone.clearMatches();
		wv_authphone.clearSslPreferences();
		webSettings = wv_authphone.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);

		// 不按概览模式加载页面
		webSettings.setLoadWithOverviewMode(false);
		// 启用应用缓存。
		webSettings.setAppCacheEnabled(true);
		// 不保存用户输入的表单数据
		webSettings.setSaveFormData(false);
		// 设置缓存的使用模式
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 支持js
		webSettings.setJavaScriptEnabled(true);

		// Each URL the page navigates to is checked against the completion URL; returning false
		// still lets the WebView load it itself.
		wv_authphone.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				jempAuthWaitActivity(url);
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start shows the dialog and each page finish hides it, so a chain of
				// redirects shows and hides it repeatedly.
				showProgressDialog(""); // 显示加载框
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgressDialog(); // 关闭显示加载框
				super.onPageFinished(view, url);
			}

		});

		// The title callback only runs the default; the page title is not put into the title bar.
		wv_authphone.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});

	}

	/**
	 * 获取 电话认证 WebViewUrl
	 */
	private void getAuthPhoneUrl() {
		// 显示加载框
		showProgressDialog("");
		// No arguments are needed; the reply comes back in handleMessage under
		// C_LOAN_V1_AUTH_PHONE.
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_AUTH_PHONE, null);
	}

	/**
	 * 电话认证完成后，跳转至等待页面
	 */
	private void jempAuthWaitActivity(String url) {
		// The comparison ignores case but needs the whole URL to match, so a query string or
		// trailing slash would not trigger the jump.
		if ("jiumiaodai://telephone_auth_done".equalsIgnoreCase(url)) {
			Intent intentIdenWait = new Intent(this, AuthWaitActivity.class);
			// Only loanBean is passed on; the wait screen does not receive authBean.
			intentIdenWait.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentIdenWait.putExtra("loanBean", loanBean);
			this.startActivity(intentIdenWait);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authphone);
		initCommon();
		initTitle();
		initContent();
		// The URL request is sent after initContent so the WebView exists when the reply loads it.
		getAuthPhoneUrl();

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case ControllerProtocol.C_LOAN_V1_AUTH_PHONE:// 请求电话认证 WebViewUrl
			if (msg.arg2 == 0) {// 网络请求成功
				// On success msg.obj is the URL as text; on failure it is the message shown in the
				// toast.
				str_url = msg.obj + "";
				wv_authphone.loadUrl(str_url);
			} else { // 网络请求失败
				showToast(msg.obj + "");
			}
			// 关闭显示加载框
			hideProgressDialog();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_last: // 上一步
			this.finish();
			break;
		case R.id.rlt_titleleft: // 返回
			// A null authBean counts as not done, so the button then only closes the screen.
			if (authBean != null && authBean.isFace() && authBean.isIdCard()) {
				// 进入贷款界面
				intent = new Intent(AuthPhoneActivity.this, LoanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				this.finish();
			} else { // 返回
				this.finish();
			}
			break;
		}

	}
}
