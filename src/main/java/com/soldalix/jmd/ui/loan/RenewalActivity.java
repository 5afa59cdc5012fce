/*
 * Shows the fees for renewing one loan and hands the user's choice on to payment. The loan id
 * comes from the launching intent, and the term is picked from two options in the grid. At start,
 * and again after each pick, a fee request goes to the controller with the loan id and the chosen
 * day count. The reply comes back through handleMessage, which stores it in feeBean and fills the
 * ten fee views. Confirm passes the loan id, the day count and the current period total to
 * PayActivity.
 */
package com.soldalix.jmd.ui.loan;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.UgvRenewalTimeAdapter;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.FeeBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.util.StringUtil;
import com.soldalix.jmd.views.UnClashGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class RenewalActivity extends BaseActivity implements View.OnClickListener {

	public View rlt_title;
	public View rlt_titleleft;
	public View rlt_titleright;
	public TextView tv_titleleft;
	public TextView tv_title;
	public TextView tv_titleright;

	private UnClashGridView ugv_time;
	private UgvRenewalTimeAdapter ugvTimeAdapter;
	private ArrayList<Object> list_time;

	private TextView tv_cost;
	private TextView tv_auditfee;
	private TextView tv_administrationcost;
	private TextView tv_interest;
	private TextView tv_overduefine;
	private TextView tv_newinterest;
	private TextView tv_newadministrationcost;
	private TextView tv_newauditfee;
	private TextView tv_newamount;
	private TextView tv_newprincipal;

	private Button btn_renewal;

	private String loanId;// 借款ID
	private String days;
	private FeeBean feeBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renewal);
		initCommon();
		initTitle();
		initContent();
		// This must run after initContent, because it reads the chosen term from ugvTimeAdapter,
		// which is only created there.
		v1LoanFee();
	}

	private void initCommon() {
		loanId = getIntent().getStringExtra("loanId");

	}

	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("续期");
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}

	private void initContent() {
		list_time = new ArrayList<Object>();
		list_time.add("7天");
		list_time.add("14天");
		ugv_time = (UnClashGridView) findViewById(R.id.ugv_time);
		// The adapter tracks which term is selected, and both v1LoanFee and renewal read that
		// selection back through getChooseDate.
		ugvTimeAdapter = new UgvRenewalTimeAdapter(this);
		ugvTimeAdapter.setChooseListener(new UgvRenewalTimeAdapter.ChooseListener() {

			@Override
			public void chooseResult(int chosePosition, Object choseData) {
				// Each pick sends a new quote request. feeBean and the views keep the previous
				// quote until that reply arrives.
				v1LoanFee();
			}
		});
		ugvTimeAdapter.setDataList(list_time);
		ugv_time.setAdapter(ugvTimeAdapter);
		tv_auditfee = (TextView) findViewById(R.id.tv_auditfee);
		tv_administrationcost = (TextView) findViewById(R.id.tv_administrationcost);
		tv_interest = (TextView) findViewById(R.id.tv_interest);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_overduefine = (TextView) findViewById(R.id.tv_overduefine);

		tv_newauditfee = (TextView) findViewById(R.id.tv_newauditfee);
		tv_newadministrationcost = (TextView) findViewById(R.id.tv_newadministrationcost);
		tv_newinterest = (TextView) findViewById(R.id.tv_newinterest);
		tv_newamount = (TextView) findViewById(R.id.tv_newamount);
		tv_newprincipal = (TextView) findViewById(R.id.tv_newprincipal);

		btn_renewal = (Button) findViewById(R.id.btn_renewal);
		btn_renewal.setOnClickListener(this);
		btn_renewal.setText("确认");

	}

	// 续期费用查询
	private void v1LoanFee() {
		// With no loan id, no request is sent and no progress dialog is shown, so the screen keeps
		// its layout defaults.
		if (!StringUtil.IsStringNull(loanId)) {
			// The day count is derived from the label text, for example "14天" becomes "14". The ""
			// + prefix turns a null choice into the text "null" rather than throwing.
			days = ("" + ugvTimeAdapter.getChooseDate()).replaceAll("天", "").trim();
			HashMap<String, Object> mapArg = new HashMap<String, Object>();
			mapArg.put("loanId", loanId);
			mapArg.put("days",days);
			// The dialog is hidden in handleMessage on both success and failure of
			// C_LOAN_V1_LOAN_RENEWAL_FEE.
			showProgressDialog("");
			controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_LOAN_RENEWAL_FEE, mapArg);
		}
	}

	private void showLoanFee() {
		// The first five views are filled from the Period getters and the other five from the
		// plain getters. Each value is shown with the 元 suffix appended as text.
		tv_cost.setText(feeBean.getPeriodCostTotal() + "元");
		tv_auditfee.setText("快速审理费：" + feeBean.getPeriodAuditFee() + "元");
		tv_administrationcost.setText("账号管理费：" + feeBean.getPeriodAdministrationCost() + "元");
		tv_interest.setText("利息：" + feeBean.getPeriodInterest() + "元");
		tv_overduefine.setText("滞纳金：" + feeBean.getPeriodOverdueFine() + "元");
		
		tv_newauditfee.setText("快速信审费：" + feeBean.getAuditFee() + "元");
		tv_newadministrationcost.setText("账号管理费：" + feeBean.getAdministrationCost() + "元");
		tv_newinterest.setText("利息：" + feeBean.getInterest() + "元");
		tv_newamount.setText(feeBean.getTotal() + "元");
		tv_newprincipal.setText("本金：" + feeBean.getPrincipal() + "元");
	}

	/**
	 * Relies on feeBean set by a successful 4029 reply; tapping confirm before any reply arrives
	 * has no quote to pass on, so nothing happens.
	 */
	private void renewal() {
		if (feeBean != null) {
			// The day count is read again here so that it matches the option selected at the
			// moment confirm is tapped.
			days = ("" + ugvTimeAdapter.getChooseDate()).replaceAll("天", "").trim();
			PayActivity.startActivity(this, loanId, days, feeBean.getPeriodCostTotal(), "PAY_RENEWAL");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 identifies the request. arg2 is 0 on success, and then obj is the FeeBean.
		// Otherwise obj holds text that is shown as a toast.
		switch (msg.arg1) {
		case ControllerProtocol.C_LOAN_V1_LOAN_RENEWAL_FEE:
			if (msg.arg2 == 0) {// 成功
				feeBean = (FeeBean) msg.obj;
				showLoanFee();
			} else {
				showToast("" + msg.obj);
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
		// rlt_titleright is registered as a click target but falls to default, so tapping it does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_renewal:
			renewal();
			break;
		case R.id.rlt_titleleft:
			finish();
			break;
		default:
			break;
		}
	}
}
