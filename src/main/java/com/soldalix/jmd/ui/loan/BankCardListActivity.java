/*
 * Shows the user's bank cards in a paged pull-to-refresh list and, when opened for a loan, submits
 * the loan with the chosen card and runs the card-signing steps. onResume resets paging and
 * requests cards. Controller replies reach handleMessage keyed by msg.arg1, with msg.arg2 == 0
 * meaning success. After every card load, defaultBankCard is picked again. In loan mode btn_yes
 * posts the loan, and the reply either applies for the plan directly or opens the payment
 * library's signing flow, whose result comes back through the Handler from createHandler and can
 * also end in v1PlanApply.
 */
package com.soldalix.jmd.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.XlvBankCardsAdapter;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.ui.main.MainActivity;
import com.soldalix.jmd.util.PayUtils;
import com.soldalix.jmd.views.XListView;
import com.paylib.yintong.utils.BaseHelper;
import com.paylib.yintong.utils.LLPayOrder;
import com.paylib.yintong.utils.MobileSecurePayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择银行卡
 */
public class BankCardListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/** 页面类型 */
	private static String ACTIVITY_TYPE;

	public View rlt_title;
	/** 左边部分 */
	public View rlt_titleleft;
	public TextView tv_titleleft;
	/** 中间部分 */
	public TextView tv_title;
	/** 右边部分 */
	public View rlt_titleright;
	public TextView tv_titleright;
	public ImageView imgv_titleright;

	/** 添加银行卡 */
	private View v_addbankcard;

	/** 绑定银行卡 */
	private XListView xlv_bankcards;
	private XlvBankCardsAdapter xlvBankCardsAdapter;
	/**
	 * Changed only in place (clear, addAll, setIsDefault), and each change is followed by
	 * notifyDataSetChanged on the adapter it was handed to during setup.
	 */
	private ArrayList<BankCardBean> list_bankcards = new ArrayList<BankCardBean>();
	/**
	 * Next page to request; the bank-card reply overwrites it with the page it echoes and adds
	 * one, so after page 1 loads this is 2.
	 */
	private int page = 1;
	/**
	 * Page size sent with each request; loadFinish also uses it as the "full page" threshold.
	 */
	private int size = 20;

	/** 确定 */
	private Button btn_yes;
	/** 签约 */
	private Handler handler = createHandler();
	private PayUtils payUtils;
	/**签约数据*/
	private String llpayUserId,noAgree;
	/**
	 * Null until a non-empty card list loads, and replaced by the reply of a set-default request.
	 */
	private BankCardBean defaultBankCard;//默认银行卡
	/**
	 * Starts as the intent extra and is replaced by the post-loan reply, so the later signing and
	 * plan-apply calls use the server's loan data.
	 */
	private LoanBean loanBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcardlist);
		initCommon();
		initTitle();
		initContent();
	}

	/**
	 * 启动
	 * @param context
	 */
	public static void startActivity(Context context,LoanBean loanBean,String ACTIVITY_TYPE) {
		Intent intent = new Intent(context, BankCardListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("loanBean",loanBean);
		intent.putExtra("ACTIVITY_TYPE", ACTIVITY_TYPE);
		context.startActivity(intent);
	}

	/**
	 * Must run before initContent, which reads ACTIVITY_TYPE to label btn_yes.
	 */
	private void initCommon() {
		loanBean = (LoanBean) getIntent().getSerializableExtra("loanBean");
		ACTIVITY_TYPE = getIntent().getStringExtra("ACTIVITY_TYPE");
	}

	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);
		/******************** 左边部分 ********************/
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		/******************** 右边部分 ********************/
		rlt_titleright = findViewById(R.id.rlt_titleright);
		rlt_titleright.setOnClickListener(this);
		// The right title area shows only the manage icon; its text view is hidden just below.
		rlt_titleright.setVisibility(View.VISIBLE);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_titleleft.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择银行卡");
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
		tv_titleright.setVisibility(View.GONE);
		imgv_titleright = (ImageView) findViewById(R.id.imgv_titleright);
		imgv_titleright.setImageResource(R.drawable.img_manage);
	}

	private void initContent() {
		v_addbankcard = findViewById(R.id.v_addbankcard);
		v_addbankcard.setOnClickListener(this);
		xlv_bankcards = (XListView) findViewById(R.id.xlv_bankcards);
		// Enabling both gestures routes pulls to onRefresh and onLoadMore.
		xlv_bankcards.setPullLoadEnable(true);
		xlv_bankcards.setPullRefreshEnable(true);
		xlv_bankcards.setXListViewListener(this);
		xlvBankCardsAdapter = new XlvBankCardsAdapter(this);
		xlvBankCardsAdapter.setDataList(list_bankcards);
		xlv_bankcards.setAdapter(xlvBankCardsAdapter);
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(this);
		// For any other type the button keeps its label from the layout.
		if ("BANK_ACTIVITY".equals(ACTIVITY_TYPE)) {
			btn_yes.setText("确定");
		} else if ("LOAN_ACTICITY".equals(ACTIVITY_TYPE)) {
			btn_yes.setText("签约");
		}
	}

	/**
	 * 获取银行卡
	 */
	private void v1GetBankCard() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("page", page);
		mapArg.put("size", size);
		// The reply is handled in the C_LOAN_V1_GET_BANK_CARD case, which decides whether the list
		// is replaced or appended to.
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_GET_BANK_CARD, mapArg);
	}

	/**
	 * 下单
	 */
	public void v1PostLoan() {
		// Both a chosen card and a non-empty list are required before a loan is posted.
		if (defaultBankCard == null || list_bankcards.isEmpty()) {
			showToast("请添加收款的银行卡");
			return;
		}
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("principal", loanBean.getPrincipal());
		mapArg.put("days", loanBean.getDays());
		mapArg.put("bankCardId",defaultBankCard.getBankCardId());
		// Hidden by the failure branch of the post-loan reply, or by constructSignCard, or by the
		// plan-apply reply on success.
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_POST_LOAN, mapArg);
	}

	/**
	 * 借款关联银行卡
	 */
	private void v1LoanRelevantBankCard() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("loadId", loanBean.getLoanId());
		mapArg.put("bankCardId", list_bankcards.get(0).getBankCardId());
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_LOAN_RELEVANT_BANK_CARD, mapArg);
	}

	/**
	 * 设置银行卡为默认
	 */
	public void v1BankCardDefault(BankCardBean bankCardBean) {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("bankCardId", bankCardBean.getBankCardId());
		mapArg.put("isDefault", "true");
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_BANK_CARD_DEFAULT, mapArg);
	}

	/**
	 * 生成签约订单
	 */
	private void createSignOrder() {
		payUtils = new PayUtils(this);
		LLPayOrder llPayOrder = payUtils.createSignOrder(loanBean);
		String content4Pay = BaseHelper.toJSONString(llPayOrder);
		MobileSecurePayer msp = new MobileSecurePayer();
		msp.payRepayment(content4Pay, handler, 1, this, false);
		System.out.println("");
	}

	/**
	 * 生成签约订单
	 */
	private void constructSignCard() {
		// Hides the post-loan dialog before the payment library takes over the screen.
		hideProgressDialog();
		payUtils = new PayUtils(this);
		LLPayOrder llPayOrder = payUtils.constructSignCard(loanBean);
		String content4Pay = BaseHelper.toJSONString(llPayOrder);
		MobileSecurePayer msp = new MobileSecurePayer();
		// The order is built from the loanBean returned by the post-loan reply and passed as JSON;
		// the result comes back on handler as what == 1.
		msp.paySign(content4Pay, handler, 1, this, false);
		System.out.println("");
	}

	/**
	 * 查询签约数据
	 */
	private void v1LLPayAccreditData() {
		if (defaultBankCard == null) {
			showToast("请选择银行卡");
			return;
		}
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("loanId", loanBean.getLoanId());
		mapArg.put("bankCardNo", defaultBankCard.getNo());
		mapArg.put("llpayUserId", llpayUserId);
		mapArg.put("noAgree", noAgree);
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_LLPAY_ACCREDIT_DATA, mapArg);
	}

	/**
	 * 签约申请
	 */
	private void v1PlanApply() {
		HashMap<String, String> mapArg = new HashMap<String, String>();
		mapArg.put("loanId", loanBean.getLoanId());
		mapArg.put("bankCardNo", defaultBankCard.getNo());
		mapArg.put("llpayUserId", llpayUserId);
		mapArg.put("noAgree", noAgree);
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN, ControllerProtocol.C_LOAN_V1_LLPAY_PLAN_APPLY, mapArg);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, for example after the add or manage card
		// screens, so the list is reloaded from page 1.
		showProgressDialog("");
		page = 1;
		// 获取银行卡
		v1GetBankCard();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 picks the request, arg2 is 0 on success, and obj holds either the result or the
		// error text shown in the toast.
		switch (msg.arg1) {
		/**
		 * 下单
		 */
		case ControllerProtocol.C_LOAN_V1_POST_LOAN:
			if (msg.arg2 == 0) {
				loanBean = (LoanBean) msg.obj;
				// A card with status "2" skips the signing flow and goes straight to the plan
				// application.
				if ("2".equals(defaultBankCard.getStatus())) {
					v1PlanApply();
				}else {
					constructSignCard();
				}
			} else {
				showToast(msg.obj + "");
				hideProgressDialog();
			}
			break;
		/**
		 * 获取银行卡
		 */
		case ControllerProtocol.C_LOAN_V1_GET_BANK_CARD:
			if (msg.arg2 == 0) {
				HashMap<String, Object> mapResult = (HashMap<String, Object>) msg.obj;
				// Example: a reply for page 1 with 20 cards clears the list, adds the 20, and sets
				// page to 2, so the next onLoadMore asks for page 2; a reply for page 2 appends
				// instead.
				page = (Integer) mapResult.get("page");
				if (page == 1) {
					list_bankcards.clear();
				}
				page++;
				List<BankCardBean> list_datas = (List<BankCardBean>) mapResult
						.get("bankCardBeans");
				list_bankcards.addAll(list_datas);
				// An empty result shows the add-card entry in place of the list.
				if (list_bankcards.isEmpty()) {
					v_addbankcard.setVisibility(View.VISIBLE);
					xlv_bankcards.setVisibility(View.GONE);
				} else {
					// Each load selects the card marked default ("1"), or else the first card.
					defaultBankCard = list_bankcards.get(0);
					for (BankCardBean bankCardBean : list_bankcards) {
						if ("1".equals(bankCardBean.getIsDefault())) {
							defaultBankCard = bankCardBean;
						}
					}
					v_addbankcard.setVisibility(View.GONE);
					xlv_bankcards.setVisibility(View.VISIBLE);
				}
				xlvBankCardsAdapter.notifyDataSetChanged();
				// Passes only this page's count, not the total, so the footer reflects whether
				// this page was full.
				loadFinish(list_datas.size());
			} else {
				// On failure both spinners stop, but page and the current list are kept, so a
				// retry asks for the same page.
				showToast(msg.obj + "");
				xlv_bankcards.stopRefresh();
				xlv_bankcards.stopLoadMore();
			}
			hideProgressDialog();
			break;
		/**
		 * 借款关联银行卡
		 */
		case ControllerProtocol.C_LOAN_V1_LOAN_RELEVANT_BANK_CARD:
			// The reply is not checked; only the dialog is closed.
			hideProgressDialog();
			break;
		/**
		 * 设置银行卡为默认
		 */
		case ControllerProtocol.C_LOAN_V1_BANK_CARD_DEFAULT:
			if (msg.arg2 == 0) {
				// The reply's card becomes the default, and the "1"/"0" flags are rewritten so the
				// selection loop on the next load picks the same card.
				defaultBankCard = (BankCardBean) msg.obj;
				for (BankCardBean bankCardBean : list_bankcards) {
					if (defaultBankCard.getBankCardId().equals(
							bankCardBean.getBankCardId())) {
						bankCardBean.setIsDefault("1");
					} else {
						bankCardBean.setIsDefault("0");
					}
				}
				xlvBankCardsAdapter.notifyDataSetChanged();
			} else {
				showToast(msg.obj + "");
			}
			hideProgressDialog();
			break;
			/**
			 * 查询签约数据
			 */
		case ControllerProtocol.C_LOAN_V1_LLPAY_ACCREDIT_DATA:
			if (msg.arg2 != 0) {
				 showToast(msg.obj + "");
			}
			hideProgressDialog();
			break;
			/**
			 * 签约申请
			 */
		case ControllerProtocol.C_LOAN_V1_LLPAY_PLAN_APPLY:
			if (msg.arg2 == 0) {
				// A successful application leaves the flow: main screen opens and this screen
				// closes.
				MainActivity.startActivity(this,null);
				finish();
			
			} else {
				showToast(msg.obj + "");
			}
			hideProgressDialog();
			break;
		default:
			break;
		}
		// Returns false in every case.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/******************* 左边部分 START *******************/
		case R.id.rlt_titleleft:
			finish();
			break;
		/******************* 右边部分 START *******************/
		case R.id.rlt_titleright:
			Intent intentManageBankCards = new Intent(this,
					ManageBankCardsActivity.class);
			// CLEAR_TOP reuses an existing instance of the target if it is already in the task.
			intentManageBankCards.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentManageBankCards);
			break;
		case R.id.v_addbankcard:
			Intent intentAddBankCard = new Intent(this,
					AddBankCardActivity.class);
			intentAddBankCard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Tells the add-card screen which mode to open in.
			intentAddBankCard.putExtra("ACTIVITY_TYPE", "ADD_CARD");
			startActivity(intentAddBankCard);
			break;
		case R.id.btn_yes:
			if ("BANK_ACTIVITY".equals(ACTIVITY_TYPE)) {
				finish();
			} else if ("LOAN_ACTICITY".equals(ACTIVITY_TYPE)) {
					// In loan mode the button posts the loan, which starts the signing chain.
					v1PostLoan();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * XListView刷新监听器
	 */
	@Override
	public void onRefresh() {
		// Refresh restarts at page 1; onLoadMore below sends the page already advanced by the
		// previous reply.
		page = 1;
		// 获取银行卡
		v1GetBankCard();
	}

	/**
	 * XListView刷新监听器
	 */
	@Override
	public void onLoadMore() {
		// 获取银行卡
		v1GetBankCard();
	}

	/**
	 * The parameter shadows the field; for example 20 cards against this.size 20 shows "查看更多", and
	 * 7 cards shows "没有更多数据了". Only the footer text changes, and pull-to-load stays enabled.
	 */
	private void loadFinish(int size) {
		xlv_bankcards.stopRefresh();
		xlv_bankcards.stopLoadMore();
		xlv_bankcards.setRefreshTime("刚刚");
		if (size < this.size) {
			xlv_bankcards.setFootText("没有更多数据了");
		} else {
			xlv_bankcards.setFootText("查看更多");
		}
	}
	
	public Handler createHandler() {

		// The no-argument Handler binds to the looper of the thread that creates it, here the
		// thread building the activity.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj is cast to String before the switch, so every message sent here must
				// carry a string.
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					String retCode = objContent.optString("ret_code");
					String retMsg = objContent.optString("ret_msg");
					// "0000" stores the returned user_id and no_agree before applying; "1800"
					// applies with whatever values are already held.
					if ("0000".equals(retCode)) {
						llpayUserId = objContent.optString("user_id");
						noAgree = objContent.optString("no_agree");
						v1PlanApply();
					} else if ("1800".equals(retCode)) {
						v1PlanApply();
					} else if ("2008".equals(retCode)) {
						String resulPay = objContent.optString("result_pay");
						// For "2008" a toast appears only when result_pay is PROCESSING, compared
						// case-insensitively; any other result_pay shows nothing.
						if ("PROCESSING".equalsIgnoreCase(resulPay)) {
							showToast("签约失败，请重试");
						}
					} else {
						showToast("签约失败，请重试");
					}
				}
				break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		return handler;

	}

}
