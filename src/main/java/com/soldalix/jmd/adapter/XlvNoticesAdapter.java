/*
 * Binds NoticeBean items to list rows showing each notice's title and push date. Tapping a row
 * opens NoticesDetailActivity with that notice's title and id. A recycled row is rebound only when
 * its tagged notice has a different notice id from the notice at this position, and the click
 * handler reads the same tag.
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
import com.soldalix.jmd.bean.NoticeBean;
import com.soldalix.jmd.ui.main.NoticesDetailActivity;
import com.soldalix.jmd.util.DateUtil;
import com.soldalix.jmd.util.ViewUtil;

import java.util.ArrayList;

public class XlvNoticesAdapter extends BaseAdapter {
	private ArrayList<NoticeBean> list_datas;
	private Activity activity;
	private ViewUtil viewUtil;
	private Resources resources;
	private LayoutInflater inflater;

	public XlvNoticesAdapter(Activity activity) {
		this.activity = activity;
		list_datas = new ArrayList<NoticeBean>();
		resources = activity.getResources();
		inflater = activity.getLayoutInflater();
		viewUtil = new ViewUtil(activity);
	}

	public ArrayList<NoticeBean> getDataList() {
		return list_datas;
	}

	public void setDataList(ArrayList<NoticeBean> list_datas) {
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
		// Ids are plain positions, so they do not stay stable across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeBean noticeBean = list_datas.get(position);
		boolean loadData = false;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_xlv_notices, null);
			loadData = true;
		} else {
			NoticeBean t_noticeBean = (NoticeBean) convertView.getTag();
			// Notices are matched by id with equals, so a row recycled for a notice with the same
			// id keeps its old title and date even after the list was replaced. The notice at this
			// position must have a non-null id for this call.
			if (!noticeBean.getNoticeId().equals(t_noticeBean.getNoticeId())) {
				loadData = true;
			}
		}

		if (loadData) {
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_title.setText(noticeBean.getTitle());

			TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			// The push time must be a numeric string. It is parsed to a long and formatted with a
			// year-month-day pattern written with Chinese date characters. A null or non-numeric
			// value throws NumberFormatException.
			tv_date.setText(DateUtil.StrToData(Long.parseLong(noticeBean.getPushedTime()), "yyyy年MM月dd日"));

			convertView.setTag(noticeBean);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NoticeBean noticeBean = (NoticeBean) v.getTag();
					NoticesDetailActivity.startActivity(activity, noticeBean.getTitle(), noticeBean.getNoticeId());
				}
			});
		}
		return convertView;
	}
}
