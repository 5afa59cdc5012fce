/*
 * A ListView whose header appears while the user drags down from the top row and whose footer asks
 * for more items when tapped. onTouchEvent follows each gesture through downY and pulling: a
 * downward drag at the first row shows the header, and lifting past PULL_DISTANCE calls the
 * listener's onRefresh. The listener restores the texts afterwards with stopRefresh or
 * stopLoadMore, and setPullRefreshEnable and setPullLoadEnable switch each part on or off.
 */
package com.soldalix.jmd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldalix.jmd.R;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {
	/**
	 * Converted to pixels on every touch event, for example 120 px at density 2.
	 */
	private static final int PULL_DISTANCE = 60;// 下拉刷新距离(dp)

	private View headerContent;
	private TextView tv_headerhint;
	private TextView tv_headertime;
	private View footerContent;
	private TextView tv_footerhint;

	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = false;
	private IXListViewListener listener;
	/**
	 * Raw screen Y where the current gesture began; -1 means no start has been recorded yet.
	 */
	private float downY = -1;
	/**
	 * Set by a downward move at the top; it decides whether the end of the gesture refreshes or
	 * hides the header.
	 */
	private boolean pulling = false;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this view as parent for its layout params but not attached; passing false
		// to addHeaderView keeps the header from being selectable.
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		tv_headerhint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		tv_headertime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		tv_footerhint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing until loading is enabled and a listener is set; the loading
				// text stays until stopLoadMore or setFootText replaces it.
				if (enablePullLoad && listener != null) {
					tv_footerhint.setText(R.string.xlistview_header_hint_loading);
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// The footer row stays in the list and only its content is hidden, until
		// setPullLoadEnable(true) shows it.
		footerContent.setVisibility(View.GONE);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// Enabling does not show the header, which appears only during a pull.
		if (!enable) {
			headerContent.setVisibility(View.GONE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		headerContent.setVisibility(View.GONE);
		tv_headerhint.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		tv_footerhint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		tv_headertime.setText(time);
	}

	public void setFootText(String text) {
		tv_footerhint.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float distance = PULL_DISTANCE * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下可能被子项消费，第一次移动时记下起点
			if (downY == -1) {
				downY = ev.getRawY();
			}
			// Only a downward drag with the first row visible counts; dragging back up leaves the
			// header and its text as they were.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& ev.getRawY() - downY > 0) {
				pulling = true;
				headerContent.setVisibility(View.VISIBLE);
				tv_headerhint.setText(ev.getRawY() - downY > distance
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		// Up, cancel and any other action end the gesture. Only an up past the threshold with a
		// listener starts a refresh, and the header then stays shown until stopRefresh; every
		// other ending hides it.
		default:
			if (pulling) {
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& ev.getRawY() - downY > distance && listener != null) {
					tv_headerhint.setText(R.string.xlistview_header_hint_loading);
					listener.onRefresh();
				} else {
					headerContent.setVisibility(View.GONE);
				}
			}
			downY = -1;
			pulling = false;
			break;
		}
		// ListView always gets the event as well, so the list keeps scrolling normally during a
		// pull.
		return super.onTouchEvent(ev);
	}
}
