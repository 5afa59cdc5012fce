/*
 * Base for the app's screens that links each activity to the shared Controller. onCreate registers
 * its Handler under a per-instance timestamp key and builds the layout, screen-size and dialog
 * helpers. onDestroy unregisters the Handler, drops the activity from a static registry and
 * dismisses the progress dialog. Controller messages reach handleMessage, which by default only
 * redirects to phone login when the token is unusable.
 */
package com.soldalix.jmd.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;

import com.soldalix.jmd.controllercenter.Controller;
import com.soldalix.jmd.ui.login.PhoneActivity;
import com.soldalix.jmd.util.DiaLogUtil;
import com.soldalix.jmd.util.TokenUtil;
import com.soldalix.jmd.util.ViewUtil;
import com.tencent.stat.StatService;

import java.util.HashMap;

/**
 * APP中所有界面的基类 统一属性方法的声明
 */
public abstract class BaseActivity extends FragmentActivity implements
		Handler.Callback {
	protected LayoutInflater inflater;
	protected Resources resources;
	protected int sWidth, sHeight;
	/**
	 * Bound to the looper of the thread that constructs the activity.
	 */
	protected Handler handler = new Handler(this);// 用于接收控制中心的数据
	/**
	 * Static registry of live activities keyed by their timestamp; entries are added in
	 * initBaseCommon and removed in onDestroy.
	 */
	private static HashMap<Long, Activity> MapActivitys = new HashMap<Long, Activity>();
	/**
	 * Its text form is the key under which the Handler is added to and removed from the
	 * Controller, so both calls reach the same entry.
	 */
	private Long timestamp = new Long(System.currentTimeMillis());// 用以控制器的区分
	protected Controller controller;// 控制中心
	public DiaLogUtil diaLogUtil;// 提示对话框
	public ViewUtil viewUtil;// 本界面的view初始化以及填充
	/**
	 * 重载oncreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes first so controller is set before any later call, including
		// removeOutboxHandler in onDestroy.
		addOutboxHandler();
		initBaseCommon();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
    @Override
	public void onResume() {
		super.onResume();
		Log.i(getPackageName(), getLocalClassName());
		StatService.onResume(this);
	}
    @Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * 重载ondestory方法
	 */
	@Override
	protected void onDestroy() {
		removeOutboxHandler();
		if (MapActivitys.containsKey(timestamp)) {
			MapActivitys.remove(timestamp);
		}
		diaLogUtil.dismissProgressDialog();
		super.onDestroy();
	}
	/**
	 * 让controller往该类中写数据的入口
	 */
	protected void addOutboxHandler() {
		controller = Controller.getInstance();
		controller.addOutboxHandler(timestamp.toString(), handler);
	}
	/**
	 * 注销控制中心往handleMessage中数据
	 */
	protected void removeOutboxHandler() {
		controller.removeOutboxHandler(timestamp.toString());
	}
	/**
	 * 初始化Base
	 */
	protected void initBaseCommon() {
		resources = getResources();
		inflater = this.getLayoutInflater();
		sWidth = resources.getDisplayMetrics().widthPixels;
		sHeight = resources.getDisplayMetrics().heightPixels;
		diaLogUtil = new DiaLogUtil(BaseActivity.this);
		viewUtil = new ViewUtil(BaseActivity.this);
		MapActivitys.put(timestamp, this);
	}
	/**
	 * 对话框
	 */
	public void showProgressDialog(String msg) {
		diaLogUtil.showProgressDialog(msg);
	}
	public void hideProgressDialog() {
		diaLogUtil.hideProgressDialog();
	}
	public void showToast(String msg){
		diaLogUtil.showToast(msg);
	}
	@Override
	public boolean handleMessage(Message msg) {
		if(!TokenUtil.isTokenUsable()){
			Intent intentPhone = new Intent(this, PhoneActivity.class);
			// Clears activities above an existing login screen; the method returns true whether or
			// not the redirect happens.
			intentPhone.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentPhone);
		}
		return true;
	}
}
