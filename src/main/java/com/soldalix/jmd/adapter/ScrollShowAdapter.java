/*
 * Makes a ViewPager page endlessly over a fixed list of views and drives its automatic advance.
 * The adapter reports Integer.MAX_VALUE pages once there are two or more views, and maps each page
 * index back onto the list with a modulo. Each view is detached from its previous parent before it
 * is added again. The nested handler advances one page per MSG_UPDATE_IMAGE and posts the next one
 * 5000 ms later through the fragment's scrollShowHandler. Other messages pause the advance, resume
 * it, or record the page the user moved to, so the next advance continues from there.
 */
package com.soldalix.jmd.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.soldalix.jmd.ui.main.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 首页轮播
 */
public class ScrollShowAdapter extends PagerAdapter {
	private MainActivity			activity;		// activity
	private ArrayList<View>			viewlist = new ArrayList<View>();

	public ScrollShowAdapter(MainActivity activity) {
		this.activity = activity;
	}

	public void setData(ArrayList<View> viewlist) {
		this.viewlist = viewlist;
	}

	@Override
	public int getCount() {
		// With zero or one view the exact count is returned, so a single image is not scrolled.
		// With two or more, the huge count lets the pager keep moving forward.
		return viewlist.size() == 0 || viewlist.size() == 1 ? viewlist.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * Nothing is removed here. instantiateItem detaches a view from whatever parent holds it,
	 * which lets one view serve many page indexes.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, page 7 maps to 7 % 3 = 1. The negative branch turns a remainder such as -1
		// into 2.
		int p = position % viewlist.size();
		if(p < 0) {
			p += viewlist.size();
		}
		View view = viewlist.get(p);
		// A View can have only one parent, and addView throws IllegalStateException if it is still
		// attached elsewhere, so it is detached first.
		ViewParent vp = view.getParent();
		if(vp != null) {
			ViewGroup parent = (ViewGroup) vp;
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}

	// 轮播图handler
	public static class ScrollShowHandler extends Handler {
		public static final int	MSG_UPDATE_IMAGE = 1;			// 切换
		public static final int MSG_KEEP_SILENT = 2;			// 保持活跃（暂停）
		public static final int MSG_BREAK_SILENT = 3;			// 让滚动持续
		public static final int MSG_PAGE_CHANGED = 4;			// viewpage切换了
		public static final long MSG_DELAY = 5000L;				// 滚动时间间隔
		private WeakReference<MainActivity> weakReference;		// 所在activity的弱引用
		/**
		 * Page index that MSG_UPDATE_IMAGE increments before moving the pager. MSG_PAGE_CHANGED
		 * overwrites it with msg.arg1.
		 */
		private int					currentItem = 0; 			// 当前图页

		public ScrollShowHandler(WeakReference<MainActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the activity has been collected, the message is ignored and no further update
			// is posted, so the loop ends.
			MainActivity activity = (MainActivity) weakReference.get();
			if(activity != null){
				// Any pending update is dropped before any message is handled, so at most one
				// stays queued. This is also why MSG_KEEP_SILENT, which posts nothing, stops the
				// scrolling.
				if (activity.miaodaiFragment.scrollShowHandler.hasMessages(MSG_UPDATE_IMAGE)) {
					activity.miaodaiFragment.scrollShowHandler.removeMessages(MSG_UPDATE_IMAGE);
				}
				switch (msg.what) {
					case MSG_UPDATE_IMAGE:
						currentItem++;
						activity.miaodaiFragment.vp_scrollshow.setCurrentItem(currentItem);
						// 准备下次传递
						activity.miaodaiFragment.scrollShowHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
						break;
					case MSG_KEEP_SILENT: 								// 保持活动(暂停)
						break;
					case MSG_BREAK_SILENT: 								// 重新启动滚动
						activity.miaodaiFragment.scrollShowHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
						break;
					case MSG_PAGE_CHANGED: 							// 记录当前的页面位置
						currentItem = msg.arg1;
						break;
					default:
						break;
				}
			}
		}
	}

}
