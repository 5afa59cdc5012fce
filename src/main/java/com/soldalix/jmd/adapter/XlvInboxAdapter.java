/*
 * Lists inbox messages, each row showing a title and a creation date. Rows are tagged with their
 * InboxBean, and a recycled row is refilled only when the bean's getInboxId differs from the
 * tagged one. Tapping a row opens InboxDetailActivity for that message's id, read from the tag.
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
import com.soldalix.jmd.bean.InboxBean;
import com.soldalix.jmd.ui.main.InboxDetailActivity;
import com.soldalix.jmd.util.DateUtil;
import com.soldalix.jmd.util.ViewUtil;

import java.util.ArrayList;

/**
 * 收件箱适配器
 */
public class XlvInboxAdapter extends BaseAdapter {
	private Activity		activity;
	private ArrayList<InboxBean> list_datas;
	private Resources resources;
	private LayoutInflater inflater;
	private ViewUtil viewUtil;

	public XlvInboxAdapter(Activity activity) {
		this.activity = activity;
		list_datas = new ArrayList<InboxBean>();
		resources = activity.getResources(); 
		inflater = activity.getLayoutInflater();
		viewUtil = new ViewUtil(activity);
	}

	public ArrayList<InboxBean> getDataList() {
		return list_datas;
	}

	public void setDataList(ArrayList<InboxBean> list_datas) {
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
		// The bean is fetched first because the recycling check compares its id with the tagged
		// one.
		InboxBean inboxBean = list_datas.get(position);
		boolean loadData = false;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.view_xlv_notices, null);
			loadData = true;
		} else {
			// Title and date are set only on this reload path. A message whose fields change while
			// its id stays the same keeps its old text in a reused row.
			InboxBean t_inboxBean = (InboxBean)convertView.getTag();
			if(!inboxBean.getInboxId().equals(t_inboxBean.getInboxId())) {
				loadData = true;
			}
		}

		if(loadData) {
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_title.setText(inboxBean.getTitle());

			TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			// The creation time is parsed as a long and formatted as year, month and day. A value
			// that is not a decimal number throws NumberFormatException.
			long l_CreatedTime = Long.parseLong(inboxBean.getCreatedTime());
			tv_date.setText(DateUtil.StrToData(l_CreatedTime, "yyyy年MM月dd日"));
			// Tagging the bean supports both the next recycling check and the click handler.
			convertView.setTag(inboxBean);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taken from the tag, so the detail screen opens for the message the row
					// currently shows.
					InboxBean inboxBean = (InboxBean) v.getTag();
					// 收件箱详情
					InboxDetailActivity.startActivity(activity, inboxBean.getInboxId());
				}
			});
		}

		return convertView;
	}

}
