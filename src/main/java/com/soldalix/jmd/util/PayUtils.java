/*
 * Builds signed orders for the payment library from the stored user and a payment or loan record.
 * The constructor loads the current user once through UserDAO. Each builder copies that user's id,
 * ID card number and name into the order, together with amounts, order numbers and plan data.
 * createPayOrder serves a repayment or renewal, createSignOrder a loan's repayment plan, and
 * constructSignCard card authentication with only user, card and risk fields. Every builder fills
 * its fields first, turns them into text with a BaseHelper sort method, signs that text with MD5
 * and a key string, and sets the signature last.
 */
package com.soldalix.jmd.util;

import android.app.Activity;

import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.bean.PayBean;
import com.soldalix.jmd.bean.UserBean;
import com.soldalix.jmd.dal.UserDAO;
import com.paylib.yintong.utils.BaseHelper;
import com.paylib.yintong.utils.LLPayOrder;
import com.paylib.yintong.utils.Md5Algorithm;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayUtils {
	
	/**
	 * Read once at construction, so each builder needs a stored user to exist; a user change
	 * afterwards needs a new PayUtils.
	 */
	private UserBean userBean;
	
	public PayUtils(Activity activity) {
		userBean = UserDAO.getInstance().selectUser();
	}

	/**
	 * 创建支付订单
	 */
	public LLPayOrder createPayOrder(String payType, PayBean payBean, String bankcard) {

		
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// getCreatedTime must hold epoch milliseconds as text. It is formatted as yyyyMMddHHmmss
		// in the default time zone, and non-numeric text throws NumberFormatException.
		Date date = new Date(Long.parseLong(payBean.getCreatedTime()));
		String timeString = dataFormat.format(date);
		LLPayOrder order = new LLPayOrder();
		
		order.setBusi_partner("101001");// 虚拟商品销售
		order.setNo_order(payBean.getRepaymentNo());// 商户订单号
		order.setDt_order(timeString);// 商户订单时间
		
		// The goods name is the repayment number plus a repayment or renewal suffix. Any other
		// payType leaves the name unset.
		if ("PAY_REPAY".equals(payType)) {
			order.setName_goods(payBean.getRepaymentNo()+"的还款");// 商品名称
		}else if ("PAY_RENEWAL".equals(payType)) {
			order.setName_goods(payBean.getRepaymentNo()+"的续期");// 商品名称
		}
		order.setNotify_url(payBean.getNotify_url());// 回调地址/获得通知的URL
		order.setSign_type("MD5");// 签名方式
		order.setValid_order(payBean.getValid_order());// 交易订单有效期
		order.setUser_id("jmd" + userBean.getUserId());// 用户在商户系统中唯一编号
		order.setId_no(userBean.getIdCardNo());// 持卡人身份证
		order.setAcct_name(userBean.getFullname());// 持卡人姓名
		order.setMoney_order(payBean.getAppointmentRepayedAmount());// 支付金额
		order.setCard_no(bankcard);// 银行卡号
		order.setNo_agree("");// 银行签约协议号
		order.setRisk_item(payBean.getRisk_item());// 风险控制参数 
		order.setOid_partner("YOUR_OID_PARTNER");// 商户号
		// Signing must come after every field is set, because the signature covers the text
		// sortParam builds from the order. Changing a field after this point leaves a signature
		// that no longer matches.
		String content = BaseHelper.sortParam(order);
		String sign = Md5Algorithm.getInstance().sign(content,
				"YOUR_MD5_KEY");
		order.setSign(sign);
		return order;

	}
	
	
	  /**
     * 签约支付底层订单
     */
    public LLPayOrder createSignOrder(LoanBean loanBean) {

        
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(Long.parseLong(loanBean.getCreatedTime()));
        String timeString = dataFormat.format(date);
        LLPayOrder order = new LLPayOrder();
        
        order.setBusi_partner("101001");// 虚拟商品销售
        // The order number, the goods name and the repayment number all reuse the plan's
        // repayment_no, and getLlpayplan must not be null.
        order.setNo_order(loanBean.getLlpayplan().getRepayment_no());// 商户订单号
        order.setDt_order(timeString);// 商户订单时间
        order.setName_goods(loanBean.getLlpayplan().getRepayment_no());// 商品名称
        order.setNotify_url(loanBean.getLlpayplan().getNotify_url());// 回调地址/获得通知的URL
        order.setSign_type("MD5");// 签名方式
        order.setValid_order(loanBean.getLlpayplan().getValid_order());// 交易订单有效期
        order.setUser_id("jmd" + userBean.getUserId());// 用户在商户系统中唯一编号
        order.setId_no(userBean.getIdCardNo());// 持卡人身份证
        order.setAcct_name(userBean.getFullname());// 持卡人姓名
        order.setMoney_order(loanBean.getAppointmentRepayedAmount());// 支付金额
        order.setCard_no(loanBean.getBankCardNo());// 银行卡号
        order.setNo_agree("");// 银行签约协议号
        order.setRepayment_no(loanBean.getLlpayplan().getRepayment_no());//商户分期计划编号
        order.setRepayment_plan(loanBean.getLlpayplan().getRepayment_plan());//还款计划
        order.setSms_param(loanBean.getLlpayplan().getSms_param());//短信参数
        order.setRisk_item(loanBean.getLlpayplan().getRisk_item());// 风险控制参数 

        
        order.setOid_partner("YOUR_OID_PARTNER");// 商户号
        
        
        String content = BaseHelper.sortParam(order);
        String sign = Md5Algorithm.getInstance().sign(content,
                "YOUR_MD5_KEY");
        order.setSign(sign);
        return order;

    }
    
    
    
    
    /**
     * 签约订单快捷认证支付
     */
    public LLPayOrder constructSignCard(LoanBean loanBean) {

        LLPayOrder order = new LLPayOrder();
        
         order.setSign_type("MD5");// 签名方式
         order.setUser_id("jmd" + userBean.getUserId());// 用户在商户系统中唯一编号
         order.setId_no(userBean.getIdCardNo());// 持卡人身份证
         order.setAcct_name(userBean.getFullname());// 持卡人姓名
         order.setCard_no(loanBean.getBankCardNo());// 银行卡号
         order.setRisk_item(loanBean.getLlpayplan().getRisk_item());// 风险控制参数 
         order.setOid_partner("YOUR_OID_PARTNER");// 商户号
        
        
        // sortParamForSignCard matches the smaller field set filled above, which has no order
        // number, time or amount.
        String content = BaseHelper.sortParamForSignCard(order);
        String sign = Md5Algorithm.getInstance().sign(content,
                "YOUR_MD5_KEY");
        order.setSign(sign);
        return order;

    }

}
