/*
 * Holds the user's profile: id, full name, phone, ID card number, face identification URL, bank
 * name and card number, and a status, all as strings with plain accessors.
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 用户信息bean
 */
public class UserBean extends BaseBean {

	private String userId;
	private String fullname;
	private String telephone;
	/**
	 * Stored whole. For display, StringUtil.getStarString2 can mask the middle: with front 4 and
	 * end 4, an 18-character number keeps 8 characters and stars the middle 10.
	 */
	private String idCardNo;
	private String faceIdentificationUrl;
	private String bankName;
	private String bankCardNo;
	/**
	 * Status is kept as a string code, and nothing in this bean interprets it.
	 */
	private String status;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getFaceIdentificationUrl() {
		return faceIdentificationUrl;
	}

	public void setFaceIdentificationUrl(String faceIdentificationUrl) {
		this.faceIdentificationUrl = faceIdentificationUrl;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
