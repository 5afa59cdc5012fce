/*
 * Carries payment result data as text: order validity and risk data, a notify address, and the
 * repayment's amounts, times, IDs and method. All fields are Strings defaulting to "", so each
 * reads as empty until set, and nothing is parsed or checked.
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 支付成功返回参数
 *
 */
public class PayBean extends BaseBean {
    /**
     * 是否为有效订单
     */
    private String valid_order = "";

    /**
     * 用渠道风控
     */
    private String risk_item = "";
    /**
     * 用户通知URL
     */
    private String notify_url = "";

    /**
     * 半日还款实际还款时间
     */
    private String actualRepayedTime = "";

    /**
     * 管理费用
     */
    private String administrationCost = "";

    /**
     * 审核费用
     */
    private String auditFee = "";

    /**
     * 还款时间
     */
    private String createdTime = "";

    /**
     * 利息
     */
    private String interest = "";

    /**
     * 借款编号
     */
    private String loanId = "";

    /**
     * 本金
     */
    private String principal = "";

    /**
     * 续借天数
     */
    private String renewalDays = "";

    /**
     * 还款 ID
     */
    private String repaymentId = "";

    /**
     * 还款编号:还款凭证编号
     */
    private String repaymentNo = "";

    /**
     * 还款方式
     */
    private String repaymentWay = "";

    /**
     * 用户 ID
     */
    private String userId = "";

    /**
     * 半日宝分期账单期预期还款
     */
    private String appointmentRepayedAmount = "";

    /**
     * Its setter sits further down, after the notify_url accessors; the pair still reads and
     * writes the same field.
     */
    public String getAppointmentRepayedAmount() {
        return appointmentRepayedAmount;
    }

    /**
     * Accessors for the underscore-named fields keep the underscore in their names, as in
     * getValid_order and setRisk_item.
     */
    public String getValid_order() {
        return valid_order;
    }

    public void setValid_order(String valid_order) {
        this.valid_order = valid_order;
    }

    public String getRisk_item() {
        return risk_item;
    }

    public void setRisk_item(String risk_item) {
        this.risk_item = risk_item;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setAppointmentRepayedAmount(String appointmentRepayedAmount) {
        this.appointmentRepayedAmount = appointmentRepayedAmount;
    }

    /**
     * Times such as actualRepayedTime and createdTime are held as text, so no format or time zone
     * is applied here.
     */
    public String getActualRepayedTime() {
        return actualRepayedTime;
    }

    public void setActualRepayedTime(String actualRepayedTime) {
        this.actualRepayedTime = actualRepayedTime;
    }

    /**
     * The fee fields share names with those of FeeBean but are separate fields; nothing links the
     * two beans.
     */
    public String getAdministrationCost() {
        return administrationCost;
    }

    public void setAdministrationCost(String administrationCost) {
        this.administrationCost = administrationCost;
    }

    public String getAuditFee() {
        return auditFee;
    }

    public void setAuditFee(String auditFee) {
        this.auditFee = auditFee;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    /**
     * loanId, repaymentId, repaymentNo and userId are separate strings; the bean does not relate a
     * repayment to its loan beyond storing both.
     */
    public String getLoanId() {
        return loanId;
    }

    public void setLoanId(String loanId) {
        this.loanId = loanId;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getRenewalDays() {
        return renewalDays;
    }

    /**
     * Setters take null as well; it then replaces the "" default and comes back from the getter.
     */
    public void setRenewalDays(String renewalDays) {
        this.renewalDays = renewalDays;
    }

    public String getRepaymentId() {
        return repaymentId;
    }

    public void setRepaymentId(String repaymentId) {
        this.repaymentId = repaymentId;
    }

    public String getRepaymentNo() {
        return repaymentNo;
    }

    public void setRepaymentNo(String repaymentNo) {
        this.repaymentNo = repaymentNo;
    }

    public String getRepaymentWay() {
        return repaymentWay;
    }

    public void setRepaymentWay(String repaymentWay) {
        this.repaymentWay = repaymentWay;
    }

    /**
     * Returns the text last set, or "" on a fresh bean.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
