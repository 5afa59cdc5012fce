/*
 * Shows the renewal amount or day options as text cells, with exactly one highlighted at
 * chosePosition. getView fills or recycles a cell and records its position in the cell's tag. The
 * click handler uses that tag to select the cell, tell ChooseListener the position and item, and
 * redraw the list. getChooseDate hands back the current selection, or null if the list is too
 * short.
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

import java.util.ArrayList;

/**
 * 续贷金额天数 
 */
public class UgvRenewalTimeAdapter extends BaseAdapter {
	private Activity		activity;
	private ArrayList<Object> list_msgs;
	/**
	 * Selected index, 0 by default so the first option shows as chosen. It survives setDataList
	 * unchanged.
	 */
	private int chosePosition = 0;
	private Resources resources;
	private LayoutInflater inflater;
	private ChooseListener chooseListener;

	public interface ChooseListener {
		public void chooseResult(int position, Object data);
	}

	public UgvRenewalTimeAdapter(Activity activity) {
		this.activity = activity;
		list_msgs = new ArrayList<Object>();
		resources = activity.getResources(); 
		inflater = activity.getLayoutInflater();
	}

	public void setChooseListener(ChooseListener chooseListener) {
		this.chooseListener = chooseListener;
	}

	public Object getChooseDate() {
		// If the list is empty or shorter than the selection index, there is no selection and null
		// is returned.
		return list_msgs.size() > chosePosition ? list_msgs.get(chosePosition) : null;
	}

	public ArrayList<Object> getDataList() {
		return list_msgs;
	}

	/**
	 * Stores the new list without notifying, so notifyDataSetChanged must follow for the cells to
	 * update.
	 */
	public void setDataList(ArrayList<Object> list_datas) {
		this.list_msgs = list_datas;
	}

	@Override
	public int getCount() {
		return list_msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return list_msgs.get(position);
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
			// A new cell carries no tag yet, so loadData forces it to be filled and wired up.
			convertView = inflater.inflate(R.layout.view_ugv_renewaltime, null);
			loadData = true;
		} else {
			// The tag holds the position this row was last filled for; the click handler is set
			// again only when the position differs.
			String t_position =  "" + convertView.getTag();
			if(!(position + "").equals(t_position)) {
				loadData = true;
			}
		}

		TextView tv_money_date = (TextView) convertView.findViewById(R.id.tv_money_date);
		// Text and highlight are applied on every call, not only on reload, because the data and
		// the selection change without a change of position.
		tv_money_date.setText("" + list_msgs.get(position));
		if(position == chosePosition) {
			tv_money_date.setTextColor(resources.getColor(R.color.jiumiaodai_blue));
			tv_money_date.setBackgroundResource(R.drawable.d_rim_blue);
		} else {
			tv_money_date.setTextColor(resources.getColor(R.color.gray));
			tv_money_date.setBackgroundResource(R.drawable.d_rim_gainsboro);
		}

		if(loadData) {
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag, not getView's parameter, gives the position, matching whatever the
					// cell was last filled with.
					int position = (Integer)v.getTag();
					// Clicking the selected cell again is ignored, and so is any click while no
					// listener is registered.
					if(chosePosition != position && list_msgs.size() >= position && chooseListener != null) {
						chosePosition = position;
						chooseListener.chooseResult(chosePosition, list_msgs.get(position));
						// Refreshing the list repaints the blue rim on the new choice and the grey
						// rim on the rest.
						notifyDataSetChanged();
					}
				}
			});
		}

		return convertView;
	}

}
