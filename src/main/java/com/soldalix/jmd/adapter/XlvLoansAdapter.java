/*
 * Binds a list of LoanBean objects to list rows, showing each loan's number, status, principal,
 * term and creation date. getView reuses a recycled row when one is passed in and inflates the row
 * layout otherwise. Each bound row carries its bean as the view tag. That tag tells a later call
 * whether the recycled row already shows this loan, and tells the click handler which loan id to
 * open in LoanDetailActivity.
 */
package com.soldalix.jmd.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.ui.loan.LoanDetailActivity;
import com.soldalix.jmd.util.DateUtil;
import com.soldalix.jmd.util.StringUtil;
import com.soldalix.jmd.util.ViewUtil;

import java.util.ArrayList;

/**
 * Feeds a list of LoanBean rows; a recycled row is only rebound when its tagged loan bean is not
 * the row's loan bean, so a reload always rebinds.
 */
public class XlvLoansAdapter extends BaseAdapter {
	/**
	 * Callers share this list: getDataList returns this same list and setDataList replaces it
	 * outright. After either change the caller must call notifyDataSetChanged before the list view
	 * shows the new rows.
	 */
	private ArrayList<LoanBean> list_datas;
	private Activity activity;
	private ViewUtil viewUtil;
	private Resources resources;
	private LayoutInflater inflater;

	public XlvLoansAdapter(Activity activity) {
		this.activity = activity;
		list_datas = new ArrayList<LoanBean>();
		resources = activity.getResources();
		inflater = activity.getLayoutInflater();
		viewUtil = new ViewUtil(activity);

	}

	public ArrayList<LoanBean> getDataList() {
		return list_datas;
	}

	public void setDataList(ArrayList<LoanBean> list_datas) {
		this.list_datas = list_datas;
	}

	@Override
	public int getCount() {
		return list_datas.size();
	}

	@Override
	public Object getItem(int position) {
		return list_datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay stable when the list is reordered or
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoanBean loanBean = list_datas.get(position);
		boolean loadData = false;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_xlv_loans, null);
			loadData = true;
		} else {
			LoanBean t_loanBean = (LoanBean) convertView.getTag();
			// The check compares object identity. A row recycled for the very same bean instance
			// keeps its bound text and listener untouched.
			if (loanBean != t_loanBean) {
				loadData = true;
			}
		}

		if (loadData) {
			TextView tv_loanno = (TextView) convertView.findViewById(R.id.tv_loan_no);
			tv_loanno.setText("编号：" + loanBean.getLoanNo());

			TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			tv_status.setText(StringUtil.getLoanStatusText(loanBean.getStatus()));

			TextView tv_principal = (TextView) convertView.findViewById(R.id.tv_principal);
			tv_principal.setText("金额：" + loanBean.getPrincipal() + "元");

			TextView tv_days = (TextView) convertView.findViewById(R.id.tv_days);
			tv_days.setText("期限：" + loanBean.getDays() + "天");

			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// The creation time must be a numeric string, for example "1500000000000" becomes the
			// long 1500000000000 before formatting. A null or non-numeric value makes
			// Long.parseLong throw NumberFormatException.
			long l_time = Long.parseLong(loanBean.getCreatedTime());
			tv_time.setText("申请时间：" + DateUtil.StrToData(l_time, "yyyy年MM月dd日"));

			// Setting the tag here keeps both the click handler and the next recycling check in
			// step with what the row now displays.
			convertView.setTag(loanBean);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The loan is read from the clicked view's tag, which the bind step above
					// updates every time the row is rebound.
					LoanBean loanBean = (LoanBean) v.getTag();
					LoanDetailActivity.startActivity(activity, loanBean.getLoanId(), "LOAN_DETAIL");
				}
			});
		}
		return convertView;
	}
}
