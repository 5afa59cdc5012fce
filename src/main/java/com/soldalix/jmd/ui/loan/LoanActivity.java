/*
 * Runs the loan application screen. Two grids offer fixed principal and term choices. Each pick,
 * and the first load, asks the controller for a fee quote, which handleMessage writes into the fee
 * labels. The chosen principal and days are kept in loanBean, which travels to whichever screen
 * the auth check picks. The agreement icon flips isAgree, and with it whether the next button
 * works. Pressing next sends the auth-check request, and its reply picks between the bank-card
 * list, phone auth and ID-card auth.
 */
package com.soldalix.jmd.ui.loan;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.UgvMoneyTimeAdapter;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.AuthBean;
import com.soldalix.jmd.bean.FeeBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.net.UrlHelp;
import com.soldalix.jmd.ui.auth.AuthCardActivity;
import com.soldalix.jmd.ui.auth.AuthPhoneActivity;
import com.soldalix.jmd.ui.main.WebActivity;
import com.soldalix.jmd.util.TokenUtil;
import com.soldalix.jmd.views.UnClashGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class LoanActivity extends BaseActivity implements View.OnClickListener {

	
	
	
	/**
	 * Display strings for the grids; v1LoanFee strips the unit suffix again to get the number sent
	 * to the server.
	 */
	private ArrayList<Object> list_money;
	private ArrayList<Object> list_time;
	
	
	
	private TextView tv_auditfee;
	private TextView tv_administrationcost;
	private TextView tv_interest;
	private TextView tv_amount;
	
	private TextView tv_contract;
	private UgvMoneyTimeAdapter ugvMoneyAdapter;
	private UgvMoneyTimeAdapter ugvTimeAdapter;
	private UnClashGridView ugv_money;
	private UnClashGridView ugv_time;
	private Button btn_next;
	private ImageView imgv_agree;
	/**
	 * Starts true, so the next button is enabled and blue when the screen first opens;
	 * refreshAgree turns this flag into the button state.
	 */
	private boolean isAgree=true;
	
	
	/**
	 * Filled by v1LoanFee with the picked principal and days, then passed as an extra to the
	 * screen jumpActivity opens.
	 */
	private LoanBean loanBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan);
		initCommon();
		initTitle();
		initContent();
		// Requests a quote for the grids' initial choice so the placeholder fee labels get real
		// numbers without a tap.
		v1LoanFee();
	}

	private void initCommon() {
	}
	public View rlt_title;
	public View rlt_titleleft;
	public TextView tv_titleleft;
	public TextView tv_title;
	public View rlt_titleright;
	public TextView tv_titleright;
	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}
	private View v_loanamount;
	private void initContent() {
		
		loanBean = new LoanBean();
		list_money= new ArrayList<Object>();
		list_money.add("500元");
		list_money.add("1000元");
		 
		list_time = new ArrayList<Object>();
		list_time.add("7天");
		list_time.add("14天");
		
		v_loanamount = findViewById(R.id.v_loanamount);
		ugv_money = (UnClashGridView)v_loanamount.findViewById(R.id.ugv_money);
		ugvMoneyAdapter = new UgvMoneyTimeAdapter(this);
		// A choice in either grid re-reads both grids, so each quote matches the current amount
		// and term pair.
		ugvMoneyAdapter.setChooseListener(new UgvMoneyTimeAdapter.ChooseListener() {
			
			@Override
			public void chooseResult(int chosePosition, Object choseData) {
				v1LoanFee();
			}
		});
		ugvMoneyAdapter.setDataList(list_money);
		ugv_money.setAdapter(ugvMoneyAdapter);
		
		ugv_time = (UnClashGridView)v_loanamount.findViewById(R.id.ugv_time);
		ugvTimeAdapter = new UgvMoneyTimeAdapter(this);
		ugvTimeAdapter.setChooseListener(new UgvMoneyTimeAdapter.ChooseListener() {
			
			@Override
			public void chooseResult(int chosePosition, Object choseData) {
				v1LoanFee();
			}
		});
		ugvTimeAdapter.setDataList(list_time);
		ugv_time.setAdapter(ugvTimeAdapter);
		
		tv_auditfee = (TextView)v_loanamount.findViewById(R.id.tv_auditfee);
		tv_administrationcost = (TextView)v_loanamount.findViewById(R.id.tv_administrationcost);
		tv_interest = (TextView)v_loanamount.findViewById(R.id.tv_interest);
		tv_amount = (TextView)v_loanamount.findViewById(R.id.tv_amount);
		tv_auditfee.setText("快速信审费："+"    元");
		tv_administrationcost.setText("账号管理费："+"    元");
		tv_interest.setText("利息："+"    元");
		tv_amount.setText("    元");
		
		tv_contract = (TextView)v_loanamount.findViewById(R.id.tv_contract);
		tv_contract.setOnClickListener(this);
		tv_contract.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_next= (Button)v_loanamount.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		imgv_agree= (ImageView)v_loanamount.findViewById(R.id.imgv_agree);
		imgv_agree.setOnClickListener(this);
		refreshAgree();
	}

	private void v1AuthCheck() {
		showProgressDialog("");
		// The reply comes back in handleMessage under the same request code, and the progress
		// dialog is hidden there on success and on failure.
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_AUTH, ControllerProtocol.C_AUTH_V1_AUTH_CHECK_LOAN, null);
	}
	
	private void v1LoanFee() {
		// Strips the unit from the chosen label, e.g. "1000元" gives "1000" and "14天" gives "14";
		// the same strings go into loanBean and the request map.
		String principal = (""+ugvMoneyAdapter.getChooseDate()).replaceAll("元", "").trim();
		loanBean.setPrincipal(principal);
		String days = (""+ugvTimeAdapter.getChooseDate()).replaceAll("天", "").trim();
		loanBean.setDays(days);
		HashMap<String,Object> mapArg = new HashMap<String,Object>();
		mapArg.put("principal", principal);
		mapArg.put("days", days);
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_LOAN_FEE, mapArg);
	}
	/**
	 * Called only for a successful fee reply; each label is rebuilt in full, replacing the blank
	 * placeholders set in initContent.
	 */
	private void showLoanFee(FeeBean feeBean) {
		tv_auditfee.setText("快速信审费："+feeBean.getAuditFee()+"元");
		tv_administrationcost.setText("账号管理费："+feeBean.getAdministrationCost()+"元");
		tv_interest.setText("利息："+feeBean.getInterest()+"元");
		tv_amount.setText(feeBean.getTotal()+"元");
	}

	/**
	 * Routes on the three auth flags. Face, ID card and phone all done opens the bank-card list.
	 * Face and ID card done without phone opens phone auth. Any other mix, such as face missing,
	 * opens ID-card auth. Both auth intents carry the auth and loan beans.
	 */
	private void jumpActivity(AuthBean authBean) {
		if(authBean.isFace()&&authBean.isIdCard()&&authBean.isTelephone()){
			BankCardListActivity.startActivity(this, loanBean,"LOAN_ACTICITY");
		}else if(authBean.isFace()&&authBean.isIdCard()){
			if(!authBean.isTelephone()){//身份证已提交，电话没有提交
				Intent intentIdentCard = new Intent(this,AuthPhoneActivity.class);
				intentIdentCard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentIdentCard.putExtra("authBean", authBean);
				intentIdentCard.putExtra("loanBean", loanBean);
				startActivity(intentIdentCard);
			}
		}else{
			Intent intentIdentCard = new Intent(this,AuthCardActivity.class);
			intentIdentCard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentIdentCard.putExtra("authBean", authBean);
			intentIdentCard.putExtra("loanBean", loanBean);
			startActivity(intentIdentCard);
		}
	}
	
	private void v1Articla() {
		String url=String.format(UrlHelp.URL_V1_LOAN_AGREEMENT, loanBean.getLoanId());
		// The access token is appended as a query parameter so the web page can load the agreement
		// for this user.
		url = UrlHelp.addBaseUrl(url+"?accessToken="+TokenUtil.getToken().getAccessToken());
		 WebActivity.startActivity(this, "借款服务和隐私协议", url);
	}
	
	/**
	 * Both branches pass isAgree to setEnabled, so the button is disabled, and grey, exactly when
	 * the agreement is not ticked.
	 */
	private void refreshAgree() {
		if(isAgree){
			btn_next.setEnabled(isAgree);
			btn_next.setBackgroundColor(resources.getColor(R.color.jiumiaodai_blue));
			imgv_agree.setImageResource(R.drawable.img_agree_on);
		}else{
			btn_next.setEnabled(isAgree);
			btn_next.setBackgroundColor(resources.getColor(R.color.gainsboro));
			imgv_agree.setImageResource(R.drawable.img_agree_off);
		}
	}

	

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 carries the request code and arg2 the status, where 0 means success and obj holds
		// the bean; on failure obj is shown as a toast.
		switch(msg.arg1){
			case ControllerProtocol.C_AUTH_V1_AUTH_CHECK_LOAN:
				if(msg.arg2==0){
					AuthBean authBean = (AuthBean)msg.obj;
					jumpActivity(authBean);
				}else{
					Toast.makeText(this, ""+msg.obj, Toast.LENGTH_SHORT).show();
				}
				hideProgressDialog();
				break;
			case ControllerProtocol.C_LOAN_V1_LOAN_FEE:
				if(msg.arg2==0){
					FeeBean feeBean =(FeeBean)msg.obj;
					showLoanFee(feeBean);
				}else{
					Toast.makeText(this, ""+msg.obj, Toast.LENGTH_SHORT).show();
				}
				hideProgressDialog();
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_contract:
				v1Articla();
				break;
			case R.id.rlt_titleleft:
				finish();
				break;
			case R.id.imgv_agree:
				// Toggles the agreement flag, then refreshAgree redraws the icon and the button.
				if(isAgree){
					isAgree=false;
				}else{
					isAgree=true;
				}
				refreshAgree();
				break;
			case R.id.btn_next:
				// Reachable only while isAgree is true, since the button is disabled otherwise.
				v1AuthCheck();
				break;
			default:
				break;
		}
		
	}
	

}
