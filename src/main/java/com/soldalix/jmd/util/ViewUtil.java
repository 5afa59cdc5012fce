/*
 * Builds views that belong to one activity. It makes a footer that opens the add-card screen, a
 * popup that lists banks in an XListView, and a promotion page that loads an image and opens its
 * link in WebActivity. The popup is created once, kept in wd_banks and reused, so the adapter
 * passed on the first call stays bound.
 */
package com.soldalix.jmd.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.soldalix.jmd.R;
import com.soldalix.jmd.adapter.XlvBanksAdapter;
import com.soldalix.jmd.bean.PromotionBean;
import com.soldalix.jmd.ui.loan.AddBankCardActivity;
import com.soldalix.jmd.ui.main.WebActivity;
import com.soldalix.jmd.views.XListView;

public class ViewUtil {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Stays null until the first showPopupWindow call; every later call reuses this instance.
	 */
	private PopupWindow wd_banks;

	public ViewUtil(Activity activity){
		this.activity=activity;
		inflater=activity.getLayoutInflater();
	}
	
	public View getBottomViewBankCards(){
		
		View v_bottom=inflater.inflate(R.layout.view_addbankcard, null);
		v_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddBankCardActivity.startActivity(activity, "ADD_CARD",null);
			}
		});
		return v_bottom;
	}
	
	public PopupWindow showPopupWindow(View vparent,XlvBanksAdapter xlvBanksAdapter) {
		View view_album;
		// Only the first call inflates the layout and binds the adapter; later calls ignore the
		// xlvBanksAdapter argument.
		if(wd_banks==null)
		{
			view_album = activity.getLayoutInflater().inflate(R.layout.view_wd_banks, null);
			wd_banks=new PopupWindow(view_album, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			// An alpha of 150 out of 255 leaves the popup background partly see-through.
			view_album.getBackground().setAlpha(150);
			
			//银行Listview
			XListView xlv_banks=(XListView)view_album.findViewById(R.id.xlv_banks);
			xlv_banks.setPullLoadEnable(false);
			xlv_banks.setPullRefreshEnable(false);
			xlv_banks.setAdapter(xlvBanksAdapter);
		}else{
			view_album=wd_banks.getContentView();
		}

		// Tapping anywhere on the popup content dismisses it; the listener is set again on each
		// call.
		view_album.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wd_banks.dismiss();
			}
		});
		
		view_album.measure(0, 0);
		// 得到菜单显示的位置
		int[] location = new int[2];
		// The popup's top-left corner is placed at vparent's position on screen.
		vparent.getLocationOnScreen(location);
		wd_banks.setFocusable(true);
		wd_banks.setOutsideTouchable(true); 
		// A background drawable, together with focusable and outside-touchable, lets a touch
		// outside the popup or the back key dismiss it.
		wd_banks.setBackgroundDrawable(new BitmapDrawable());
		wd_banks.showAtLocation(vparent, Gravity.NO_GRAVITY, location[0], location[1]);
		return wd_banks ;
	}
	
	/**
	 *  获得轮播推广
	 */
	public View getViewVpPromotion(PromotionBean promotionBean){
		View view=inflater.inflate(R.layout.view_vp_promotion, null);
		
		ImageView imgv_promotion=(ImageView)view.findViewById(R.id.imgv_promotion);
		String imgUrl=promotionBean.getImgUrl();
		// The default image shows first and is replaced only when the URL is non-empty.
		imgv_promotion.setImageResource(R.drawable.img_default);
		if(!StringUtil.IsStringNull(imgUrl)){
			ImageUtil.displayImage(imgUrl, imgv_promotion);
		}
		// The bean is stored as the view's tag so the click listener can read it back; nothing
		// opens when the link is empty.
		view.setTag(promotionBean);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PromotionBean promotionBean=(PromotionBean)v.getTag();
				if(!StringUtil.IsStringNull(promotionBean.getLink())){
					WebActivity.startActivity(activity, promotionBean.getTitle(), promotionBean.getLink());
				}
			}
		});
		return view;
	}
}
