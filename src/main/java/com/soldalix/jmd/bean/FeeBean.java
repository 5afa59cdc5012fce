/*
 * Carries a loan fee breakdown as text: the applied amount, per-period and overall fees, interest,
 * discount and totals. Every value is a String defaulting to "", so unset fields read as empty
 * rather than null. The bean never parses or adds figures, so totals must arrive already computed.
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 费用详情bean
 */
public class FeeBean extends BaseBean {

    /**
     * Each period-prefixed field stands beside a whole-loan counterpart, such as periodAuditFee
     * and auditFee; setting one never updates the other.
     */
    private String principal = "";// 申请金额
    private String periodAuditFee = "";// 审核费用
    private String periodAdministrationCost = "";// 管理费用
    private String periodInterest = "";// 期利息
    private String periodOverdueFine = "";// 逾期费用
    /**
     * Kept as text like the amounts, so a day count is not validated as a number.
     */
    private String days = "";
    private String auditFee = "";// 审核费用
    private String administrationCost = "";// 管理费用
    private String interest = "";// 总利息
    private String discount = "";// 门店优惠
    /**
     * The totals are stored, not derived: setting principal or any fee leaves periodCostTotal,
     * periodTotal, costTotal and total unchanged.
     */
    private String periodCostTotal = "";// 期综合费用
    private String periodTotal = "";// 应还本息
    private String costTotal = "";// 综合费用
    private String total = "";// 应还总金额

    public String getPeriodAuditFee() {
        return periodAuditFee;
    }


    public void setPeriodAuditFee(String periodAuditFee) {
        this.periodAuditFee = periodAuditFee;
    }

    public String getPeriodAdministrationCost() {
        return periodAdministrationCost;
    }

    public void setPeriodAdministrationCost(String periodAdministrationCost) {
        this.periodAdministrationCost = periodAdministrationCost;
    }

    public String getPeriodInterest() {
        return periodInterest;
    }

    public void setPeriodInterest(String periodInterest) {
        this.periodInterest = periodInterest;
    }

    public String getPeriodOverdueFine() {
        return periodOverdueFine;
    }

    public void setPeriodOverdueFine(String periodOverdueFine) {
        this.periodOverdueFine = periodOverdueFine;
    }

    public String getPrincipal() {
        return principal;
    }

    /**
     * Setters accept null, which then replaces the empty default and is returned by the getter.
     */
    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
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

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPeriodCostTotal() {
        return periodCostTotal;
    }

    public void setPeriodCostTotal(String periodCostTotal) {
        this.periodCostTotal = periodCostTotal;
    }

    public String getPeriodTotal() {
        return periodTotal;
    }

    public void setPeriodTotal(String periodTotal) {
        this.periodTotal = periodTotal;
    }

    public String getCostTotal() {
        return costTotal;
    }

    public void setCostTotal(String costTotal) {
        this.costTotal = costTotal;
    }

    /**
     * Returns whatever text was last set, or "" if never set.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

}
