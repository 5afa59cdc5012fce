/*
 * Screen showing a promotion carousel above one of three panels: borrow/login, loan waiting, or
 * repayment countdown. Requests go out through controller.sendMessageByParm with a command code.
 * Replies return to handleMessage, keyed by msg.arg1, with msg.arg2 == 0 meaning success and
 * msg.obj carrying the result or an error text. onActivityCreated builds the views and requests
 * promotions once. onResume requests the latest loan on every resume; its reply stores loanBean
 * and showView picks the panel from the login state and the loan status.
 */
package com.soldalix.jmd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.ScrollShowAdapter;
import com.soldalix.jmd.base.BaseFragment;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.bean.PromotionBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.ui.loan.LoanActivity;
import com.soldalix.jmd.ui.loan.LoanDetailActivity;
import com.soldalix.jmd.ui.loan.RenewalActivity;
import com.soldalix.jmd.ui.login.PhoneActivity;
import com.soldalix.jmd.util.DateUtil;
import com.soldalix.jmd.util.UserUtil;
import com.soldalix.jmd.views.CircleProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：秒贷Fragment
 *
 *
 */
public class MiaodaiFragment extends BaseFragment implements View.OnClickListener {

	private ScrollView slv_miaodai;
	// 滑动视图
	public ViewPager vp_scrollshow;
	/**
	 * Drives the carousel's automatic paging through the codes 1, 2 and 4. It holds the activity
	 * through a WeakReference.
	 */
	public ScrollShowAdapter.ScrollShowHandler scrollShowHandler;
	public ScrollShowAdapter scrollShowAdapter;
	/**
	 * The page list handed to the adapter; the promotion reply clears and refills this same list.
	 */
	private ArrayList<View> viewPromtions;
	private View v_login;
	private View v_loandeadline;
	private View v_loanwait;
	private Button btn_login;
	private ImageView imgv_wailt;
	private CircleProgressView circleProgressView;
	private TextView tv_hintcountdown;
	private TextView tv_countdown;
	private TextView tv_amount;
	private TextView tv_deadline;
	private TextView tv_payhint;
	private Button btn_repay;
	private Button btn_renewal;
	/**
	 * Paging arguments sent with the promotion request; nothing shown changes them.
	 */
	private int page = 1;
	private int size = 10;
	/**
	 * Null until a successful latest-loan reply. It is read by showView, v1LoanCannel and the
	 * repay and renewal clicks.
	 */
	private LoanBean loanBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActive() {
		super.onActive();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_miaodai, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initContent must run before v1Promotion, because the promotion reply fills viewPromtions
		// and notifies scrollShowAdapter, both created there.
		initCommon();
		initContent();
		v1Promotion();
	}

	/**
	 * @fn private void initCommon()
	 * @details 初始化共通部分
	 */
	private void initCommon() {

	}

	/**
	 * @fn private void initContent()
	 * @details 初始化内容部分
	 */
	private void initContent() {
		viewPromtions = new ArrayList<View>();
		// Views are looked up on the activity, not on the inflated fragment view, so the layout
		// must already be attached when this runs.
		slv_miaodai = (ScrollView) activity.findViewById(R.id.slv_miaodai);
		vp_scrollshow = (ViewPager) activity.findViewById(R.id.vp_scrollshow);
		scrollShowAdapter = new ScrollShowAdapter(activity);
		scrollShowAdapter.setData(viewPromtions);
		scrollShowHandler = new ScrollShowAdapter.ScrollShowHandler(new WeakReference<>(
				activity));
		vp_scrollshow.setAdapter(scrollShowAdapter);
		vp_scrollshow.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 4：更新当前位置
				scrollShowHandler.sendMessage(Message.obtain(scrollShowHandler,
						4, position, 0));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					// 2：停止自动滚动
					scrollShowHandler.sendEmptyMessage(2);

					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					// 1：开始自动滚动
					scrollShowHandler.sendEmptyMessageDelayed(
							1, 5000);
				default:
					break;
				}
			}
		});
		vp_scrollshow.setCurrentItem(1073741823);
		// Auto paging starts 5000 ms after setup even if the user never touches the pager.
		scrollShowHandler.sendEmptyMessageDelayed(1, 5000);
		v_login=activity.findViewById(R.id.v_login);
		// Until the latest-loan reply arrives, only the borrow/login panel is visible.
		v_login.setVisibility(View.VISIBLE);
		v_loandeadline=activity.findViewById(R.id.v_loandeadline);
		v_loandeadline.setVisibility(View.GONE);
		v_loanwait=activity.findViewById(R.id.v_loanwait);
		v_loanwait.setVisibility(View.GONE);
		btn_login=(Button)v_login.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		// The same button either opens the loan page or the phone login page, decided in onClick.
		btn_login.setText(resources.getText(R.string.borrow_money));
		imgv_wailt=(ImageView)v_loanwait.findViewById(R.id.imgv_wailt);
		imgv_wailt.setOnClickListener(this);
		circleProgressView=(CircleProgressView)v_loandeadline.findViewById(R.id.cprg_time);
		tv_hintcountdown=(TextView)v_loandeadline.findViewById(R.id.tv_hintcountdown);
		tv_countdown=(TextView)v_loandeadline.findViewById(R.id.tv_countdown);
		tv_amount=(TextView)v_loandeadline.findViewById(R.id.tv_amount);
		tv_deadline=(TextView)v_loandeadline.findViewById(R.id.tv_deadline);
		tv_payhint=(TextView)v_loandeadline.findViewById(R.id.tv_payhint);
		btn_repay=(Button)v_loandeadline.findViewById(R.id.btn_repay);
		btn_repay.setOnClickListener(this);
		btn_renewal=(Button)v_loandeadline.findViewById(R.id.btn_renewal);
		btn_renewal.setOnClickListener(this);
		
	}
	
	/**
	 * @fn private void v1Promotion()
	 * @details 优惠活动列表
	 */
	private void v1Promotion() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("page", page);
		mapArg.put("size", size);
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_APP,
				ControllerProtocol.C_APP_V1_PROMOTION, mapArg);
	}
	/**
	 * @fn private void v1LoanLast()
	 * @details 获取最后一次贷款信息
	 */
	private void v1LoanLast() {
		// The dialog is hidden in handleMessage on both success and failure.
		activity.showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN,
				ControllerProtocol.C_LOAN_V1_LOAN_LAST, null);
	}


	private void showView() {
		if (UserUtil.isLogin()) {
			// Status "5", "6" or "7" shows the countdown panel, "2" or "3" shows the waiting
			// panel, and any other status shows the borrow panel.
			if ("5".equals(loanBean.getStatus())
					||"6".equals(loanBean.getStatus())
					||"7".equals(loanBean.getStatus())) {
				// The loan's day count is the ring maximum when the loan is not overdue.
				// Integer.parseInt throws NumberFormatException if the text is not a whole number.
				int i_days = Integer.parseInt(loanBean.getDays());
				circleProgressView.setShowPercentage(false);
				circleProgressView.setmTxtHint1(null);
				circleProgressView.setmTxtHint2(null);
				tv_amount.setText(loanBean.getAppointmentRepayedAmount()+"元");
				long l_time=Long.parseLong(loanBean.getAppointmentRepayedTime());
				tv_deadline.setText("到期日："+DateUtil.StrToData(l_time,"yyyy年MM月dd日"));
				// The due time is compared with the current time in milliseconds passed as a
				// string. A negative result takes the overdue branch.
				int i_residual=DateUtil.dateSubtract(loanBean.getAppointmentRepayedTime(), System.currentTimeMillis()+"");
				if (i_residual<0) {
					circleProgressView.setMaxProgress(30);
					int abs_residual=Math.abs(i_residual);
					// The overdue ring is capped at 30. For i_residual = -3, progress is 3 of 30
					// and the text reads "4天". For -45, progress is 30 of 30 and the text reads
					// "46天".
					if (abs_residual<30) {
						circleProgressView.setProgress(abs_residual);
					} else {
						circleProgressView.setProgress(30);
					}
					
					tv_hintcountdown.setText("已逾期");
					tv_countdown.setText((abs_residual+1)+"天");
					tv_payhint.setVisibility(View.VISIBLE);
				} else {
					// Example not overdue: days = 14 and i_residual = 5 give a ring at 5 of 14 and
					// "5天". A result of 0 shows "今日还款" instead of a count.
					circleProgressView.setMaxProgress(i_days);
					circleProgressView.setProgress(i_residual);
					if (i_residual==0) {
						tv_hintcountdown.setText("距离还款日");
						tv_countdown.setText("今日还款");
					} else {
						tv_hintcountdown.setText("距离还款日");
						tv_countdown.setText(i_residual+"天");
					}
					tv_payhint.setVisibility(View.GONE);
				}

				v_login.setVisibility(View.GONE);
				v_loanwait.setVisibility(View.GONE);
				v_loandeadline.setVisibility(View.VISIBLE);
				
				
			} else if ("2".equals(loanBean.getStatus())
					||"3".equals(loanBean.getStatus())) {
				// In this state, tapping imgv_wailt re-requests the latest loan.
				v_login.setVisibility(View.GONE);
				v_loanwait.setVisibility(View.VISIBLE);
				v_loandeadline.setVisibility(View.GONE);
			} else {
				v_login.setVisibility(View.VISIBLE);
				v_loanwait.setVisibility(View.GONE);
				v_loandeadline.setVisibility(View.GONE);
			}
		} else {
			// When not logged in, loanBean is not read.
			v_login.setVisibility(View.VISIBLE);
			v_loanwait.setVisibility(View.GONE);
			v_loandeadline.setVisibility(View.GONE);
		}
		
	}

	/**
	 * @fn public void v1LoanCannel()
	 * @details 取消借款
	 */
	public void v1LoanCannel() {
		// loanBean must already be set by a latest-loan reply.
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("loanId", loanBean.getLoanId());
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_LOAN,
				ControllerProtocol.C_LOAN_V1_LOAN_CANNEL, mapArg);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The latest loan is re-fetched on every resume, so the panels are rebuilt from fresh data
		// each time the fragment returns.
		v1LoanLast();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_repay:
			// "LOAN_REPAY" is passed as the mode string for the detail screen.
			LoanDetailActivity.startActivity(activity, loanBean.getLoanId(),"LOAN_REPAY");
			break;
		case R.id.btn_renewal:
			Intent intentRenewal = new Intent(activity, RenewalActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing RenewalActivity in the task instead of
			// stacking a new one.
			intentRenewal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentRenewal.putExtra("loanId", loanBean.getLoanId());
			activity.startActivity(intentRenewal);
			break;
		case R.id.imgv_wailt:
			v1LoanLast();
			break;
		case R.id.btn_login:
			if (UserUtil.isLogin()) {
				//借款页
				Intent intentLoan = new Intent(activity, LoanActivity.class);
				intentLoan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intentLoan);
			} else {
				Intent intentLoginPhone = new Intent(activity, PhoneActivity.class);
				intentLoginPhone.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intentLoginPhone);
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 selects the command; replies for other codes fall to default and are ignored.
		switch (msg.arg1) {
		case ControllerProtocol.C_APP_V1_PROMOTION:
			if (msg.arg2 == 0) {
				HashMap<String, Object> mapResult = (HashMap<String, Object>) msg.obj;
				// The list is cleared before refilling, so a repeated reply replaces the pages
				// rather than appending duplicates.
				viewPromtions.clear();
				// The reply map carries the promotion list under the key "promotions".
				List<PromotionBean> list_datas = (ArrayList<PromotionBean>) mapResult
						.get("promotions");
				for (PromotionBean promotionBean : list_datas) {
					View view = activity.viewUtil
							.getViewVpPromotion(promotionBean);
					viewPromtions.add(view);
				}
				scrollShowAdapter.notifyDataSetChanged();
			} else {
				activity.showToast("" + msg.obj);
			}
			activity.hideProgressDialog();
			break;

		case ControllerProtocol.C_LOAN_V1_LOAN_LAST:
			if (msg.arg2 == 0) {
				loanBean = (LoanBean) msg.obj;
				showView();
			}else {
				// On failure only the login panel is shown.
				v_login.setVisibility(View.VISIBLE);
				v_loanwait.setVisibility(View.GONE);
				v_loandeadline.setVisibility(View.GONE);
			}	
			activity.hideProgressDialog();
			break;
		case ControllerProtocol.C_LOAN_V1_LOAN_CANNEL:
			// A successful cancel only hides the dialog; the panels are not refreshed here.
			if (msg.arg2 != 0) {
				activity.showToast("" + msg.obj);
			}
			activity.hideProgressDialog();
			break;
		// On an exit reply the view returns to the borrow/login panel and scrolls to the top,
		// whatever the result; only a failure shows a toast.
		case ControllerProtocol.C_USER_V1_EXIT:
			if (msg.arg2 != 0) {
				Toast.makeText(activity, "" + msg.obj, Toast.LENGTH_SHORT)
						.show();
			}
			v_login.setVisibility(View.VISIBLE);
			v_loanwait.setVisibility(View.GONE);
			v_loandeadline.setVisibility(View.GONE);
			slv_miaodai.fullScroll(ScrollView.FOCUS_UP);
			activity.hideProgressDialog();
			break;
		default:
			break;
		}
		// Returns false for every message.
		return false;
	}

}
