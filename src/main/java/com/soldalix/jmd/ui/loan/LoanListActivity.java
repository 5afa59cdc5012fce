/*
 * Lists the user's loans in pages of ten in a pull-to-refresh list. Every request goes through
 * v1GetLoan with the current page. The page number in the reply decides whether the list is
 * replaced or appended, and is then advanced. A refresh resets page to 1, while load-more reuses
 * whatever page the last reply left.
 */
package com.soldalix.jmd.ui.loan;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.XlvLoansAdapter;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoanListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

	private XlvLoansAdapter xlvLoansAdapter;
	private XListView xlv_loans;	
	private ArrayList<LoanBean> list_loans;
	/**
	 * Next page to request, counted from 1; after each successful reply it is one past the page
	 * the server returned.
	 */
	private int page =1;
	private int size =10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loanlist);
		initCommon();
		initTitle();
		initContent();
		showProgressDialog("");
		v1GetLoan();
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
		tv_title.setText(resources.getString(R.string.userloan));
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}
	
	private void initContent() {
		list_loans = new ArrayList<LoanBean>();
		
		xlv_loans = (XListView) findViewById(R.id.xlv_loans);
		xlvLoansAdapter = new XlvLoansAdapter(this);
		xlvLoansAdapter.setDataList(list_loans);
		xlv_loans.setAdapter(xlvLoansAdapter);
		xlv_loans.setXListViewListener(this);
	}

	private void v1GetLoan() {
		HashMap<String,Object> mapArg = new HashMap<String,Object>();
		mapArg.put("page", page);
		mapArg.put("size", size);
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_GET_LOAN, mapArg);
	}
	private void loadFinish(int count) {
		xlv_loans.stopRefresh();
		xlv_loans.stopLoadMore();
		xlv_loans.setRefreshTime("刚刚");
		// A short page means the end. E.g. with size 10, a reply of 4 loans shows the no-more
		// footer, while a full 10 offers loading more.
		if(count<size){
			xlv_loans.setFootText("没有更多借款了");
		}else{
			xlv_loans.setFootText("查看更多");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.arg1){
			case ControllerProtocol.C_LOAN_V1_GET_LOAN:
				if(msg.arg2==0){
					HashMap<String,Object> mapResult = (HashMap<String,Object>)msg.obj;
					// Uses the page echoed in the reply, not the one sent; a page-1 reply, such as
					// after a refresh, replaces the list so stale rows go.
					page =(Integer)mapResult.get("page");
					if(page==1)
						list_loans.clear();
					page++;
					List<LoanBean> list_datas = (ArrayList<LoanBean>)mapResult.get("loanBeans");
					list_loans.addAll(list_datas);
					// An empty list hides the view and turns off load-more.
					if(list_loans.isEmpty()){
						xlv_loans.setVisibility(View.GONE);
						xlv_loans.setPullLoadEnable(false);
					}else{
						xlv_loans.setVisibility(View.VISIBLE);
						xlv_loans.setPullLoadEnable(true);
					}
					xlvLoansAdapter.notifyDataSetChanged();
					loadFinish(list_datas.size());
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
			case R.id.rlt_titleleft:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes the reply clear the list before adding.
		page =1;
		v1GetLoan();
	}

	@Override
	public void onLoadMore() {
		// Unlike onCreate, no progress dialog is shown here.
		v1GetLoan();
	}
}
