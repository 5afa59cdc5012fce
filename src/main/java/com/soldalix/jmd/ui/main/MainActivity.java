/*
 * Hosts the app's two main tabs as fragments in one container. It switches tabs by hiding every
 * fragment and showing the chosen one, then restyles the bottom bar and title bar to match. On a
 * fresh start it creates both fragments and adds them with tags equal to their list index. After
 * recreation it looks them up by those tags instead, so both paths fill list_fragments,
 * miaodaiFragment and userFragment in the same order. It also registers for push messages, may
 * offer an optional update, and exits the process on a second back press within two seconds.
 */
package com.soldalix.jmd.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.base.BaseFragment;
import com.soldalix.jmd.bean.VersionBean;
import com.soldalix.jmd.fragments.MiaodaiFragment;
import com.soldalix.jmd.fragments.UserFragment;
import com.soldalix.jmd.util.TokenUtil;
import com.soldalix.jmd.util.XGPushUtil;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private FragmentManager fragmentManager;

	public View rlt_title;
	public View rlt_titleleft, rlt_titleright;
	public TextView tv_titleleft, tv_title, tv_titleright;

	private View llt_miaodai, llt_user;
	private TextView tv_miaodai, tv_user;
	private ImageView imgv_miaodai, imgv_user;

	/**
	 * Order matters: index 0 is the loan tab and index 1 the user tab. These indices become the
	 * fragment tags that restoreFragment reads back.
	 */
	public List<Fragment> list_fragments = new ArrayList<Fragment>();
	public MiaodaiFragment miaodaiFragment;
	public UserFragment userFragment;
	private long exitTime = 0;//记录按下返回键的时间
	
	private VersionBean versionBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initCommon();
		initTitle();
		initContent();

		XGPushConfig.getToken(this); // 获取信鸽token
		XGPushUtil.enableDebug(this, true);
		XGPushUtil.registerPush(this);

		if (savedInstanceState == null) {
			addFragment();
		} else {
			restoreFragment();
		}
	}

	/**
	 * Clears TokenUtil.JEMP before launching. The VersionBean travels as a serializable extra that
	 * initCommon reads back.
	 */
	public static void startActivity(Context context, VersionBean versionBean) {
		TokenUtil.JEMP = false;

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("versionBean", versionBean);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private void initCommon() {
		fragmentManager = getSupportFragmentManager();

		// Null when the intent carries no versionBean; initContent checks for that before using
		// it.
		versionBean = (VersionBean) getIntent().getSerializableExtra("versionBean");
	}

	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);

		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setVisibility(View.INVISIBLE);

		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);

		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}

	private void initContent() {
		// The dialog is shown here only when an update is available and not forced.
		if (versionBean != null && versionBean.isUpdateable() && !versionBean.isForcible()) {
			diaLogUtil.showUpdateDialog(versionBean);
		}
		
		llt_miaodai = findViewById(R.id.llt_miaodai);
		llt_miaodai.setOnClickListener(this);

		llt_user = findViewById(R.id.llt_user);
		llt_user.setOnClickListener(this);

		tv_miaodai = (TextView) findViewById(R.id.tv_miaodai);
		tv_user = (TextView) findViewById(R.id.tv_user);
		imgv_miaodai = (ImageView) findViewById(R.id.imgv_miaodai);
		imgv_user = (ImageView) findViewById(R.id.imgv_user);
	}

	public void addFragment() {
		// 初始化所有的fragment
		miaodaiFragment = new MiaodaiFragment();
		userFragment = new UserFragment();

		list_fragments.add(miaodaiFragment);
		list_fragments.add(userFragment);

		// 开启Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 设置切换动画
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		// 循环加入Fragment
		for (int i = 0; i < list_fragments.size(); i++) {
			Fragment fragment = list_fragments.get(i);
			if (!fragment.isAdded()) {
				// The tag is the list index as text, matching the "0" and "1" lookups in
				// restoreFragment.
				transaction.add(R.id.flt_container, fragment, i + "");
			}
		}

		// 提交Fragment事务
		transaction.commit();
		// 默认显示第一个Fragment
		showFragment(miaodaiFragment);

		//默认初始化贷款界面
		initLoanView();
	}

	/**
	 * Runs only when savedInstanceState exists, because the fragment manager has already re-added
	 * the tagged fragments. This method reuses those instances rather than creating new ones.
	 */
	public void restoreFragment() {
		// 恢复所有Fragment实例
		Fragment restoredMiaodaiFragment = fragmentManager.findFragmentByTag("0");
		Fragment restoredUserFragment = fragmentManager.findFragmentByTag("1");

		list_fragments.add(restoredMiaodaiFragment);
		list_fragments.add(restoredUserFragment);

		// 转型为对应实例
		miaodaiFragment = (MiaodaiFragment) restoredMiaodaiFragment;
		userFragment = (UserFragment) restoredUserFragment;

		// 默认显示第一个Fragment
		showFragment(miaodaiFragment);

		//默认初始化贷款界面
		initLoanView();
	}

	/**
	 * 显示fragment
	 * 
	 * @param _fragment 需要显示的Fragment
	 */
	public void showFragment(Fragment _fragment) {
		// Hiding every listed fragment first leaves exactly one visible, whichever tab was showing
		// before.
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// 遍历隐藏所有Fragment
		Iterator<Fragment> it = list_fragments.iterator();
		while (it.hasNext()) {
			transaction.hide(it.next());
		}

		// 显示需要显示的Fragment
		transaction.show(_fragment);
		// Allowing state loss lets a tab switch commit even after the activity state has been
		// saved. The cost is that such a change may not be restored.
		transaction.commitAllowingStateLoss();
		
		// onActive is called right after the switch is committed, so the newly shown tab can
		// refresh itself.
		if(_fragment instanceof BaseFragment) {
			BaseFragment bFragment = (BaseFragment) _fragment;
			bFragment.onActive();
		}
	}

	/**
	 * 初始化贷款界面
	 */
	private void initLoanView() {
		// Highlights the loan tab's label and icon and greys out the user tab; initUserView does
		// the reverse.
		rlt_titleright.setVisibility(View.VISIBLE);
		tv_title.setText(resources.getText(R.string.loan));
		tv_miaodai.setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		tv_user.setTextColor(resources.getColor(R.color.gray));
		imgv_miaodai.setImageResource(R.drawable.tab_loan_on);
		imgv_user.setImageResource(R.drawable.tab_user_off);
	}

	/**
	 * 初始化我的界面
	 */
	private void initUserView() {
		rlt_titleright.setVisibility(View.VISIBLE);
		tv_title.setText(resources.getText(R.string.loan));
		tv_miaodai.setTextColor(resources.getColor(R.color.gray));
		tv_user.setTextColor(resources.getColor(R.color.jiumiaodai_blue));
		imgv_miaodai.setImageResource(R.drawable.tab_loan_off);
		imgv_user.setImageResource(R.drawable.tab_user_on);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_titleright: {
			// The title bar's right button opens the notices list. CLEAR_TOP reuses an existing
			// NoticesActivity in the task rather than stacking another.
			Intent intentNotices = new Intent(this, NoticesActivity.class);
			intentNotices.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentNotices);
			break;
		}
		case R.id.llt_miaodai:
			showFragment(miaodaiFragment);
			initLoanView();
			break;
		case R.id.llt_user:
			showFragment(userFragment);
			initUserView();
			break;
		default:
			break;
		}
	}

	//重写onKeyDown，当按下返回键时执行
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // ret stays true for back presses, so the default back handling does not run. Other keys
	    // go to the superclass.
	    boolean ret = true;
	    
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// exitTime starts at 0, so the first press always shows the toast and stores its time,
			// say 10000. A second press at 11500 (1500 ms later) exits. A press at 12500 (2500 ms
			// later) only shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				//提示信息show Messages
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
	    } else {
		    ret = super.onKeyDown(keyCode, event);
	    }
	    
	    return ret;
	}
}
