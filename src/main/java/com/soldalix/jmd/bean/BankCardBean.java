/*
 * Holds one bank card record as plain string fields with getters and setters, extending BaseBean.
 * No field is parsed or checked, so flags such as isDefault and status stay in whatever string
 * form they were set.
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 银行卡bean
 */
public class BankCardBean extends BaseBean {

	private String bankCardId;
	private String bank;
	private String bankName;
	private String bankUrl;
	private String cardTypeName;
	/**
	 * A string, not a boolean, so any test of it must compare text.
	 */
	private String isDefault;
	/**
	 * Card number as given; StringUtil.bankFormat and getStarString2 can group or mask such a
	 * string for display.
	 */
	private String no;
	private String status;
	private String url;

	public String getBankCardId() {
		return bankCardId;
	}

	public void setBankCardId(String bankCardId) {
		this.bankCardId = bankCardId;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankUrl() {
		return bankUrl;
	}

	public void setBankUrl(String bankUrl) {
		this.bankUrl = bankUrl;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
