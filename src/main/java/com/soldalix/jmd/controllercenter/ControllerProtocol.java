/*
 * Holds integer IDs shared by callers, Controller and the feature controllers. The first four
 * select a controller through Message.what; the rest select a command through Message.arg1.
 * Command values are grouped by thousands that match their controller ID, for example 1001 to 1012
 * for controller 1 and 4001 to 4030 for controller 4. Dispatch switches on what first, so a
 * command value only has to be unique among the commands of its own controller.
 */
package com.soldalix.jmd.controllercenter;

public interface ControllerProtocol
{
	/*****************************控制层ID**************************/
	public final static int CONTROLLER_APP = 1;
	/**
	 * Controller.notify routes only these four what values; a message with any other value is
	 * ignored.
	 */
	public final static int CONTROLLER_USER = 2;
	public final static int CONTROLLER_AUTH = 3;
	public final static int CONTROLLER_LOAN = 4;

	/*****************************APP模块接口CMD**************************/
	public final static int C_APP_V1_GET_IP = 1001;
	/**
	 * ControllerAPP switches on these exact values, so a new APP command needs a distinct value
	 * and a matching case there; two equal case labels in that switch would not compile.
	 */
	public final static int C_APP_V1_INBOX = 1003;
	public final static int C_APP_V1_INBOX_READ = 1005;
	public final static int C_APP_V1_NOTICE = 1006;
	public final static int C_APP_V1_NOTICE_READ = 1008;
	public final static int C_APP_V1_PROMOTION = 1009;
	public final static int C_APP_V1_PROMOTION_DETAIL = 1010;
	public final static int C_APP_V1_VERSION = 1011;
	public final static int C_APP_V1_FEEDBACK = 1012;

	/*****************************用户模块接口CMD**************************/
	public final static int C_USER_V1_CAPTCHA_SEND = 2002;			// 发送验证码 
	public final static int C_USER_V1_CAPTCHA_CHECK = 2003;			// 验证验证码
	public final static int C_USER_V1_REGISTER = 2004;
	public final static int C_USER_V1_LOGIN = 2005;					// 登录
	public final static int C_USER_V1_GET_TOKEN = 2006;				// 更新token
	public final static int C_USER_V1_USER = 2007;					// 更新用户信息
	/**
	 * 2011 sits between 2007 and 2008 in this list. Order has no effect, because only the values
	 * are compared.
	 */
	public final static int C_USER_V1_USER_DETAIL = 2011;			// 获取用户信息
	public final static int C_USER_V1_TELEPHONE_CHECK = 2008;		// 检查用户名
	public final static int C_USER_V1_RESET_PASSWORD = 2009;		// 重置密码
	public final static int C_USER_V1_EXIT = 2010;					// 退出账号
	public final static int C_USER_V1_GET_TOKEN_FEEDBACK = 2012;	// 查询token是否失效
	public final static int C_USER_V1_USER_REGISTER = 2013;			// 注册
	public final static int C_USER_V1_USER_ADDBANK = 2014;			// 获取用户绑定的银行信息

	/*****************************认证信息上传模块接口CMD**************************
	 *            同时 +1 ,添加新的认证要记得在ControllerAuth里面做解析和逻辑 
	 */
	public final static int C_AUTH_V1_ID_CARD_UPLOAD = 3001;		//身份证
	public final static int C_AUTH_V1_FACE_UPLOAD = 3002;			//人脸识别
	public final static int C_AUTH_V1_FACE_CHECK = 3003;			//人脸核对
	public final static int C_AUTH_V1_AUTH_CHECK = 3004;			//获取认证状态检测
	public final static int C_AUTH_V1_PHONE_PASSWORD_CHECK = 3005;	//通讯密码
	public final static int C_AUTH_V1_CN_UNICOM_CHECK = 3006;		//运营商认证-联通
	public final static int C_AUTH_V1_CN_MOBILE_CHECK = 3007;		//运营商认证-移动 
	public final static int C_AUTH_V1_CN_TELECOM_CHECK = 3008;		//运营商认证-电信 
	public final static int C_AUTH_V1_PROVIDER_CAPTCHA = 3009;		//运营商认证时发送验证码 
	public final static int C_AUTH_V1_AUTH_CHECK_LOAN = 3010;		//获取认证状态检测(for借款申请)

	/*****************************借款模块接口CMD**************************/
	public final static int C_LOAN_V1_GET_LOAN = 4001;
	/**
	 * Loan values leave 4020 and 4025 unused, and 4021 is listed after 4022. Receivers compare
	 * against the constants, so reordering these lines changes nothing.
	 */
	public final static int C_LOAN_V1_POST_LOAN = 4002;
	public final static int C_LOAN_V1_LOAN_DETAIL = 4003;
	public final static int C_LOAN_V1_LOAN_CONTRACT = 4004;
	public final static int C_LOAN_V1_LOAN_CANNEL = 4005;
	public final static int C_LOAN_V1_LOAN_RENEWAL = 4006;
	public final static int C_LOAN_V1_LOAN_REPAY = 4007;
	public final static int C_LOAN_V1_GET_BANK_CARD = 4008;
	public final static int C_LOAN_V1_POST_BANK_CARD = 4009;
	public final static int C_LOAN_V1_BANK_CARD_CAPTCHA = 4010;
	public final static int C_LOAN_V1_BANK_CARD_INFO = 4011;
	public final static int C_LOAN_V1_BANKS = 4012;
	public final static int C_LOAN_V1_LOAN_LAST = 4013;
	public final static int C_LOAN_V1_POST_LOAN_INCOMPLETE = 4014;
	public final static int C_LOAN_V1_LOAN_FEE = 4015;
	public final static int C_LOAN_V1_LOAN_RELEVANT_BANK_CARD = 4016;
	public final static int C_LOAN_V1_GET_MANAGE_BANK_CARD = 4017;			// 管理银行-查询银行列表
	public final static int C_LOAN_V1_BANK_CARD_DELETE = 4018;				// 管理银行-删除银行
	public final static int C_LOAN_V1_BANK_CARD_MODIFY = 4019;				// 管理银行-修改默认银行
	public final static int C_LOAN_V1_GET_BANK_CARD_DEFAULT = 4022;			// 获取默认银行信息
	public final static int C_LOAN_V1_LOAN_DETAIL_RENEWAL = 4021;			// 借款详情展期
	public final static int C_LOAN_V1_BANK_CARD_DEFAULT = 4023;				// 默认银行卡
	public final static int C_LOAN_V1_AUTH_PHONE = 4024;					// 手机验证
	public final static int C_LOAN_V1_LLPAY_ACCREDIT_DATA = 4026;			// 自由钱包-获取用户授信贷款信息
	public final static int C_LOAN_V1_LLPAY_PLAN_APPLY = 4027;				// 自由钱包-申请自由钱包贷款
	public final static int C_LOAN_V1_LLPAY_PLAN_VERIFY = 4028;				// 自由钱包-验证打款金额
	public final static int C_LOAN_V1_LOAN_RENEWAL_FEE = 4029;				// 展期系数
	public final static int C_LOAN_V1_LOAN_REPAY_FEE = 4030;				// 还款系数 
}
