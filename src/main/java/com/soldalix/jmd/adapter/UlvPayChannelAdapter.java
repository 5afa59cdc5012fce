/*
 * Lists payment channel labels, each row with an icon chosen by matching its text against three
 * fixed labels and a check image on the chosen row. getView repaints the check mark on every call.
 * Icon, label, tag and click listener are set only when the row is new or now shows a different
 * position. A click moves chosePosition, reports it through CheckPayListener and redraws.
 * setChosePosition lets the caller change the selection from outside and redraws at once.
 */
package com.soldalix.jmd.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.ui.loan.PayActivity;
import com.soldalix.jmd.util.ViewUtil;

import java.util.ArrayList;

/**
 * 支付渠道
 */
public class UlvPayChannelAdapter extends BaseAdapter {
	private PayActivity		activity;
	private ArrayList<Object> list_datas;
	/**
	 * Index of the checked row. It is 0 until a click or setChosePosition changes it.
	 */
	private int chosePosition = 0;
	private Resources resources;
	private LayoutInflater inflater;
	private CheckPayListener checkPayListener;
	@SuppressWarnings("unused")
	private ViewUtil viewUtil;

	public interface CheckPayListener {
		public void checkPayResult(int position, Object data);
	}

	public UlvPayChannelAdapter(PayActivity activity) {
		this.activity = activity;
		list_datas = new ArrayList<Object>();
		resources = activity.getResources(); 
		inflater = activity.getLayoutInflater();
		viewUtil = new ViewUtil(activity);
	}

	public int getChosePosition() {
		return chosePosition;
	}

	/**
	 * Redraws straight away so the check mark moves to the given row.
	 */
	public void setChosePosition(int chosePosition) {
		this.chosePosition = chosePosition;
		notifyDataSetChanged();
	}

	public void setCheckBankListener(CheckPayListener checkPayListener) {
		this.checkPayListener = checkPayListener;
	}

	public ArrayList<Object> getDatas() {
		return list_datas;
	}

	/**
	 * Swaps the list reference only, with no redraw of its own.
	 */
	public void setDatas(ArrayList<Object> list_datas) {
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
			convertView = inflater.inflate(R.layout.view_ulv_paychannel, null);
			loadData = true;
		} else {
			String t_position =  "" + convertView.getTag();
			if(!(position + "").equals(t_position)) {
				loadData = true;
			}
		}

		ImageView imgv_check = (ImageView) convertView.findViewById(R.id.imgv_check);
		// Refreshed on every call, because the selection can change while a row keeps its
		// position.
		if(position == chosePosition) {
			imgv_check.setImageResource(R.drawable.img_check_on);
		} else {
			imgv_check.setImageResource(R.drawable.img_check_off);
		}

		if(loadData) {
			ImageView imgv_pay = (ImageView) convertView.findViewById(R.id.imgv_pay);
			TextView tv_paychannel = (TextView) convertView.findViewById(R.id.tv_paychannel);
			TextView tv_recommend = (TextView) convertView.findViewById(R.id.tv_recommend);
			// The recommend label is hidden each time a row is filled.
			tv_recommend.setVisibility(View.INVISIBLE);

			// Labels that match none of the three leave the image view untouched.
			if("微信支付".equals(list_datas.get(position))) {
				imgv_pay.setImageResource(R.drawable.img_pay_wechat);
			} else if("支付宝支付".equals(list_datas.get(position))) {
				imgv_pay.setImageResource(R.drawable.img_pay_alipay);
			} else if("银行卡支付".equals(list_datas.get(position))) {
				imgv_pay.setImageResource(R.drawable.img_pay_unionpay);
			}

			tv_paychannel.setText("" + list_datas.get(position));
			// The tag records the filled position, which both the recycling check and the click
			// handler read.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag();
					// Unlike the amount and day adapters, there is no check against chosePosition,
					// so tapping the checked row reports it again.
					if(list_datas.size() >= position && checkPayListener != null) {
						chosePosition = position;
						checkPayListener.checkPayResult(chosePosition, list_datas.get(position));
						notifyDataSetChanged();
					}
				}
			});
		}

		return convertView;
	}

}
