package com.soldalix.jmd.net;

import com.soldalix.jmd.util.StringUtil;

/**
 * Holds the server base address and relative endpoint paths. The paths with %s placeholders are
 * filled in with String.format before use.
 */
public class UrlHelp {

	// BASE URL
	public static String URL_BASE = "https://api.loanapp.example/index.php?";

	// 当前使用的接口地址，为空时使用 URL_BASE
	public static String URL_BASE_IP = "";

	/**
	 * The first call with an empty URL_BASE_IP copies URL_BASE into it. After that, changing
	 * URL_BASE has no effect on results unless URL_BASE_IP is cleared again.
	 */
	public static String addBaseUrl(String urlApi) {
		if (StringUtil.IsStringNull(URL_BASE_IP)) {
			URL_BASE_IP = URL_BASE;
		}
		// URL_BASE ends with "?", so an endpoint such as "/loan" becomes the query part of the
		// address, for example "index.php?/loan".
		return URL_BASE_IP + urlApi;
	}

	// 获取IP
	public static String URL_V1_GET_IP = URL_BASE + "/ip";// /ip

	/**
	 * API 申请验证码
	 */
	public static String URL_V1_CAPTCHA_CHECK = "/captcha/%s/%s/action/check";
	/**
	 * The single %s is filled with one value before the path is joined with the base.
	 */
	public static String URL_V1_CAPTCHA_SEND = "/captcha/%s/action/send";

	/**
	 * API 检测手机是否已使用
	 */
	public static String URL_V1_TELEPHONE_CHECK = "/user/telephone/%s/action/check";

	/**
	 * API 注册、登录、更新、获取用户信息
	 */
	public static String URL_V1_USER = "/user";

	/**
	 * API 注册、登录、重置密码
	 */
	public static String URL_V1_REGISTER = "/user/action/register";
	/**
	 * Login and register are separate paths under /user.
	 */
	public static String URL_V1_LOGIN = "/user/action/login";
	public static String URL_V1_RESET_PASSWORD = "/user/action/reset_password";

	// 获取 access token API
	public static String URL_V1_ACCESS_TOKEN = "/user/access_token";
	// 刷新token API
	public static String URL_V1_REFRESH_TOKEN = "/user/refresh_token";
	// 获取当前用户所在的step位置 api
	public static String URL_V1_USER_STEP = "/user/step";

	/**
	 * 注册插入验证身份证信息
	 */
	public static String URL_V1_ID_CARD_UPLOAD = "/authentication/id_card/action/upload";

	/**
	 * 注册活检(上传活体照片)
	 */
	public static String URL_V1_FACE_UPLOAD = "/authentication/faces/action/upload";

	/**
	 * 人脸识别
	 */
	public static String URL_V1_FACE_CHECK = "/authentication/face/action/check";

	/**
	 * 认证检查
	 */
	public static String URL_V1_AUTH_CHECK = "/authentication/action/check";
	/**
	 * The operator check paths share the /authentication/ prefix. Only the name segment differs
	 * between operators.
	 */
	public static String URL_V1_PHONE_PASSWORD_CHECK = "/authentication/action/telephone_service_password_check";
	public static String URL_V1_CN_UNICOM_CHECK = "/authentication/china_unicom/action/check";
	public static String URL_V1_CN_MOBILE_CHECK = "/authentication/china_mobile/action/check";
	public static String URL_V1_CN_TELECOM_CHECK = "/authentication/china_telecom/action/check";
	/**
	 * API 发送通信运营商 验证码 发送验证码
	 */
	public static String URL_V1_PROVIDER_CAPTCHA = "/authentication/provider/action/send_captcha";

	/**
	 * API 获取运营商信息 返回当前验证手机号的服务信息
	 */
	public static String URL_V1_AUTH_PHONE = "/authentication/phone/step/1?accessToken=%s";

	/**
	 * API 获取当前用户所有的借款列表
	 */
	public static String URL_V1_GET_LOAN = "/loan";

	/**
	 * API 发起借款
	 */
	public static String URL_V1_POST_LOAN = "/loan";

	/**
	 * API 获取借款详情
	 */
	public static String URL_V1_LOAN_DETAIL = "/loan/%s";

	/**
	 * API 获取借款合同信息
	 */
	public static String URL_V1_LOAN_CONTRACT = "/loan/%s/contract";

	/**
	 * API 取消借款
	 */
	public static String URL_V1_LOAN_CANNEL = "/loan/%s/action/cannel";
	/**
	 * API 展期
	 */
	public static String URL_V1_LOAN_RENEWAL = "/loan/%s/action/renewal";

	/**
	 * API 还款
	 */
	public static String URL_V1_LOAN_REPAY = "/loan/%s/action/repay";

	/**
	 * API 获取最新的借款
	 */
	public static String URL_V1_LOAN_LAST = "/loan/last";

	/**
	 * API 获取借款银行卡列表
	 */
	public static String URL_V1_GET_BANK_CARD = "/bank_card";

	/**
	 * API 添加银行卡
	 */
	public static String URL_V1_POST_BANK_CARD = "/bank_card";

	/**
	 * API 发送银行卡 验证码
	 */
	public static String URL_V1_BANK_CARD_CAPTCHA = "/bank_card/action/send_captcha";

	/**
	 * API 获取银行卡信息
	 */
	public static String URL_V1_BANK_CARD_INFO = "/bank_card/info";

	/**
	 * API 获取支持的银行列表
	 */
	public static String URL_V1_BANKS = "/bank_card/banks";

	/**
	 * API 获取借款费用
	 */
	public static String URL_V1_LOAN_FEE = "/loan/fee";

	/**
	 * API 获取展期费用
	 */
	public static String URL_V1_LOAN_RENEWAL_FEE = "/loan/%s/fee";

	/**
	 * API 借款绑定银行卡
	 */
	public static String URL_V1_LOAN_RELEVANT_BANK_CARD = "/loan/%s/bank_card/%s";

	/**
	 * API 删除银行卡
	 */
	public static String URL_V1_BANK_CARD_DELETE = "/bank_card/%s/action/delete";

	/**
	 * API 修改银行卡
	 */
	public static String URL_V1_BANK_CARD_MODIFY = "/bank_card/%s";

	/**
	 * API 支付宝支付
	 */
	public static String URL_V1_GUIDEPAY_ALIPAY = "/guidepay/alipay";

	/**
	 * API 微信支付
	 */
	public static String URL_V1_GUIDEPAY_WEIXINPAY = "/guidepay/weixinpay";

	/**
	 * API 获取计划代还款参数
	 */
	public static String URL_V1_LLPAYPLAN_PARAMETERS = "/llpayplan/%s/parameters";

	/**
	 * Unlike its neighbours, this path takes no placeholder.
	 */
	public static String URL_V1_LLPAY_ACCREDIT_DATA = "/llpayplan/llpay_accredit_data";

	/**
	 * API 提交代扣计划数据同步请求
	 */
	public static String URL_V1_LLPAY_PLAN_APPLY = "/llpayplan/llpay_plan_apply";

	/**
	 * API 代扣计划下单校验
	 */
	public static String URL_V1_LLPAY_PLAN_VERIFY = "/llpayplan/llpay_plan_verify";

	/**
	 * API 获取收件箱消息列表
	 */
	public static String URL_V1_INBOX = "/inbox";

	/**
	 * API 将消息标记为已读
	 */
	public static String URL_V1_INBOX_READ = "/inbox/%s";

	/**
	 * API 获取公告消息列表
	 */
	public static String URL_V1_NOTICE = "/notice";

	/**
	 * API 将公告消息标记为已读
	 */
	public static String URL_V1_NOTICE_READ = "/notice/%s";

	/**
	 * API 获取注册宣传信息
	 */
	public static String URL_V1_PROMOTION = "/promotion";
	/**
	 * API 获取注册宣传信息详情
	 */
	public static String URL_V1_PROMOTION_DETAIL = "/promotion/%s";

	/**
	 * API 获取版本信息
	 */
	public static String URL_V1_VERSION = "/version";
	/**
	 * API 注册协议
	 */
	public static String URL_V1_REGISTER_AGREEMENT = "/register/agreement";
	/**
	 * API 获取借贷申请协议
	 */
	public static String URL_V1_LOAN_AGREEMENT = "/loan/%s/agreement";

	/**
	 * API 获取关于我们
	 */
	public static String URL_V1_ABOUT = "/about";
	/**
	 * API 获取常见问题
	 */
	public static String URL_V1_FAQ = "/faq";
	/**
	 * API 提交意见反馈
	 */
	public static String URL_V1_FEEDBACK = "/feedback";
}
