/*
 * Shows one paged, pull-to-refresh list with two tabs, announcements and private messages, in a
 * single XListView that swaps adapters. Switching tab resets page to 1 and asks the controller for
 * the first page. Pulling down refreshes from page 1, and loading more asks for the current page.
 * handleMessage takes each reply, drops it if it belongs to the other tab, replaces or appends
 * rows, moves page on, and lets loadFinish decide whether more can be loaded.
 */
package com.soldalix.jmd.ui.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.XlvInboxAdapter;
import com.soldalix.jmd.adapter.XlvNoticesAdapter;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.InboxBean;
import com.soldalix.jmd.bean.NoticeBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息：公告与私信两个标签
 */
public class NoticesActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	public View rlt_title;
	public View rlt_titleleft, rlt_titleright;
	public TextView tv_titleleft, tv_title, tv_titleright;

	private TextView tv_notices, tv_inbox;
	private View imgv_notices_line, imgv_inbox_line;
	private XListView xlv_msg;
	private XlvNoticesAdapter xlvNoticesAdapter;
	private XlvInboxAdapter xlvInboxAdapter;
	private ArrayList<NoticeBean> list_notices;
	private ArrayList<InboxBean> list_inboxs;
	/** true：公告；false：私信 */
	private boolean isNotice = true;
	/**
	 * Next page to request. It is set to 1 on a tab switch or refresh; after each reply it becomes
	 * the returned page plus one.
	 */
	private int page = 1;
	/**
	 * Page size sent with each request. loadFinish also uses it to tell a full page from the last
	 * one.
	 */
	private int size = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notices);

		initTitle();
		initContent();
		showTab(true);
	}

	private void initTitle() {
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(resources.getString(R.string.notice));
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);
	}

	private void initContent() {
		tv_notices = (TextView) findViewById(R.id.tv_notices);
		tv_notices.setOnClickListener(this);
		tv_inbox = (TextView) findViewById(R.id.tv_inbox);
		tv_inbox.setOnClickListener(this);
		imgv_notices_line = findViewById(R.id.imgv_notices_line);
		imgv_inbox_line = findViewById(R.id.imgv_inbox_line);

		// Each list is created once and handed to its adapter. Later clear and addAll calls then
		// change what the adapter shows without setting a new list.
		list_notices = new ArrayList<NoticeBean>();
		xlvNoticesAdapter = new XlvNoticesAdapter(this);
		xlvNoticesAdapter.setDataList(list_notices);
		list_inboxs = new ArrayList<InboxBean>();
		xlvInboxAdapter = new XlvInboxAdapter(this);
		xlvInboxAdapter.setDataList(list_inboxs);

		xlv_msg = (XListView) findViewById(R.id.xlv_msg);
		xlv_msg.setPullRefreshEnable(true);
		xlv_msg.setXListViewListener(this);
	}

	private void showTab(boolean notice) {
		isNotice = notice;
		tv_notices.setTextColor(resources.getColor(notice ? R.color.jiumiaodai_blue : R.color.gray));
		tv_inbox.setTextColor(resources.getColor(notice ? R.color.gray : R.color.jiumiaodai_blue));
		imgv_notices_line.setVisibility(notice ? View.VISIBLE : View.INVISIBLE);
		imgv_inbox_line.setVisibility(notice ? View.INVISIBLE : View.VISIBLE);
		// The list view is shared. Setting the adapter swaps which tab's rows are shown, while
		// each tab keeps its own loaded list.
		xlv_msg.setAdapter(notice ? xlvNoticesAdapter : xlvInboxAdapter);
		page = 1;
		showProgressDialog("");
		v1Msg();
	}

	private void v1Msg() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("page", page);
		mapArg.put("size", size);
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_APP, isNotice ? ControllerProtocol.C_APP_V1_NOTICE : ControllerProtocol.C_APP_V1_INBOX, mapArg);
	}

	/**
	 * Stops both the refresh and load-more spinners and allows more loading only when the reply
	 * filled a whole page. With size 10, a reply of 10 rows keeps load-more on; 7 rows turns it
	 * off and sets the foot text to "no more messages".
	 */
	private void loadFinish(int count) {
		xlv_msg.stopRefresh();
		xlv_msg.stopLoadMore();
		xlv_msg.setRefreshTime("刚刚");
		xlv_msg.setPullLoadEnable(count >= size);
		xlv_msg.setFootText(count < size ? "没有更多消息了" : "查看更多");
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case ControllerProtocol.C_APP_V1_NOTICE:
		case ControllerProtocol.C_APP_V1_INBOX:
			// 只处理当前标签的回复
			if ((msg.arg1 == ControllerProtocol.C_APP_V1_NOTICE) != isNotice) {
				// A reply for a tab the user has left is ignored, so a late response never mixes
				// rows into the other list.
				break;
			}
			if (msg.arg2 == 0) {
				HashMap<String, Object> mapResult = (HashMap<String, Object>) msg.obj;
				// The page comes from the result map, not the local counter. A page of 1 means the
				// list is replaced instead of appended to.
				page = (Integer) mapResult.get("page");
				List<?> list_datas;
				if (isNotice) {
					if (page == 1)
						list_notices.clear();
					list_datas = (List<NoticeBean>) mapResult.get("notices");
					list_notices.addAll((List<NoticeBean>) list_datas);
					xlvNoticesAdapter.notifyDataSetChanged();
				} else {
					if (page == 1)
						list_inboxs.clear();
					list_datas = (List<InboxBean>) mapResult.get("inboxs");
					list_inboxs.addAll((List<InboxBean>) list_datas);
					xlvInboxAdapter.notifyDataSetChanged();
				}
				// Moves past the page just shown: a reply for page 2 makes the next load-more
				// request ask for page 3.
				page++;
				loadFinish(list_datas.size());
			} else {
				// On failure msg.obj carries the error text, and the lists and page are left
				// unchanged.
				showToast("" + msg.obj);
			}
			hideProgressDialog();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_titleleft:
			finish();
			break;
		case R.id.tv_notices:
			showTab(true);
			break;
		case R.id.tv_inbox:
			showTab(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 1, and the page-1 reply clears the current tab's list
		// before adding rows.
		page = 1;
		v1Msg();
	}

	@Override
	public void onLoadMore() {
		// Requests the current page value, which the previous reply already moved on.
		v1Msg();
	}
}
