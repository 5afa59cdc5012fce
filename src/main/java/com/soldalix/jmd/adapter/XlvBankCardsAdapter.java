/*
 * Lists the user's bank cards from BankCardBean objects. Each row is tagged with its bean, and
 * recycling compares getBankCardId to decide whether the icon, name, type and masked number must
 * be filled again. The default badge and the bottom area are refreshed on every call. Only the
 * last row gets a footer view from ViewUtil. Tapping a row hands that row's bean to the activity's
 * v1BankCardDefault.
 */
package com.soldalix.jmd.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.ui.loan.BankCardListActivity;
import com.soldalix.jmd.util.ImageUtil;
import com.soldalix.jmd.util.StringUtil;
import com.soldalix.jmd.util.ViewUtil;

import java.util.ArrayList;

/**
 * 银行卡
 */
public class XlvBankCardsAdapter extends BaseAdapter {
	private BankCardListActivity		activity;
	private ArrayList<BankCardBean> list_datas;
	private Resources resources;
	private LayoutInflater inflater;
	private ViewUtil viewUtil;

	public XlvBankCardsAdapter(BankCardListActivity activity) {
		this.activity = activity;
		list_datas = new ArrayList<BankCardBean>();
		resources = activity.getResources(); 
		inflater = activity.getLayoutInflater();
		viewUtil = new ViewUtil(activity);
	}

	public ArrayList<BankCardBean> getDataList() {
		return list_datas;
	}

	public void setDataList(ArrayList<BankCardBean> list_datas) {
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
		BankCardBean bankCardBean = list_datas.get(position);
		boolean loadData = false;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.view_xlv_bankcards, null);
			loadData = true;
		} else {
			// The tag is the bean last shown in this row. When the card id matches, the asset icon
			// is not decoded again.
			BankCardBean t_bankCardBean = (BankCardBean)convertView.getTag();
			if(!bankCardBean.getBankCardId().equals(t_bankCardBean.getBankCardId())) {
				loadData = true;
			}
		}

		// 重新设置view
		// 设置默认是否显示
		TextView tv_defoult = (TextView) convertView.findViewById(R.id.tv_defoult);
		// The badge is shown only when isDefault is "1". INVISIBLE keeps its space, so rows stay
		// aligned.
		if("1".equals(bankCardBean.getIsDefault())) {
			tv_defoult.setVisibility(View.VISIBLE);
		} else {
			tv_defoult.setVisibility(View.INVISIBLE);
		}

		// 底部
		LinearLayout rlt_bottom = (LinearLayout) convertView.findViewById(R.id.llt_bottom);
		// Cleared first, so a recycled row that was once last does not keep its footer, and
		// redrawing the last row does not add a second footer.
		rlt_bottom.removeAllViews();
		// Only the row at index size - 1 gets the footer. With 3 cards that is position 2.
		if(position == list_datas.size() - 1) {
			rlt_bottom.addView(viewUtil.getBottomViewBankCards());
			rlt_bottom.setVisibility(View.VISIBLE);
		} else {
			rlt_bottom.setVisibility(View.GONE);
		}

		if(loadData) {
			// 设置银行图标
			ImageView imgv_bank = (ImageView) convertView.findViewById(R.id.imgv_bank);
			bankCardBean.getBankUrl();
			String str_bank = bankCardBean.getBank();
			// The asset name is built from the bank code: a bank "XYZ" loads "bank_icon/XYZ.png".
			// If no bitmap comes back, the default image is used.
			Bitmap btm_bank = ImageUtil.getImageFromAssetsFile(activity, "bank_icon/"+str_bank + ".png");
			if(btm_bank != null) {
				imgv_bank.setImageBitmap(btm_bank);
			} else {
				// 设置默认图标
				imgv_bank.setImageResource(R.drawable.img_default);
			}

			// 设置银行名字
			TextView tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
			tv_bankname.setText(bankCardBean.getBankName());
			tv_bankname.setVisibility(View.VISIBLE);
			// 设置银行卡类型
			TextView tv_banktype = (TextView) convertView.findViewById(R.id.tv_banktype);
			tv_banktype.setText(bankCardBean.getCardTypeName());
			tv_banktype.setVisibility(View.VISIBLE);
			// 设置卡号
			TextView tv_cardnumber = (TextView) convertView.findViewById(R.id.tv_cardnumber);
			// The card number is masked by StringUtil.getStarString2 before bankFormat spaces it,
			// so the raw number is never put in the view.
			String str_no = StringUtil.getStarString2(bankCardBean.getNo(), 4, 4);
			tv_cardnumber.setText(StringUtil.bankFormat(str_no));

			// The bean itself becomes the tag, which serves both the id comparison above and the
			// click handler.
			convertView.setTag(bankCardBean);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the bean from the tag, so the click acts on the card this row
					// currently shows.
					BankCardBean bankCardBean = (BankCardBean) v.getTag();
					// 设置默认还款卡
					activity.v1BankCardDefault(bankCardBean);
				}
			});
		}

		return convertView;
	}

}
