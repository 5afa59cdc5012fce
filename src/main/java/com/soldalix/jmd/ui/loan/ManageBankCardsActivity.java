/*
 * Lists the user's bank cards in a paged list with pull-to-refresh, and removes a card from it
 * once the server confirms a delete. Requests go out through the inherited controller. Their
 * results come back in handleMessage, keyed by msg.arg1, where an msg.arg2 of 0 means success. The
 * page field is shared by the request and response paths: refresh and resume reset it to 1, and
 * each successful response stores the server's page and advances it, so the next load-more asks
 * for the following page.
 */
package com.soldalix.jmd.ui.loan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.XlvManageBankCardAdapter;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 修改银行卡
 */
public class ManageBankCardsActivity extends BaseActivity implements View.OnClickListener , XListView.IXListViewListener{
	//title栏相关
	public View rlt_title;
	public View rlt_titleleft;
	public View rlt_titleright;
	public TextView tv_titleleft;
	public TextView tv_title;
	public TextView tv_titleright;
	public ImageView imgv_titleright;
	
	private View v_addbankcard;
	private XListView xlv_managebankcard;
	private XlvManageBankCardAdapter xlvManageBankCardAdapter;
	private Button btn_yes;
	/**
	 * Changed in place by the response handlers, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<BankCardBean> list_bankcards = new ArrayList<BankCardBean>();
	private int page = 0;
	/**
	 * Sent as the page size with every request; loadFinish also compares the received count
	 * against it.
	 */
	private int size = 10;
	/**
	 * The card awaiting delete confirmation; the delete response matches list entries against its
	 * id.
	 */
	private BankCardBean deleteCard;
	private LoanBean loanBean;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managebankcards);
		
		initCommon();
		initTitle();
		initContent();
		
	}
	
	private void initCommon() {
		loanBean = (LoanBean)getIntent().getSerializableExtra("loanBean");
	}
	
	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		//title栏右侧
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		rlt_titleright.setVisibility(View.INVISIBLE);//先不显示
		//title栏左侧
		tv_titleleft = (TextView)findViewById(R.id.tv_titleleft);
		tv_titleleft.setVisibility(View.VISIBLE);
		//title栏标题
		tv_title = (TextView)findViewById(R.id.tv_title);
		//title栏右侧图像
		tv_titleright = (TextView)findViewById(R.id.tv_titleright);
		imgv_titleright = (ImageView)findViewById(R.id.imgv_titleright);
		imgv_titleright.setImageResource(R.drawable.img_manage);
		
	}
	
	private void initContent() {
		v_addbankcard = findViewById(R.id.v_addbankcard);
		v_addbankcard.setOnClickListener(this);
		v_addbankcard.setVisibility(View.GONE);
		
		xlv_managebankcard = (XListView)findViewById(R.id.xlv_bankcards);
		xlv_managebankcard.setPullLoadEnable(true);
		xlv_managebankcard.setPullRefreshEnable(true);
		xlv_managebankcard.setXListViewListener(this);
		xlvManageBankCardAdapter = new XlvManageBankCardAdapter(this);
		xlvManageBankCardAdapter.setDataList(list_bankcards);
		xlv_managebankcard.setAdapter(xlvManageBankCardAdapter);
		
		btn_yes = (Button)findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(this);
		btn_yes.setText("保存");
		
	}
	
	private void v1GetBankCard() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("page", page);
		mapArg.put("size", size);
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_GET_MANAGE_BANK_CARD, mapArg);
	}
	
	/**
	 * Stores the card so the asynchronous response can find it; the list is left unchanged until
	 * the server answers.
	 */
	public void v1BankCardDelete(BankCardBean bankCardBean) {
		deleteCard = bankCardBean;
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("bankCardId", bankCardBean.getBankCardId());
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_BANK_CARD_DELETE, mapArg);	
	}
	
	public void onResume() {
		super.onResume();
		showProgressDialog("");		
		// Restarting at page 1 makes the response clear the old entries before adding new ones.
		page = 1;
		v1GetBankCard();
	};
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.arg1){
		case ControllerProtocol.C_LOAN_V1_GET_MANAGE_BANK_CARD:
			if(0 == msg.arg2){
				HashMap<String, Object> mapResult = (HashMap<String, Object>)msg.obj; 
				// The server's page, not the local one, decides whether to clear. Page 1 replaces
				// the list and later pages append. A response with page 2 leaves page at 3 for the
				// next load-more.
				page = (Integer)mapResult.get("page");
				if(1 == page){list_bankcards.clear();}
				page++;
				List<BankCardBean> list_datas = (List<BankCardBean>)mapResult.get("bankCardBeans");
				list_bankcards.addAll(list_datas);
				// Both branches hide the add-card view; only the list's visibility depends on
				// whether any card is left.
				if(list_bankcards.isEmpty()){
					v_addbankcard.setVisibility(View.GONE);
					xlv_managebankcard.setVisibility(View.GONE);
				}else{
					v_addbankcard.setVisibility(View.GONE);
					xlv_managebankcard.setVisibility(View.VISIBLE);
				}
				xlvManageBankCardAdapter.notifyDataSetChanged();
				loadFinish(list_datas.size());
				
			} else {
				Toast.makeText(this, ""+msg.obj, Toast.LENGTH_SHORT).show();
				// Both indicators are stopped here because loadFinish runs only on success.
				xlv_managebankcard.stopRefresh();
				xlv_managebankcard.stopLoadMore();
			}
			hideProgressDialog();
			break;
			
		case ControllerProtocol.C_LOAN_V1_BANK_CARD_DELETE:
			if(0 == msg.arg2){
				// Removes the first entry whose id equals the deleted card's id, then the break
				// leaves the loop at once, so the iterator never advances over the changed list.
				for(BankCardBean bankCardBean : list_bankcards){
					if(bankCardBean.getBankCardId().equals(deleteCard.getBankCardId())){
						list_bankcards.remove(bankCardBean);
						break;
					}
				}
				xlvManageBankCardAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, ""+msg.obj, Toast.LENGTH_SHORT).show();
			}
			hideProgressDialog();
			break;
		}
		return false;
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.rlt_titleleft:
			finish();
			break;
		case R.id.btn_yes:
			finish();
			break;
			
		case R.id.v_addbankcard:
			Intent intentAddBankCard = new Intent(this, AddBankCardActivity.class);
			intentAddBankCard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAddBankCard.putExtra("ACTIVITY_TYPE", "ADD_CARD");
			startActivity(intentAddBankCard);
			break;
		}
		
	}

	/**
	 * A pull-down restarts from page 1; onLoadMore reuses whatever page the last response left.
	 */
	public void onRefresh() {
		page = 1;
		v1GetBankCard();
	}

	public void onLoadMore() {
		v1GetBankCard();
	}
	
	private void loadFinish(int count){
		xlv_managebankcard.stopRefresh();
		xlv_managebankcard.stopLoadMore();
		xlv_managebankcard.setRefreshTime("刚刚");
		// Fewer items than size, e.g. 7 of 10, means the last page was reached; a full page offers
		// another load.
		if(count < size){
			xlv_managebankcard.setFootText("没有更多数据了");
		}else{
			xlv_managebankcard.setFootText("查看更多");
		}
	}
	
	

}
