/*
 * Takes a loan repayment or renewal. The user picks a pay channel, the server creates a payment
 * record, and the app then hands off either to a web page or to a bank-card payment SDK. The
 * launch extras set ACTIVITY_TYPE, which selects the request, the amount label and the result
 * screen. A click on next calls createPay; its response arrives in handleMessage, which stores
 * payBean and calls requestPay. requestPay reads repaymentWay and bankCardBean, which the channel
 * listener and the default-card response set earlier. Bank-card results return through the Handler
 * built in createHandler.
 */
package com.soldalix.jmd.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.UlvPayChannelAdapter;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.bean.PayBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.net.UrlHelp;
import com.soldalix.jmd.ui.main.WebActivity;
import com.soldalix.jmd.util.ImageUtil;
import com.soldalix.jmd.util.PayUtils;
import com.soldalix.jmd.util.TokenUtil;
import com.soldalix.jmd.views.UnClashListView;
import com.paylib.yintong.utils.BaseHelper;
import com.paylib.yintong.utils.LLPayOrder;
import com.paylib.yintong.utils.MobileSecurePayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener{
	
	public View rlt_title;
	public View rlt_titleleft;
	public View rlt_titleright;
	public TextView tv_titleleft;
	public TextView tv_title;
	public TextView tv_titleright;
	
	/**
	 * All three come from the launch intent; days is sent only with renewals, and str_money is
	 * only displayed.
	 */
	private String loanId, days, str_money;
	
	private TextView tv_money, tv_company;
	private TextView tv_again, tv_bank;
	private View rlt_selectbank;
	private Button btn_next;
	private EditText edt_fullname, edt_id_number, edt_phone, edt_captcha;
	private UnClashListView ulv_paychannel;
	private UlvPayChannelAdapter ulvPayChannelAdapter;
	private ArrayList<Object> list_paychannels;
	private ImageView imgv_bank;
	private View llt_bank;
	
	/**
	 * Static, so every instance of this class shares it; the Handler and showShroffAccount read
	 * it.
	 */
	private static String ACTIVITY_TYPE;
	private PayBean payBean;
	/**
	 * The chosen channel's index as a string, in the order of list_paychannels: "0" WeChat, "1"
	 * Alipay, "2" bank card.
	 */
	private String repaymentWay;
	private BankCardBean bankCardBean;
	private PayUtils payUtils;

	private int CHOOSE_BANK = 100;
	/**
	 * Built when the field is initialised, so it exists before requestPay passes it to the SDK.
	 */
	private Handler handler = createHandler(); 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		initCommon();
		initTitle();
		initContent();
		
	}
	
	private void initCommon() {
		loanId = getIntent().getStringExtra("loanId");//当前贷款的唯一标识，续期还款都需要
		days = getIntent().getStringExtra("days");
		str_money = getIntent().getStringExtra("str_money");
		ACTIVITY_TYPE = getIntent().getStringExtra("ACTIVITY_TYPE");
	}
	
	
	/**
	 * Launch helper; the four strings become the extras that initCommon reads back under the same
	 * keys.
	 */
	public static void startActivity(Context context, String loanId,  String days, String str_money, String ACTIVITY_TYPE) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("loanId", loanId);
		intent.putExtra("days", days);
		intent.putExtra("str_money", str_money);
		intent.putExtra("ACTIVITY_TYPE", ACTIVITY_TYPE);
		context.startActivity(intent);
	}
	
	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		//title栏右侧
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		//title栏左侧
		tv_titleleft = (TextView)findViewById(R.id.tv_titleleft);
		//title栏标题
		tv_title = (TextView)findViewById(R.id.tv_title);
		//title栏右侧文字
		tv_titleright = (TextView)findViewById(R.id.tv_titleright);
	}
	
	private void initContent() {
		
		tv_money = (TextView)findViewById(R.id.tv_money);
		tv_company = (TextView)findViewById(R.id.tv_company);
		
		list_paychannels = new ArrayList<Object>();
		list_paychannels.add("微信支付");
		list_paychannels.add("支付宝支付");
		list_paychannels.add("银行卡支付");
		ulv_paychannel = (UnClashListView)findViewById(R.id.ulv_paychannel);
		ulvPayChannelAdapter = new UlvPayChannelAdapter(this);
		ulvPayChannelAdapter.setCheckBankListener(new UlvPayChannelAdapter.CheckPayListener(){
			public void checkPayResult(int chosePosition, Object choseData) {
				// Choosing position 2, the bank card, fetches the default card and shows the card
				// row; any other choice hides the row.
				repaymentWay = chosePosition+"";
				showShroffAccount();
				if(2 == chosePosition ){
					v1GetBankCard();
					llt_bank.setVisibility(View.VISIBLE);
				}else{
					llt_bank.setVisibility(View.GONE);
				}
			}			
		});
		// Takes the adapter's initial selection, so repaymentWay is set even if the user never
		// taps a channel.
		repaymentWay = ulvPayChannelAdapter.getChosePosition()+"";
		ulvPayChannelAdapter.setDatas(list_paychannels);
		ulv_paychannel.setAdapter(ulvPayChannelAdapter);
		
		
		llt_bank = findViewById(R.id.llt_bank);
		llt_bank.setVisibility(View.GONE);
		rlt_selectbank = findViewById(R.id.rlt_selectbank);
		rlt_selectbank.setOnClickListener(this);
		imgv_bank = (ImageView)findViewById(R.id.imgv_bank);
		tv_bank = (TextView)findViewById(R.id.tv_bank);
		edt_fullname = (EditText)findViewById(R.id.edt_fullname);
		edt_id_number = (EditText)findViewById(R.id.edt_id_number);
		edt_phone = (EditText)findViewById(R.id.edt_phone);
		edt_captcha = (EditText)findViewById(R.id.edt_captcha);
		tv_again = (TextView)findViewById(R.id.tv_again);
		tv_again.setOnClickListener(this);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		
		showShroffAccount();
	}

	
	private void v1LoanRepay() {
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("loanId", loanId);
		mapArg.put("repaymentWay", repaymentWay);
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_LOAN_REPAY, mapArg);
	}
	
	private void v1LoanRenewal() {
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("loanId", loanId);
		mapArg.put("days", days);
		mapArg.put("repaymentWay", repaymentWay);
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_LOAN_RENEWAL, mapArg);
	}
	
	private void v1GetBankCard() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		// Page 1 with size 1 asks for a single card, which the response treats as the default.
		mapArg.put("page", "1");
		mapArg.put("size", "1");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_GET_BANK_CARD_DEFAULT, mapArg);
	}
	
	private void chooseBankCard() {
		// No card is returned to this activity directly; bankCardBean changes only when onResume
		// fetches the default card again.
		BankCardListActivity.startActivity(this, null, "BANK_ACTIVITY");
	}
	
	private void showBankCard() {
		if(null != bankCardBean){
			// Looks up an asset icon named after the card's bank code. If none loads, the icon is
			// hidden, but the bank name is still set.
			Bitmap btm_bank = ImageUtil.getImageFromAssetsFile(this, "bank_icon/"+bankCardBean.getBank()+".png");
			if(null != btm_bank){
				imgv_bank.setImageBitmap(btm_bank);
				imgv_bank.setVisibility(View.VISIBLE);
			}else{
				imgv_bank.setVisibility(View.GONE);
			}
			tv_bank.setText(bankCardBean.getBankName());
		}
	}
	
	private void showShroffAccount() {
		if("PAY_REPAY".equals(ACTIVITY_TYPE)){
			tv_money.setText("秒贷还款："+str_money+"元");
		}else if("PAY_RENEWAL".equals(ACTIVITY_TYPE)){
			tv_money.setText("秒贷续期："+str_money+"元");
		}
		
		// The merchant line is visible only for the bank card channel; for other channels its text
		// is set while the view stays hidden.
		if("2".equals(repaymentWay)){
			tv_company.setVisibility(View.VISIBLE);
			tv_company.setText("收款商户：示例商户甲");
		}else{
			tv_company.setVisibility(View.GONE);
			tv_company.setText("收款商户：示例商户乙");
		}
		
	}
	
	private void createPay() {
		// Created before the request, so requestPay can build a bank-card order from it when the
		// response arrives.
		payUtils = new PayUtils(this);
		// For any ACTIVITY_TYPE other than these two, no request is sent and no payment starts.
		if("PAY_REPAY".equals(ACTIVITY_TYPE)){
			v1LoanRepay();
		}else if("PAY_RENEWAL".equals(ACTIVITY_TYPE)){
			v1LoanRenewal();
		}
	}
	
	private void requestPay() {

		if("1".equals(repaymentWay)) {
			// The web channels append the access token and payBean's repaymentId as query
			// parameters, resolve the path against the base URL, and open it in WebActivity.
			String str_url = UrlHelp.URL_V1_GUIDEPAY_ALIPAY+"?accessToken="+TokenUtil.getToken().getAccessToken()+"&repaymentId="+payBean.getRepaymentId();
			str_url = UrlHelp.addBaseUrl(str_url);
			WebActivity.startActivity(this, "支付宝支付", str_url);
		}else if("0".equals(repaymentWay)) {
			String str_url = UrlHelp.URL_V1_GUIDEPAY_WEIXINPAY+"?accessToken="+TokenUtil.getToken().getAccessToken()+"&repaymentId="+payBean.getRepaymentId();
			str_url = UrlHelp.addBaseUrl(str_url);
			WebActivity.startActivity(this, "微信支付", str_url);
		}else if("2".equals(repaymentWay)) {//银行卡支付
			// Runs after the server has already answered, so a missing card only shows a toast,
			// and the user must press next again.
			if(null == bankCardBean){
				showToast("请选择银行卡");
			}else{
				// The order is turned into JSON and passed to the SDK along with the Handler and
				// the value 1, which the Handler's switch matches as msg.what.
				LLPayOrder llPayOrder  = payUtils.createPayOrder(ACTIVITY_TYPE, payBean, bankCardBean.getNo());
				String content4Pay = BaseHelper.toJSONString(llPayOrder);
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.payAuth(content4Pay, handler,
						1, this, false);
				if (bRet) {
					System.out.print("");
				}
			}
			
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();//<------不要忘记了。。。。。。。。。。。。
		showProgressDialog("");	
		// Fetches the default card again each time the screen returns to the front, including when
		// the card list screen closes.
		v1GetBankCard();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.arg1){
		case ControllerProtocol.C_LOAN_V1_LOAN_RENEWAL:
			if(0 == msg.arg2){
				// Renewal and repay responses are handled the same way: store the payment record,
				// then continue with the chosen channel.
				payBean = (PayBean) msg.obj;
				requestPay();
			} else {
				showToast(""+msg.obj);
			}
			hideProgressDialog();
			break;
			
		case ControllerProtocol.C_LOAN_V1_LOAN_REPAY:
			if(0 == msg.arg2){
				payBean = (PayBean) msg.obj;
				requestPay();
			} else {
				showToast(""+msg.obj);
			}
			hideProgressDialog();
			break;
			
		case ControllerProtocol.C_LOAN_V1_GET_BANK_CARD_DEFAULT:
			if(0 == msg.arg2){
				HashMap<String, Object> mapResult = (HashMap<String, Object>)msg.obj; 
				List<BankCardBean> list_datas = (List<BankCardBean>)mapResult.get("bankCardBeans");
				// An empty list leaves any card loaded earlier in place.
				if(!list_datas.isEmpty()){
					bankCardBean = list_datas.get(0);
					showBankCard();
				}
				
			} else {
				showToast(""+msg.obj);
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
		case R.id.btn_next:
			createPay();
			break;
		case R.id.rlt_selectbank:
			chooseBankCard();
			break;
		}
		
	}
	
	public Handler createHandler() {
		Handler _handler = new Handler() {
			public void handleMessage(Message msg) {
				// The cast happens before msg.what is checked, so every message sent to this
				// Handler must carry a String or null.
				String strRet = (String) msg.obj;

				switch (msg.what) {
				case 1: {
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					String retCode = objContent.optString("ret_code");
					String retMsg = objContent.optString("ret_msg");

					// A "0000" ret_code opens the success screen and closes this one. Any code
					// other than "0000" or "2008" opens the failure screen and leaves this screen
					// open.
					if ("0000".equals(retCode)) {
						PayResultActivity.startActivity(PayActivity.this, ACTIVITY_TYPE, true);
						finish();
					} else {
						// A "2008" code with result_pay PROCESSING is a payment still pending: it is
						// neither shown as failed nor offered again. For any other result_pay under
						// that code nothing happens here.
						if ("2008".equals(retCode)) {
							String resulPay = objContent
									.optString("result_pay");
							if ("PROCESSING".equalsIgnoreCase(resulPay)) {// 支付单处理中
								showToast("支付单处理中");
								finish();
							}
						} else {
							PayResultActivity.startActivity(PayActivity.this, ACTIVITY_TYPE, false);
						}
					}
				}
				}
				super.handleMessage(msg);
			}
		};
		return _handler;
	}
	
}
