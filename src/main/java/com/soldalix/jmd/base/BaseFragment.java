/*
 * Base for fragments hosted in MainActivity. onCreate registers a Handler with the shared
 * Controller under the fragment's class name, and onDestroy removes it. onActivityCreated caches
 * the host, inflater and screen size.
 */
package com.soldalix.jmd.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.soldalix.jmd.controllercenter.Controller;
import com.soldalix.jmd.ui.main.MainActivity;

public abstract class BaseFragment extends Fragment implements Handler.Callback {
	protected Handler handler;
	public LayoutInflater inflater;
	protected Resources resources;
	protected int sWidth, sHeight;
	public MainActivity activity;
	public Controller controller;// 控制中心

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addOutboxHandler();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves the message unconsumed, so the Handler falls back to its own
		// handleMessage.
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainActivity, otherwise this cast throws ClassCastException.
		activity = (MainActivity) getActivity();
		inflater = getLayoutInflater(savedInstanceState);
		initParentCommon();
	}

	protected void initParentCommon() {
		resources = getResources();
		sWidth = resources.getDisplayMetrics().widthPixels;
		sHeight = resources.getDisplayMetrics().heightPixels;
	}

	@Override
	public void onDestroy() {
		removeOutboxHandler();
		super.onDestroy();
	}

	/**
	 * 让controller往该类中写数据的入口
	 */
	protected void addOutboxHandler() {
		handler = new Handler(this);
		controller = Controller.getInstance();
		// The key is the class's toString, "class " followed by the full class name, so instances
		// of one fragment class share one key.
		controller.addOutboxHandler(this.getClass().toString(), handler);
	}

	/**
	 * 注销控制中心往handleMessage中数据
	 */
	protected void removeOutboxHandler() {
		controller.removeOutboxHandler(this.getClass().toString());
	}

	/**
	 * 如果子Fragment拥有可执行方法，复写此方法
	 */
	public void onActive() {

	}
}
