/*
 * Lists banks by name from BankCardBean objects, for picking a bank when a card is added. Each
 * row's tag holds its position. A tap reports that position and bean through CheckBankListener.
 * The selection is recorded in chosePosition, but rows are drawn the same whether chosen or not,
 * and nothing is redrawn on a tap.
 */
package com.soldalix.jmd.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.ui.loan.AddBankCardActivity;
import com.soldalix.jmd.util.ViewUtil;

import java.util.ArrayList;

/**
 * 银行列表
 */
public class XlvBanksAdapter extends BaseAdapter {
	private AddBankCardActivity		activity;
	private ArrayList<BankCardBean> list_datas;
	/**
	 * Written on each tap. getView never reads it, so it does not change how rows look.
	 */
	private int chosePosition = 0;
	private Resources resources;
	private LayoutInflater inflater;
	private CheckBankListener checkBankListener;
	@SuppressWarnings("unused")
	private ViewUtil viewUtil;

	public interface CheckBankListener {
		public void checkBankResult(int position, Object data);
	}

	public XlvBanksAdapter(AddBankCardActivity activity) {
		this.activity = activity;
		list_datas = new ArrayList<BankCardBean>();
		resources = activity.getResources(); 
		inflater = activity.getLayoutInflater();
		viewUtil = new ViewUtil(activity);
	}

	public void setCheckBankListener(CheckBankListener checkBankListener) {
		this.checkBankListener = checkBankListener;
	}

	public ArrayList<BankCardBean> getDatas() {
		return list_datas;
	}

	/**
	 * Replaces the list reference without notifying. A redraw needs notifyDataSetChanged.
	 */
	public void setDatas(ArrayList<BankCardBean> list_datas) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean loadData = false;
		// 视图复用
		if(convertView == null) {
			// A new row has no position tag, so it is always given a click listener.
			convertView = inflater.inflate(R.layout.view_xlv_banks, null);
			loadData = true;
		} else {
			// The tag holds the position this row was last filled for; the click handler is set
			// again only when the position differs.
			String t_position =  "" + convertView.getTag();
			if(!(position + "").equals(t_position)) {
				loadData = true;
			}
		}

		// 设置银行名字
		// Set on every call, as the list may change without a change of position.
		TextView tv_bank = (TextView) convertView.findViewById(R.id.tv_bank);
		tv_bank.setText(list_datas.get(position).getBankName());
		if(loadData) {
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position comes from the row's tag, the one it was last filled for.
					int position = (Integer)v.getTag();
					// There is no check against the previous choice, so tapping the same bank
					// twice reports it twice.
					if(list_datas.size() >= position && checkBankListener != null) {
						chosePosition = position;
						checkBankListener.checkBankResult(chosePosition, list_datas.get(position));
					}
				}
			});
		}

		return convertView;
	}

}
