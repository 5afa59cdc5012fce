/*
 * Shows a three-page swipeable guide with a row of dots under the pager, one dot per page. Page
 * swipes report back through onPageSelected, which moves the highlighted dot and keeps
 * currentIndex in step. Tapping a dot moves the pager to that page. The guide is left in two ways:
 * tapping the button on the third page, or trying to swipe past that page. Both go through
 * delayToFinish, which records the first-run flag and then opens SplashActivity.
 */
package com.soldalix.jmd.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.ViewPagerAdapter;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class GuidActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private LayoutInflater inflater;
	private ImageView[] dots; // 底部小点的图片
	private int currentIndex; // 记录当前选中位置

	private TextView tv_getinto;
	/**
	 * Set false when a drag starts and true once the pager settles or goes idle.
	 * onPageScrollStateChanged reads a false value on idle as a drag that ended without moving to
	 * another page.
	 */
	private boolean misScrolled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);

		views = new ArrayList<View>();

		inflater = getLayoutInflater();

		// Each page reuses guid_page. The three note texts are filled in but then hidden, so only
		// the image shows. Only the third page also sets up and shows tv_getinto.
		View viewPage1 = inflater.inflate(R.layout.guid_page, null);
		((ImageView) viewPage1.findViewById(R.id.iv_guid))
				.setImageResource(R.drawable.img_guid1);
		((TextView) viewPage1.findViewById(R.id.tv_note1)).setText("九秒贷");
		((TextView) viewPage1.findViewById(R.id.tv_note2)).setText("100%");
		((TextView) viewPage1.findViewById(R.id.tv_note3)).setText("最低价");
		((TextView) viewPage1.findViewById(R.id.tv_note1)).setVisibility(View.GONE);
		((TextView) viewPage1.findViewById(R.id.tv_note2)).setVisibility(View.GONE);
		((TextView) viewPage1.findViewById(R.id.tv_note3)).setVisibility(View.GONE);
		((TextView) viewPage1.findViewById(R.id.tv_note3)).setTextColor(getResources().getColor(
				R.color.jiumiaodai_blue));
		views.add(viewPage1);
		View viewPage2 = inflater.inflate(R.layout.guid_page, null);
		((ImageView) viewPage2.findViewById(R.id.iv_guid))
				.setImageResource(R.drawable.img_guid2);
		((TextView) viewPage2.findViewById(R.id.tv_note1)).setText("流程简单");
		((TextView) viewPage2.findViewById(R.id.tv_note2)).setText("三天");
		((TextView) viewPage2.findViewById(R.id.tv_note3)).setText("九秒贷");
		((TextView) viewPage2.findViewById(R.id.tv_note1)).setVisibility(View.GONE);
		((TextView) viewPage2.findViewById(R.id.tv_note2)).setVisibility(View.GONE);
		((TextView) viewPage2.findViewById(R.id.tv_note3)).setVisibility(View.GONE);
		((TextView) viewPage2.findViewById(R.id.tv_note3)).setTextColor(getResources().getColor(
				R.color.jiumiaodai_blue));
		views.add(viewPage2);
		View viewPage3 = inflater.inflate(R.layout.guid_page, null);
		((ImageView) viewPage3.findViewById(R.id.iv_guid))
				.setImageResource(R.drawable.img_guid3);
		((TextView) viewPage3.findViewById(R.id.tv_note1)).setText("免费认证");
		((TextView) viewPage3.findViewById(R.id.tv_note2)).setText("九秒贷");
		((TextView) viewPage3.findViewById(R.id.tv_note3)).setText("九秒贷");
		((TextView) viewPage3.findViewById(R.id.tv_note1)).setVisibility(View.GONE);
		((TextView) viewPage3.findViewById(R.id.tv_note2)).setVisibility(View.GONE);
		((TextView) viewPage3.findViewById(R.id.tv_note3)).setVisibility(View.GONE);
		((TextView) viewPage3.findViewById(R.id.tv_note3)).setTextColor(getResources().getColor(
				R.color.jiumiaodai_blue));
		tv_getinto = (TextView) viewPage3.findViewById(R.id.tv_getinto);
		tv_getinto.setText("开始体验");
		tv_getinto.setVisibility(View.VISIBLE);
		tv_getinto.setOnClickListener(this);
		views.add(viewPage3);

		// The pager shows the views in the order they were added, so a page index, a list index
		// and a dot index all mean the same page.
		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);

		initDots();
	}

	private void initDots() {
		// The i-th child of ll becomes the dot for page i, so ll must hold at least as many
		// ImageView children as there are pages.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[views.size()];

		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为未选中状态
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为选中状态
	}

	/**
	 * Moves the pager to a tapped dot's page and swaps the two dots' states, but leaves
	 * currentIndex unchanged. Positions outside the page range are ignored.
	 */
	private void setCurView(int position) {
		if (position < 0 || position >= views.size()) {
			return;
		}

		if (position != currentIndex) {
			dots[position].setEnabled(false);
			dots[currentIndex].setEnabled(true);
		}

		vp.setCurrentItem(position);
	}

	/**
	 * Returns early when the position is out of range or is already current, so the inner check
	 * holds whenever it is reached. It then records the position as currentIndex.
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > views.size() - 1
				|| currentIndex == positon) {
			return;
		}

		if (positon != currentIndex) {
			dots[positon].setEnabled(false);
			dots[currentIndex].setEnabled(true);
		}

		currentIndex = positon;
	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int status) {
		// Status 0, 1 and 2 are the pager's idle, dragging and settling states. Example on the
		// last page (index 2 of 3): a drag sets misScrolled to false. If the pager then goes
		// straight to idle without settling, the flag is still false and the guide finishes. A
		// swipe that settles sets the flag to true, so the idle that follows does nothing.
		switch (status) {
		case 0://No operation  
			if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1
					&& !misScrolled) {
				delayToFinish();
			}
			// Reset after every idle, so a later idle without a new drag cannot finish the guide.
			misScrolled = true;
			break;
		case 1:// start Sliding
			misScrolled = false;
			break;
		case 2:// end Sliding
			misScrolled = true;
			break;
		}
	}

	// 当前页面被滑动时调用
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		setCurDot(position);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getinto:
			delayToFinish();
			break;
		default:
			// Only the dots and tv_getinto use this listener, so any other view here is a dot,
			// whose tag holds its page index.
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
		}
	}

	/**
	 * After 500 ms it stores the first_login flag, starts SplashActivity and finishes this
	 * activity. Because it finishes, the guide does not stay behind the splash screen.
	 */
	private void delayToFinish() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				AppUtil.setFirsted(getApplicationContext(), "first_login");
				Intent intent = new Intent(GuidActivity.this,
						SplashActivity.class);
				startActivity(intent);
				GuidActivity.this.finish();
			}
		}, 500);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
