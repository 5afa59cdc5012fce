/*
 * Read-only profile screen. On creation it labels five rows and then requests the user detail
 * through the controller. handleMessage stores the returned UserBean and fills each row's value
 * text. The ID and bank card numbers pass through StringUtil.getStarString2 with 4 and 4 before
 * display. Unlike the login screens, it extends BaseActivity.
 */
package com.soldalix.jmd.ui.login;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.UserBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.util.StringUtil;

/**
 * 功能 : 用户资料页面
 */
public class UserDataActivity extends BaseActivity implements View.OnClickListener
{
	// 定义变量
	private UserBean userBean;

	// 定义控件
	public View rlt_title;
	public View rlt_titleleft;
	public TextView tv_titleleft;
	public TextView tv_title;
	public View rlt_titleright;
	public TextView tv_titleright;
	/**
	 * Each row is an included layout with its own tv_hintmsg label and tv_msg value, so the ids
	 * are looked up inside the row view, not the activity.
	 */
	private View v_phone;
	private View v_fullname;
	private View v_id_number;
	private View v_bankname;
	private View v_banknumber;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdata);

		initCommon();
		initTitle();
		initContent();
		// Sent last, so the row views already exist when the reply calls showUserData.
		v1GetUser();
	}

	private void initCommon()
	{
	}

	private void initTitle()
	{
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(resources.getText(R.string.userdata));
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}

	private void initContent()
	{
		v_phone = findViewById(R.id.v_phone);
		((TextView) v_phone.findViewById(R.id.tv_hintmsg)).setText("手机号");
		v_id_number = findViewById(R.id.v_id_number);
		((TextView) v_id_number.findViewById(R.id.tv_hintmsg)).setText("身份证号");
		v_fullname = findViewById(R.id.v_fullname);
		((TextView) v_fullname.findViewById(R.id.tv_hintmsg)).setText("真实姓名");
		v_bankname = findViewById(R.id.v_bankname);
		((TextView) v_bankname.findViewById(R.id.tv_hintmsg)).setText("银行名称");
		v_banknumber = findViewById(R.id.v_banknumber);
		((TextView) v_banknumber.findViewById(R.id.tv_hintmsg)).setText("银行卡号");
	}

	/**
	 * 功能 : V1获取用户信息
	 */
	private void v1GetUser()
	{
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_USER_DETAIL, null);
	}
	
	private void showUserData()
	{
		// With no bean, the rows keep only their labels.
		if(null != userBean)
		{		
			((TextView) v_phone.findViewById(R.id.tv_msg)).setText(userBean.getTelephone());
			((TextView) v_id_number.findViewById(R.id.tv_msg)).setText(StringUtil.getStarString2(userBean.getIdCardNo(), 4, 4));
			((TextView) v_fullname.findViewById(R.id.tv_msg)).setText(userBean.getFullname());
			((TextView) v_bankname.findViewById(R.id.tv_msg)).setText(userBean.getBankName());
			// The card number goes through getStarString2 first, then bankFormat is applied to
			// that result.
			String str_no = StringUtil.getStarString2(userBean.getBankCardNo(), 4, 4);
			((TextView) v_banknumber.findViewById(R.id.tv_msg)).setText(StringUtil.bankFormat(str_no));
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch(msg.arg1)
		{
			case ControllerProtocol.C_USER_V1_USER_DETAIL:
				switch (msg.arg2)
				{
					case 0:
						// On status 0, obj is cast to UserBean, so the detail reply must carry
						// one.
						userBean = (UserBean) msg.obj;
						showUserData();
						break;
					default:
						showToast(msg.obj + "");
						break;
				}
				// Hidden for both outcomes; on failure only the toast appears and the values stay
				// blank.
				hideProgressDialog();
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// Only the left title area is handled; the right one's clicks fall to default and do
			// nothing.
			case R.id.rlt_titleleft:
				finish();
				break;
			default:
				break;
		}
	}
}
