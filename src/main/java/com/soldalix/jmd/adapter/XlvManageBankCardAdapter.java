/*
 * Binds bank-card entries to rows of the card-management list, showing a bank icon, bank name,
 * card type, masked card number and a default-card marker. Rows are recycled, and the full bind is
 * skipped when the recycled row's tagged card has the same card id as the card at this position.
 * The default marker alone is refreshed on every call. The modify and delete buttons each carry
 * the card as their tag. Modify opens AddBankCardActivity in modify mode with the card attached,
 * and delete hands the card back to the owning ManageBankCardsActivity through v1BankCardDelete.
 */
package com.soldalix.jmd.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldalix.jmd.R;
import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.ui.loan.AddBankCardActivity;
import com.soldalix.jmd.ui.loan.ManageBankCardsActivity;
import com.soldalix.jmd.util.ImageUtil;
import com.soldalix.jmd.util.StringUtil;
import com.soldalix.jmd.util.ViewUtil;

import java.util.ArrayList;

public class XlvManageBankCardAdapter extends BaseAdapter {
	private ArrayList<BankCardBean> list_datas;
	/**
	 * This is typed as the concrete screen rather than Activity so that the delete button can call
	 * its v1BankCardDelete method.
	 */
	private ManageBankCardsActivity activity;
	private ViewUtil viewUtil;
	private Resources resources;
	private LayoutInflater inflater;

	public XlvManageBankCardAdapter(ManageBankCardsActivity activity) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_xlv_managebankcard, null);
			loadData = true;
		} else {
			BankCardBean t_bankCardBean = (BankCardBean) convertView.getTag();
			// Cards are matched by id with equals, so a reloaded list holding new bean objects for
			// the same cards skips the full rebind. Only the default marker below is refreshed for
			// a card whose id is unchanged.
			if (!bankCardBean.getBankCardId().equals(t_bankCardBean.getBankCardId())) {
				loadData = true;
			}
		}

		// This is handled outside the rebind check because the default flag can change while the
		// card id stays the same, for example when another card becomes the default. INVISIBLE
		// rather than GONE keeps the marker's space, so the row layout does not shift.
		TextView tv_defoult = (TextView) convertView.findViewById(R.id.tv_defoult);
		if ("1".equals(bankCardBean.getIsDefault())) {
			tv_defoult.setVisibility(View.VISIBLE);
		} else {
			tv_defoult.setVisibility(View.INVISIBLE);
		}

		if (loadData) {
			ImageView imgv_bank = (ImageView) convertView.findViewById(R.id.imgv_bank);
			String str_bank = bankCardBean.getBank();
			// Icons are looked up in assets by the bank value, so a bank of "ABC" reads
			// bank_icon/ABC.png. When no bitmap comes back, the default drawable is shown instead.
			Bitmap btm_bank = ImageUtil.getImageFromAssetsFile(activity, "bank_icon/" + str_bank + ".png");
			if (btm_bank != null) {
				imgv_bank.setImageBitmap(btm_bank);
			} else {
				imgv_bank.setImageResource(R.drawable.img_default);
			}

			TextView tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
			tv_bankname.setText(bankCardBean.getBankName());
			tv_bankname.setVisibility(View.VISIBLE);

			TextView tv_banktype = (TextView) convertView.findViewById(R.id.tv_banktype);
			tv_banktype.setText(bankCardBean.getCardTypeName());

			TextView tv_cardnumber = (TextView) convertView.findViewById(R.id.tv_cardnumber);
			// The raw number is not set on the view directly. It first goes through getStarString2
			// with 4 and 4, then through bankFormat, and only that result is displayed.
			String str_no = StringUtil.getStarString2(bankCardBean.getNo(), 4, 4);
			tv_cardnumber.setText(StringUtil.bankFormat(str_no));

			View llt_modify = convertView.findViewById(R.id.llt_modify);
			llt_modify.setTag(bankCardBean);
			llt_modify.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					BankCardBean bankCardBean = (BankCardBean) v.getTag();
					Intent intentAddBankCard = new Intent(activity, AddBankCardActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
					// AddBankCardActivity in the task instead of stacking a second copy on top.
					intentAddBankCard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentAddBankCard.putExtra("ACTIVITY_TYPE", "MODIFY_CARD");
					// Putting the bean into the intent requires BankCardBean to be Serializable or
					// Parcelable.
					intentAddBankCard.putExtra("bankCardBean", bankCardBean);
					activity.startActivity(intentAddBankCard);
				}
			});

			View llt_delete = convertView.findViewById(R.id.llt_delete);
			llt_delete.setTag(bankCardBean);
			llt_delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					BankCardBean bankCardBean = (BankCardBean) v.getTag();
					// The adapter only reports which card was chosen. Deleting it and refreshing
					// the list are left to the screen.
					activity.v1BankCardDelete(bankCardBean);
				}
			});

			// The row tag is what the card-id comparison reads the next time this row is recycled.
			convertView.setTag(bankCardBean);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
		return convertView;
	}
}
