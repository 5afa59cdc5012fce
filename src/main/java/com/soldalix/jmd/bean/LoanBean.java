/*
 * Holds one loan record: ids, status, principal and term, the creation, lending and repayment
 * times, the fee and interest parts, the card number and a nested repayment-plan object. Every
 * value is a string, so sums or date checks need parsing first. The nested Llpayplan static class,
 * also a BaseBean, carries the plan fields in snake_case and is reached only through getLlpayplan.
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 借款bean
 */
public class LoanBean extends BaseBean {

	private String loanId;
	private String loanNo;
	/**
	 * Status code string. StringUtil.getLoanStatusText maps "2" and "3" to under review, "4" to
	 * cancelled, "5" to awaiting repayment, "6" to renewed, "7" to overdue and "8" to repaid; any
	 * other value gives an empty string.
	 */
	private String status;
	private String principal;
	private String days;
	private String createdTime;
	private String loanedTime;
	/**
	 * Agreed due time, paired with actualRepayedTime, which holds when repayment really happened.
	 */
	private String appointmentRepayedTime;
	private String actualRepayedTime;
	/**
	 * Amount due at the agreed time, as text. It sits beside the separate auditFee,
	 * administrationCost, interest and overdueFine strings, and nothing here adds them up.
	 */
	private String appointmentRepayedAmount;
	private String auditFee;
	private String administrationCost;
	private String interest;
	private String overdueFine;
	private String bankCardNo;
	/**
	 * Nested plan object; it stays null until setLlpayplan is called, so check it before reading
	 * its fields.
	 */
	private Llpayplan llpayplan;

	public String getLoanId() {
		return loanId;
	}

	public void setLoanId(String loanId) {
		this.loanId = loanId;
	}

	public String getLoanNo() {
		return loanNo;
	}

	public void setLoanNo(String loanNo) {
		this.loanNo = loanNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getLoanedTime() {
		return loanedTime;
	}

	public void setLoanedTime(String loanedTime) {
		this.loanedTime = loanedTime;
	}

	public String getAppointmentRepayedTime() {
		return appointmentRepayedTime;
	}

	public void setAppointmentRepayedTime(String appointmentRepayedTime) {
		this.appointmentRepayedTime = appointmentRepayedTime;
	}

	public String getActualRepayedTime() {
		return actualRepayedTime;
	}

	public void setActualRepayedTime(String actualRepayedTime) {
		this.actualRepayedTime = actualRepayedTime;
	}

	public String getAppointmentRepayedAmount() {
		return appointmentRepayedAmount;
	}

	public void setAppointmentRepayedAmount(String appointmentRepayedAmount) {
		this.appointmentRepayedAmount = appointmentRepayedAmount;
	}

	public String getAuditFee() {
		return auditFee;
	}

	public void setAuditFee(String auditFee) {
		this.auditFee = auditFee;
	}

	public String getAdministrationCost() {
		return administrationCost;
	}

	public void setAdministrationCost(String administrationCost) {
		this.administrationCost = administrationCost;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getOverdueFine() {
		return overdueFine;
	}

	public void setOverdueFine(String overdueFine) {
		this.overdueFine = overdueFine;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public Llpayplan getLlpayplan() {
		return llpayplan;
	}

	public void setLlpayplan(Llpayplan llpayplan) {
		this.llpayplan = llpayplan;
	}

	/**
	 * 连连支付签约计划
	 */
	public static class Llpayplan extends BaseBean {

		/**
		 * Unlike the outer bean, these fields are snake_case. If the bean is mapped by field name,
		 * renaming one changes the key it binds to.
		 */
		private String repayment_no;
		private String notify_url;
		private String valid_order;
		private String repayment_plan;
		private String sms_param;
		private String risk_item;

		public String getRepayment_no() {
			return repayment_no;
		}

		public void setRepayment_no(String repayment_no) {
			this.repayment_no = repayment_no;
		}

		public String getNotify_url() {
			return notify_url;
		}

		public void setNotify_url(String notify_url) {
			this.notify_url = notify_url;
		}

		public String getValid_order() {
			return valid_order;
		}

		public void setValid_order(String valid_order) {
			this.valid_order = valid_order;
		}

		public String getRepayment_plan() {
			return repayment_plan;
		}

		public void setRepayment_plan(String repayment_plan) {
			this.repayment_plan = repayment_plan;
		}

		public String getSms_param() {
			return sms_param;
		}

		public void setSms_param(String sms_param) {
			this.sms_param = sms_param;
		}

		public String getRisk_item() {
			return risk_item;
		}

		public void setRisk_item(String risk_item) {
			this.risk_item = risk_item;
		}
	}
}
