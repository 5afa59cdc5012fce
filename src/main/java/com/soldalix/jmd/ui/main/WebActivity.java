/*
 * Shows one web page in a WebView under a title bar, with the title and URL taken from the
 * launching intent. Callers use startActivity, which stores both values as the "str_title" and
 * "str_url" extras. While a page loads, the inherited progress dialog is shown from onPageStarted
 * and hidden from onPageFinished. Tapping the left title area finishes the screen.
 */
package com.soldalix.jmd.ui.main;

import android.content.Context;
import android.content.Intent;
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

/**
 * 描述: WEB页面
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	public View rlt_title;
	public View rlt_titleleft;
	public View rlt_titleright;
	public TextView tv_titleleft;
	public TextView tv_title;
	public TextView tv_titleright;
	private WebView wv_web;
	private String str_url;
	private String str_titile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// The order matters: initCommon must fill str_titile and str_url before initTitle shows
		// the title and initContent loads the URL.
		initCommon();
		initTitle();
		initContent();
	}

	public static void startActivity(Context context, String str_title, String str_url) {
		Intent intent = new Intent(context, WebActivity.class);
		// If this screen is already in the task, the activities above it are cleared, so it is not
		// stacked a second time.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("str_title", str_title);
		intent.putExtra("str_url", str_url);
		context.startActivity(intent);
	}

	private WebSettings webSettings;

	private void initCommon() {
		str_titile = getIntent().getStringExtra("str_title");
		str_url = getIntent().getStringExtra("str_url");
	}

	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(str_titile);
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}

	private void initContent() {
		wv_web = (WebView) findViewById(R.id.wv_web);
		wv_web.clearCache(true); // 清除webview中缓存
		wv_web.clearFormData(); // 清除webview中所有表单数据
		wv_web.clearHistory();// 清除webview中的历史记录
		wv_web.clearMatches(); // 清除webview中的高亮

		wv_web.clearSslPreferences(); // 清除SSL偏好记录

		// File and content-URI access are allowed and saved form data is off. LOAD_NO_CACHE makes
		// every resource come from the network, not the cache.
		webSettings = wv_web.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setSaveFormData(false);
		// 不使用缓存:
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		wv_web.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links load inside this WebView instead of going to another
		// app. Each page start shows the progress dialog, and each page finish hides it.
		wv_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgressDialog("");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgressDialog();
				super.onPageFinished(view, url);
			}

		});
		// The page's own title arrives here but is not applied, so the bar keeps the intent's
		// title.
		wv_web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});
		wv_web.loadUrl(str_url);
	}

	/**
	 * arg1 is read as a status. Only -1 with a non-zero arg2 toasts the string form of obj. False
	 * is returned in every case.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case -1:
			if (msg.arg2 != 0) {
				showToast("" + msg.obj);
			}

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

		default:
			break;
		}
	}

}
