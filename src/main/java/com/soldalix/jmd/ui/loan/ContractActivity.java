/*
 * Shows a loan contract page in a WebView. onCreate reads the title, URL and loanId from the
 * intent, configures the WebView, and then asks the controller for the contract of that loanId.
 * Only a success reply loads the intent's URL. The progress dialog shown for the request stays up
 * until the page finishes loading or the request fails.
 */
package com.soldalix.jmd.ui.loan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.controllercenter.ControllerProtocol;

import java.util.HashMap;

public class ContractActivity extends BaseActivity implements
		View.OnClickListener {

	public View rlt_title;
	/** 左边部分 */
	public View rlt_titleleft;
	public TextView tv_titleleft;
	/** 中间部分 */
	public TextView tv_title;
	/** 右边部分 */
	public View rlt_titleright;
	public TextView tv_titleright;

	private String str_titile;
	private String str_url,loanId;
	private WebView wv_web;
	private WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
		initCommon();
		initTitle();
		initContent();
		v1LoanContract();
	}

	/**
	 * Reads the extras "str_title", "str_url" and "loanId"; a missing extra leaves its field null.
	 */
	private void initCommon() {
		str_titile = getIntent().getStringExtra("str_title");
		str_url = getIntent().getStringExtra("str_url");
		loanId = getIntent().getStringExtra("loanId");
	}

	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);
		/******************** 左边部分 ********************/
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		/******************** 右边部分 ********************/
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Must run after initCommon, because the title comes from the intent.
		tv_title.setText(str_titile);
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}

	private void initContent() {
		wv_web = (WebView) findViewById(R.id.wv_web);
		// Clears the cache, form data, history, find matches and SSL choices before the first
		// load, so nothing from an earlier session is reused.
		wv_web.clearCache(true);
		wv_web.clearFormData();
		wv_web.clearHistory();
		wv_web.clearMatches();
		wv_web.clearSslPreferences();
		webSettings = wv_web.getSettings();

		// File and content URLs are blocked and form data is not saved. LOAD_NO_CACHE makes each
		// load go to the network; JavaScript is enabled just below.
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowContentAccess(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_web.getSettings().setJavaScriptEnabled(true);
		wv_web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows the dialog for every page start, including redirects; onPageFinished hides
				// it.
				showProgressDialog("");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgressDialog();
				super.onPageFinished(view, url);
			}
		});
		wv_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}

	private void v1LoanContract() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("loanId", loanId);
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_LOAN_CONTRACT, mapArg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		/** 获取借款合同 */
		case ControllerProtocol.C_LOAN_V1_LOAN_CONTRACT:
			if (msg.arg2 == 0) {
				// The URL comes from the intent, not from the 4004 reply; the request acts only as
				// a gate. On failure no page loads, so the dialog from v1LoanContract is hidden here.
				wv_web.loadUrl(str_url);
			} else {
				showToast(msg.obj + "");
				hideProgressDialog();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Only the left title area acts; clicks on the right area fall through to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/******************* 左边部分 START *******************/
		case R.id.rlt_titleleft:
			finish();
			break;
		default:
			break;
		}
	}

}
