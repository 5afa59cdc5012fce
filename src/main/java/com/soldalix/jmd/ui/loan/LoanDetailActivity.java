/*
 * Shows one loan's record and, in repay mode, lets the user start a repayment. The loan id comes
 * from the intent set by startActivity, or from a push notification's custom content read in
 * onResume. Loading runs as a chain: the detail reply is stored in loanBean and drawn by
 * showLoanDetail, and only then is the repay-fee request sent. Its reply is stored in feeBean. The
 * repay button and the agreement link do nothing until the bean they need has arrived.
 */
package com.soldalix.jmd.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.FeeBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.net.UrlHelp;
import com.soldalix.jmd.ui.main.WebActivity;
import com.soldalix.jmd.util.DateUtil;
import com.soldalix.jmd.util.JsonUtil;
import com.soldalix.jmd.util.TokenUtil;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;

public class LoanDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_createdtime;
	private TextView tv_loanno;
	private TextView tv_principal;
	private TextView tv_days;
	private TextView tv_auditfee;
	private TextView tv_administrationcost;
	private TextView tv_interest;
	private TextView tv_totalrepaymentamount;
	private TextView tv_loanedtime;
	private TextView tv_contract;
	private Button btn_repay;
	
	
	private TextView tv_appointmentRepayedtime;
	private TextView tv_actualrepayedtime;
	private TextView tv_overduefinehint;
	private TextView tv_overduefine;
	
	/**
	 * Entry point for other screens. ACTIVITY_TYPE "LOAN_REPAY" shows the repay button and
	 * "LOAN_DETAIL" hides it. With CLEAR_TOP, any activities above an existing instance of this
	 * screen in the task are finished.
	 */
	public static void startActivity(Context context,String loanId,String ACTIVITY_TYPE){
			Intent intent = new Intent(context,LoanDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("loanId",loanId);
			intent.putExtra("ACTIVITY_TYPE", ACTIVITY_TYPE);
			context.startActivity(intent);
	}
	private String loanId;
	/**
	 * Static, so the value is shared by all instances of this screen and outlives any one of them;
	 * initCommon writes it, and so does onResume for push launches.
	 */
	private static String ACTIVITY_TYPE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loandetail);
		initCommon();
		initTitle();
		initContent();
		// Opened from a push, the intent has no id; onResume reads the notification's instead.
		if (loanId != null) {
			v1LoanDetail();//获取借款详情
		}
	}

	private void initCommon() {
		// Null when the screen is started by a push notification rather than by startActivity.
		loanId = getIntent().getStringExtra("loanId");
		
		ACTIVITY_TYPE = getIntent().getStringExtra("ACTIVITY_TYPE");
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
		tv_title.setText("借款单");
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}
	private void initContent() {
		tv_createdtime = (TextView)findViewById(R.id.tv_createdtime);
		tv_loanno = (TextView)findViewById(R.id.tv_loanno);
		tv_principal = (TextView)findViewById(R.id.tv_principal);
		tv_days = (TextView)findViewById(R.id.tv_days);
		tv_auditfee = (TextView)findViewById(R.id.tv_auditfee);
		tv_administrationcost = (TextView)findViewById(R.id.tv_administrationcost);
		tv_interest = (TextView)findViewById(R.id.tv_interest);
		tv_totalrepaymentamount = (TextView)findViewById(R.id.tv_daoqihuankuane);
		tv_loanedtime = (TextView)findViewById(R.id.tv_repayedtime);
		
		tv_appointmentRepayedtime = (TextView)findViewById(R.id.tv_appointmentRepayedtime);
		tv_actualrepayedtime = (TextView)findViewById(R.id.tv_shijihuankuanri);
		
		tv_overduefinehint = (TextView)findViewById(R.id.tv_overduefinehint);
		tv_overduefinehint.setVisibility(View.GONE);
		tv_overduefine = (TextView)findViewById(R.id.tv_overduefine);
		
		tv_contract = (TextView)findViewById(R.id.tv_contract);
		tv_contract.setOnClickListener(this);
		tv_contract.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		btn_repay = (Button)findViewById(R.id.btn_repay);
		btn_repay.setOnClickListener(this);
		
		// Any other or missing type leaves the button's visibility as the layout declares it.
		if("LOAN_REPAY".equals(ACTIVITY_TYPE)){
			btn_repay.setVisibility(View.VISIBLE);
		}else if("LOAN_DETAIL".equals(ACTIVITY_TYPE)){
			btn_repay.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// 显示推送详情
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (null != click) {
			// A push launch is always treated as view-only, so the repay button is hidden.
			ACTIVITY_TYPE= "LOAN_DETAIL";
			btn_repay.setVisibility(View.GONE);
			String cusContent = click.getCustomContent();
			// The notification's custom content is JSON; its loanId value replaces any intent id,
			// turned into a string whatever its JSON type.
			HashMap<String, Object> mapContent = JsonUtil.fromJson(HashMap.class, cusContent);
			loanId = ""+mapContent.get("loanId");
			v1LoanDetail();//获取借款详情
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 返回调用
		XGPushManager.onActivityStoped(this);
	}
	/**
	 * The reply is handled in handleMessage under C_LOAN_V1_LOAN_DETAIL; both onCreate and
	 * onResume can call this.
	 */
	private void v1LoanDetail() {
		HashMap<String,Object> mapArg = new HashMap<String,Object>();
		mapArg.put("loanId", loanId);
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_LOAN_DETAIL, mapArg);
	}

	/**
	 * Runs only after a successful detail reply. Every time field is an epoch-millisecond string,
	 * parsed with Long.parseLong and formatted as year, month and day.
	 */
	private void showLoanDetail(){
		if(loanBean!=null){
			// A negative remainder means the agreed repayment date has passed, so the overdue-fine
			// hint is shown; a loan not yet paid out has no date ("0").
			int i_residual = DateUtil.dateSubtract(loanBean.getAppointmentRepayedTime(), ""+System.currentTimeMillis());
			if(i_residual<0 && !"0".equals(loanBean.getAppointmentRepayedTime())){
				tv_overduefinehint.setVisibility(View.VISIBLE);
			}else{
				tv_overduefinehint.setVisibility(View.GONE);
			}
			
			Long l_time = Long.parseLong(loanBean.getCreatedTime());
			tv_createdtime.setText("申请时间："+DateUtil.StrToData(l_time,"yyyy年MM月dd日"));
			tv_loanno.setText("借款编号："+loanBean.getLoanNo());
			tv_principal.setText("金额："+loanBean.getPrincipal()+"元");
			
			tv_days.setText("期限："+loanBean.getDays()+"天");
			tv_auditfee.setText("快速审理费："+loanBean.getAuditFee()+"元");
			tv_administrationcost.setText("账号管理费："+loanBean.getAdministrationCost()+"元");
			tv_interest.setText("利息："+loanBean.getInterest()+"元");
			tv_overduefine.setText("滞纳金："+loanBean.getOverdueFine()+"元");
			tv_totalrepaymentamount.setText("到期还款额："+loanBean.getAppointmentRepayedAmount()+"元");
			
			Long l_LoanedTime = Long.parseLong(loanBean.getLoanedTime());
			tv_loanedtime.setText("打款日："+DateUtil.StrToData(l_LoanedTime,"yyyy年MM月dd日"));
			
			Long l_AppointmentRepayedTime = Long.parseLong(loanBean.getAppointmentRepayedTime());
			tv_appointmentRepayedtime.setText("约定还款日："+DateUtil.StrToData(l_AppointmentRepayedTime,"yyyy年MM月dd日"));
			
			Long l_ActualRepayedTime = Long.parseLong(loanBean.getActualRepayedTime());
			tv_actualrepayedtime.setText("实际还款日："+DateUtil.StrToData(l_ActualRepayedTime,"yyyy年MM月dd日"));
			
		}
		
	}
	private LoanBean loanBean;
	/**
	 * Set by the repay-fee reply; until then v1LoanRepay does nothing.
	 */
	private FeeBean feeBean;
	private void v1LoanRepay() {
		if(feeBean!=null){
			// Passes the loan id, and the fee's period total as the amount, tagged "PAY_REPAY" for
			// the pay screen.
			PayActivity.startActivity(this, loanBean.getLoanId(),null,feeBean.getPeriodTotal(),"PAY_REPAY");
		}
	}
	
	private void v1LoanFee() {
		// The fee is keyed by the id from the loaded bean, not by the intent's id, so nothing is
		// sent before a detail has loaded.
		if(loanBean!=null){
			HashMap<String,Object> mapArg = new HashMap<String,Object>();
			mapArg.put("loanId", loanBean.getLoanId());
			showProgressDialog("");
			controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_LOAN_REPAY_FEE, mapArg);
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.arg1){
			case ControllerProtocol.C_LOAN_V1_LOAN_DETAIL:
				if(msg.arg2==0){
					// The fee request is chained here so it always uses a loaded loan id;
					// showLoanDetail runs first, so the record appears without waiting for the
					// fee.
					loanBean = (LoanBean)msg.obj;
					showLoanDetail();
					v1LoanFee();
				}else{
					showToast(""+msg.obj);
				}
				hideProgressDialog();
				break;
			case ControllerProtocol.C_LOAN_V1_LOAN_REPAY_FEE:
				if(msg.arg2==0){
					// Only stored, not shown; v1LoanRepay is its sole reader.
					feeBean = (FeeBean)msg.obj;
				}else{
					showToast(""+msg.obj);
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
			case R.id.btn_repay:
				v1LoanRepay();
				break;
			default:
				break;
		}
	}


	private void v1Articla() {
		// the agreement needs the loan id, which is known only after the detail has loaded
		if(loanBean==null){
			return;
		}
		String url=String.format(UrlHelp.URL_V1_LOAN_AGREEMENT, loanBean.getLoanId());
		url = UrlHelp.addBaseUrl(url+"?accessToken="+TokenUtil.getToken().getAccessToken());
		WebActivity.startActivity(this, "借款协议", url);
	}

}
