/*
 * Connects loan and bank-card requests from the app to HTTP endpoints. A Controller passes a
 * Message to notify, whose arg1 picks the operation and whose obj is a HashMap of arguments. Each
 * private handler turns those arguments into string parameters and, in most cases, adds an access
 * token from v1GetToken. It then issues a GET or POST through the inherited request helpers and
 * parses the JSON reply with JsonUtil. Every handler answers through
 * controller.notifyOutboxHandlers with the request's what and arg1, using arg2 0 with the result
 * object on success and arg2 1 with an error text on failure.
 */
package com.soldalix.jmd.controllers;

import android.os.Message;

import com.soldalix.jmd.application.ProjectApplication;
import com.soldalix.jmd.base.BaseController;
import com.soldalix.jmd.bean.BankCardBean;
import com.soldalix.jmd.bean.FeeBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.bean.PayBean;
import com.soldalix.jmd.bean.TokenBean;
import com.soldalix.jmd.controllercenter.Controller;
import com.soldalix.jmd.controllercenter.ControllerObserver;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.dal.UserDAO;
import com.soldalix.jmd.exceptions.AppException;
import com.soldalix.jmd.net.HttpCatchRequest;
import com.soldalix.jmd.net.UrlHelp;
import com.soldalix.jmd.util.JsonUtil;
import com.soldalix.jmd.util.RecordUtil;
import com.soldalix.jmd.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: ControllerLoan
 * @Description: 借款接口
 */
public class ControllerLoan extends BaseController implements ControllerObserver {
    /**
     * The hub that delivers Messages here and receives every reply; handlers echo msg.what and
     * msg.arg1 back to it so a listener can match each reply to the request that caused it.
     */
    private Controller controller;

    public static final String TAG = "ControllerLoan";

    public UserDAO userDAO;

    /**
     * The given Controller is kept for the lifetime of this object and is the only place results
     * are sent.
     */
    public ControllerLoan(Controller controller) {
        this.controller = controller;
        userDAO = UserDAO.getInstance();
    }

    /**
     * Dispatches on arg1 and returns false only for codes missing from the switch; a listed code
     * returns true even when its handler reports a failure. Several codes share one handler. For
     * example, C_LOAN_V1_GET_BANK_CARD, C_LOAN_V1_GET_MANAGE_BANK_CARD and
     * C_LOAN_V1_GET_BANK_CARD_DEFAULT all run v1GetBankCard, and the echoed arg1 still tells
     * listeners which one was asked. Handlers run on the calling thread and return only after
     * their request has answered.
     */
    @Override
    public boolean notify(Message msg) {
        boolean flag = true;
        switch (msg.arg1) {
            case ControllerProtocol.C_LOAN_V1_GET_LOAN:
                v1GetLoan(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_POST_LOAN:
                v1PostLoan(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LOAN_DETAIL:
                v1LoanDetail(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LOAN_CONTRACT:
                v1LoanContract(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LOAN_CANNEL:
                v1LoanCannel(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LOAN_RENEWAL:
                v1LoanRenewal(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LOAN_REPAY:
                v1LoanRepay(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_GET_BANK_CARD:
                v1GetBankCard(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_POST_BANK_CARD:
                v1PostBankCard(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_BANK_CARD_CAPTCHA:
                v1BankCardCaptcha(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_BANK_CARD_INFO:
                v1BankCardInfo(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_BANKS:
                v1Banks(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LOAN_LAST:
                v1LoanLast(msg);
                break;
            // An incomplete-loan submission builds exactly the same request as
            // C_LOAN_V1_POST_LOAN; only the arg1 echoed in the reply differs.
            case ControllerProtocol.C_LOAN_V1_POST_LOAN_INCOMPLETE:
                v1PostLoan(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LOAN_FEE:
                v1LoanFee(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LOAN_RELEVANT_BANK_CARD:
                v1LoanRelevantBankCard(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_GET_MANAGE_BANK_CARD:
                v1GetBankCard(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_BANK_CARD_DELETE:
                v1BankCardDelete(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_BANK_CARD_MODIFY:
                v1BankCardModify(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LOAN_DETAIL_RENEWAL:
                v1LoanDetail(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_GET_BANK_CARD_DEFAULT:
                v1GetBankCard(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_BANK_CARD_DEFAULT:
                v1BankCardModify(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_AUTH_PHONE:
                getAuthPhoneUrl(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LLPAY_ACCREDIT_DATA:
                v1LLPayAccreditData(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LLPAY_PLAN_APPLY:
                v1PlanApply(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LLPAY_PLAN_VERIFY:
                v1PlanVerify(msg);
                break;
            case ControllerProtocol.C_LOAN_V1_LOAN_RENEWAL_FEE:
                v1LoanRenewalFee(msg);
                break;

            // The repay-fee code is served by the renewal-fee handler, so it posts to
            // URL_V1_LOAN_RENEWAL_FEE with the same days and extra fields.
            case ControllerProtocol.C_LOAN_V1_LOAN_REPAY_FEE: {
                v1LoanRenewalFee(msg);
            }
            break;

            // For an unknown code nothing is sent to the outbox and notify reports false.
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * Computes a renewal fee, and also serves the repay-fee code. loanId fills the URL template,
     * while days, extra and the access token go in the POST body. The reply is parsed into a
     * FeeBean and sent with arg2 0.
     */
    private void v1LoanRenewalFee(Message msg) {
        // msg.obj must be a HashMap. The cast and the key reads sit before the try block, so a
        // wrong type or a null obj throws out of notify and no failure reply is sent.
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String loanId = "";
        if (mapArg.containsKey("loanId")) {
            // Concatenating with "" turns any value into text. An Integer 17 becomes "17", a key
            // that is present but mapped to null becomes the text null, and a missing key leaves
            // the empty string.
            loanId = "" + mapArg.get("loanId");
        }
        String days = "";
        if (mapArg.containsKey("days")) {
            days = "" + mapArg.get("days");
        }
        String extra = "";
        if (mapArg.containsKey("extra")) {
            extra = "" + mapArg.get("extra");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("days", days);
        params.put("extra", extra);
        // An AppException passes its own message to the listener. Any other exception, including
        // JSON parsing or cast errors, is reported as the generic HttpCatchRequest.EX_MSG_ALL
        // text; both use arg2 1.
        try {
            // The token is fetched first; if that throws, no request is made and only the failure
            // reply is sent.
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<?> beanClazz = FeeBean.class;
            String url = UrlHelp.URL_V1_LOAN_RENEWAL_FEE;
            // String.format places loanId into the template's placeholder; when the caller
            // supplied no loanId the empty string is substituted.
            url = String.format(url, loanId);
            Object objResult = postRequest(url, params);
            FeeBean data = (FeeBean) JsonUtil.fromJson(beanClazz, "" + objResult);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, data);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Sends a verification code for a loan. The "token" field is a separate value from the caller,
     * sent alongside the accessToken. The reply body is ignored and success carries an empty
     * string.
     */
    private void v1PlanVerify(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String loanId = "";
        if (mapArg.containsKey("loanId")) {
            loanId = "" + mapArg.get("loanId");
        }
        String token = "";
        if (mapArg.containsKey("token")) {
            token = "" + mapArg.get("token");
        }
        String verifyCode = "";
        if (mapArg.containsKey("verifyCode")) {
            verifyCode = "" + mapArg.get("verifyCode");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // All three fields are always posted, as empty strings when their keys are absent.
        params.put("loanId", loanId);
        params.put("token", token);
        params.put("verifyCode", verifyCode);
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            String url = UrlHelp.URL_V1_LLPAY_PLAN_VERIFY;
            postRequest(url, params);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "");
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Posts loanId, bankCardNo, llpayUserId and noAgree, plus the access token, to the plan-apply
     * endpoint. Only success or failure is reported, with an empty string as the success payload.
     */
    private void v1PlanApply(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String loanId = "";
        if (mapArg.containsKey("loanId")) {
            loanId = "" + mapArg.get("loanId");
        }
        String bankCardNo = "";
        if (mapArg.containsKey("bankCardNo")) {
            bankCardNo = "" + mapArg.get("bankCardNo");
        }
        String llpayUserId = "";
        if (mapArg.containsKey("llpayUserId")) {
            llpayUserId = "" + mapArg.get("llpayUserId");
        }
        String noAgree = "";
        if (mapArg.containsKey("noAgree")) {
            noAgree = "" + mapArg.get("noAgree");
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loanId", loanId);
        params.put("bankCardNo", bankCardNo);
        params.put("llpayUserId", llpayUserId);
        params.put("noAgree", noAgree);

        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            String url = UrlHelp.URL_V1_LLPAY_PLAN_APPLY;
            postRequest(url, params);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "");
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same four fields as v1PlanApply but posts them to URL_V1_LLPAY_ACCREDIT_DATA; the
     * reply body is likewise discarded.
     */
    private void v1LLPayAccreditData(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String loanId = "";
        if (mapArg.containsKey("loanId")) {
            loanId = "" + mapArg.get("loanId");
        }
        String bankCardNo = "";
        if (mapArg.containsKey("bankCardNo")) {
            bankCardNo = "" + mapArg.get("bankCardNo");
        }
        String llpayUserId = "";
        if (mapArg.containsKey("llpayUserId")) {
            llpayUserId = "" + mapArg.get("llpayUserId");
        }
        String noAgree = "";
        if (mapArg.containsKey("noAgree")) {
            noAgree = "" + mapArg.get("noAgree");
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loanId", loanId);
        params.put("bankCardNo", bankCardNo);
        params.put("llpayUserId", llpayUserId);
        params.put("noAgree", noAgree);

        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            String url = UrlHelp.URL_V1_LLPAY_ACCREDIT_DATA;
            postRequest(url, params);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "");
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Makes no network call itself. It formats the access token into URL_V1_AUTH_PHONE, then
     * prefixes the base address, and returns that full URL as the success payload, so the token
     * travels inside the URL string.
     */
    private void getAuthPhoneUrl(Message msg) {
        try {
            TokenBean tokenBean = v1GetToken();
            String accessToken = tokenBean.getAccessToken();
            String url = UrlHelp.URL_V1_AUTH_PHONE;
            // The placeholder is filled before addBaseUrl runs, so formatting only ever sees the
            // relative template.
            url = String.format(url, accessToken);
            url = UrlHelp.addBaseUrl(url);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, url);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * 修改银行卡
     *
     * @param msg
     */
    private void v1BankCardModify(Message msg) {
        // Unlike most handlers, this one sends only the keys present in the map. A map holding
        // just bankCardId and isDefault posts those two fields plus accessToken, which is how the
        // C_LOAN_V1_BANK_CARD_DEFAULT code, routed here too, uses the same path.
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        HashMap<String, String> params = new HashMap<String, String>();

        // bankCardId is both posted as a field and substituted into the URL; without it the URL
        // receives the empty string and no field is posted.
        String bankCardId = "";
        if (mapArg.containsKey("bankCardId")) {
            bankCardId = "" + mapArg.get("bankCardId");
            params.put("bankCardId", bankCardId);
        }
        if (mapArg.containsKey("no")) {
            String no = "" + mapArg.get("no");
            params.put("no", no);
        }
        if (mapArg.containsKey("bank")) {
            String bank = "" + mapArg.get("bank");
            params.put("bank", bank);
        }
        File file = null;
        if (mapArg.containsKey("file")) {
            // The value must be a java.io.File; any other type throws ClassCastException here,
            // outside the try block.
            file = (File) mapArg.get("file");
        }

        if (mapArg.containsKey("isDefault")) {
            String isDefault = "" + mapArg.get("isDefault");
            params.put("isDefault", isDefault);
        }

        // fileparams stays null when no file was given, and that null is handed to the
        // three-argument postRequest as is.
        Map<String, Object> fileparams = null;
        if (file != null) {
            fileparams = new HashMap<String, Object>();
            fileparams.put("file", file);
        }

        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<BankCardBean> beanClazz = BankCardBean.class;
            String url = UrlHelp.URL_V1_BANK_CARD_MODIFY;
            url = String.format(url, bankCardId);
            Object objResult = postRequest(url, params, fileparams);
            // The parsed card is used right away for its number, so the reply must carry one for
            // the recording step.
            BankCardBean data = JsonUtil.fromJson(beanClazz, "" + objResult);

            // 记录选中银行卡的卡号
            RecordUtil.recordTransid(ProjectApplication.getContext(), data.getNo());

            // The card number is stored before the success reply goes out, so a listener reading
            // it afterwards sees the new value. If recording throws, the generic failure reply is
            // sent even though the server call succeeded.
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, data);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * 删除银行卡
     *
     * @param msg
     */
    private void v1BankCardDelete(Message msg) {
        // Deletes a card named only by the bankCardId in the URL. The body carries only the access
        // token, the reply body is ignored, and success carries an empty string.
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String bankCardId = "";
        if (mapArg.containsKey("bankCardId")) {
            bankCardId = "" + mapArg.get("bankCardId");
        }
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            String url = UrlHelp.URL_V1_BANK_CARD_DELETE;
            url = String.format(url, bankCardId);
            postRequest(url, params);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "");
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Links a card to a loan. The loan id is read from the key loadId, not loanId, so a caller
     * passing loanId produces an empty first URL argument. The updated loan is parsed into a
     * LoanBean.
     */
    private void v1LoanRelevantBankCard(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String loadId = "";
        if (mapArg.containsKey("loadId")) {
            loadId = "" + mapArg.get("loadId");
        }
        String bankCardId = "";
        if (mapArg.containsKey("bankCardId")) {
            bankCardId = "" + mapArg.get("bankCardId");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<?> beanClazz = LoanBean.class;
            String url = UrlHelp.URL_V1_LOAN_RELEVANT_BANK_CARD;
            // Argument order matters: the template's first placeholder receives loadId and the
            // second receives bankCardId.
            url = String.format(url, loadId, bankCardId);
            Object objResult = postRequest(url, params);
            LoanBean data = (LoanBean) JsonUtil.fromJson(beanClazz, "" + objResult);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, data);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * 计算借款服务费
     *
     * @param msg
     */
    @SuppressWarnings("unchecked")
    private void v1LoanFee(Message msg) {
        // Posts principal, days and extra with the access token and returns the parsed FeeBean;
        // absent values are sent as empty strings rather than omitted.
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String principal = "";
        if (mapArg.containsKey("principal")) {
            principal = "" + mapArg.get("principal");
        }
        String days = "";
        if (mapArg.containsKey("days")) {
            days = "" + mapArg.get("days");
        }
        String extra = "";
        if (mapArg.containsKey("extra")) {
            extra = "" + mapArg.get("extra");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("principal", principal);
        params.put("days", days);
        params.put("extra", extra);
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<?> beanClazz = FeeBean.class;
            Object objResult = postRequest(UrlHelp.URL_V1_LOAN_FEE, params);
            FeeBean data = (FeeBean) JsonUtil.fromJson(beanClazz, "" + objResult);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, data);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * 最后一条借款记录
     *
     * @param msg
     */
    @SuppressWarnings("unchecked")
    private void v1LoanLast(Message msg) {
        // This is a GET, so the access token goes into a query string built by combineGetParam and
        // appended after "?"; the second getRequest argument is null.
        Map<String, String> params = new HashMap<String, String>();
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            String paramStr = combineGetParam(params);
            Object objResult = getRequest(UrlHelp.URL_V1_LOAN_LAST + "?" + paramStr, null);
            LoanBean loanBean = null;
            // When StringUtil.IsStringNull considers the reply text empty, a fresh LoanBean is
            // sent instead of parsing, so listeners receive a non-null object in that case too.
            if (StringUtil.IsStringNull("" + objResult)) {
                loanBean = new LoanBean();
            } else {
                loanBean = (LoanBean) JsonUtil.fromJson(LoanBean.class, "" + objResult);
            }
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, loanBean);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the bank list without an access token. The reply is parsed as one flat JSON object:
     * each key goes into setBank and its value into setBankName, so an object with two entries
     * yields two beans. Their order follows HashMap key iteration, which Java leaves unspecified.
     */
    @SuppressWarnings("unchecked")
    private void v1Banks(Message msg) {
        try {
            Class<?> beanClazz = HashMap.class;
            Object objResult = getRequest(UrlHelp.URL_V1_BANKS, null);
            HashMap<String, Object> mapResult = (HashMap<String, Object>) JsonUtil.fromJson(beanClazz, "" + objResult);
            ArrayList<BankCardBean> bankCardBeans = new ArrayList<BankCardBean>();
            for (String key : mapResult.keySet()) {
                BankCardBean bankCardBean = new BankCardBean();
                // A null value becomes the text null here rather than an empty bank name.
                bankCardBean.setBankName("" + mapResult.get(key));
                bankCardBean.setBank(key);
                bankCardBeans.add(bankCardBean);
            }
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, bankCardBeans);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * 获取银行卡信息
     *
     * @param msg
     */
    @SuppressWarnings("unchecked")
    private void v1BankCardInfo(Message msg) {
        // Looks up a card number without an access token. The parsed JSON object is passed on as a
        // raw HashMap, leaving field lookup to the listener.
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String no = "";
        if (mapArg.containsKey("no")) {
            no = "" + mapArg.get("no");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The number is always posted, as an empty string when no "no" key was given.
        params.put("no", no);
        try {
            Class<?> beanClazz = HashMap.class;
            Object objResult = postRequest(UrlHelp.URL_V1_BANK_CARD_INFO, params);
            HashMap<String, Object> mapResult = (HashMap<String, Object>) JsonUtil.fromJson(beanClazz, "" + objResult);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, mapResult);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Posts the cardholder's details with the token. The bank field is sent as bankName here,
     * while v1PostBankCard uses bank. The reply body is ignored, and success carries a fixed
     * success text rather than server data.
     */
    private void v1BankCardCaptcha(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String fullname = "";
        if (mapArg.containsKey("fullname")) {
            fullname = "" + mapArg.get("fullname");
        }
        String idCardNo = "";
        if (mapArg.containsKey("idCardNo")) {
            idCardNo = "" + mapArg.get("idCardNo");
        }
        String bankName = "";
        if (mapArg.containsKey("bankName")) {
            bankName = "" + mapArg.get("bankName");
        }
        String no = "";
        if (mapArg.containsKey("no")) {
            no = "" + mapArg.get("no");
        }
        String reservedTelephone = "";
        if (mapArg.containsKey("reservedTelephone")) {
            reservedTelephone = "" + mapArg.get("reservedTelephone");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fullname", fullname);
        params.put("idCardNo", idCardNo);
        params.put("bankName", bankName);
        params.put("no", no);
        params.put("reservedTelephone", reservedTelephone);
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            String url = UrlHelp.URL_V1_BANK_CARD_CAPTCHA;
            postRequest(url, params);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "操作成功");
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Adds a card. fullname, no, bank, idCardNo and reservedTelephone are always posted, empty
     * when absent, and an optional File goes in a separate map. The reply is parsed into a
     * BankCardBean, whose number is recorded before the listener is told.
     */
    private void v1PostBankCard(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String fullname = "";
        if (mapArg.containsKey("fullname")) {
            fullname = "" + mapArg.get("fullname");
        }
        String no = "";
        if (mapArg.containsKey("no")) {
            no = "" + mapArg.get("no");
        }
        String bank = "";
        if (mapArg.containsKey("bank")) {
            bank = "" + mapArg.get("bank");
        }
        File file = null;
        if (mapArg.containsKey("file")) {
            // A non-File value throws ClassCastException here, before the try block, so no failure
            // reply is sent.
            file = (File) mapArg.get("file");
        }
        String idCardNo = "";
        if (mapArg.containsKey("idCardNo")) {
            idCardNo = "" + mapArg.get("idCardNo");
        }
        String reservedTelephone = "";
        if (mapArg.containsKey("reservedTelephone")) {
            reservedTelephone = "" + mapArg.get("reservedTelephone");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fullname", fullname);
        params.put("no", no);
        params.put("bank", bank);
        params.put("idCardNo", idCardNo);
        params.put("reservedTelephone", reservedTelephone);
        // No map is created without a file, matching v1BankCardModify, so postRequest receives
        // null for the file part.
        Map<String, Object> fileparams = null;
        if (file != null) {
            fileparams = new HashMap<String, Object>();
            fileparams.put("file", file);
        }

        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<BankCardBean> beanClazz = BankCardBean.class;
            Object objResult = postRequest(UrlHelp.URL_V1_POST_BANK_CARD, params, fileparams);
            BankCardBean data = JsonUtil.fromJson(beanClazz, "" + objResult);

            // 记录选中银行卡的卡号
            RecordUtil.recordTransid(ProjectApplication.getContext(),
                    data.getNo());
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, data);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Serves three codes with one paged request. page and size pass through as text into the query
     * string with the token. The reply is read as an object holding page and items, and items is
     * turned back into text by concatenation and parsed again as a list of BankCardBean.
     */
    @SuppressWarnings("unchecked")
    private void v1GetBankCard(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String page = "";
        if (mapArg.containsKey("page")) {
            page = "" + mapArg.get("page");
        }
        String size = "";
        if (mapArg.containsKey("size")) {
            size = "" + mapArg.get("size");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("size", size);
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<?> beanClazz = HashMap.class;
            String paramStr = combineGetParam(params);
            Object objResult = getRequest(UrlHelp.URL_V1_GET_BANK_CARD + "?" + paramStr, null);
            HashMap<String, Object> mapData = (HashMap<String, Object>) JsonUtil.fromJson(beanClazz, "" + objResult);
            // The page value must render as a plain integer such as 2. A missing page gives the
            // text null, and a value like 2.0 also makes parseInt throw NumberFormatException;
            // both end in the generic EX_MSG_ALL failure.
            int i_page = Integer.parseInt("" + mapData.get("page"));
            ArrayList<BankCardBean> bankCardBeans = (ArrayList<BankCardBean>) JsonUtil.fromJsonAsList(
                    BankCardBean.class, "" + mapData.get("items"));
            // Listeners read the keys page (an int) and bankCardBeans (the list) from this map.
            HashMap<String, Object> mapResult = new HashMap<String, Object>();
            mapResult.put("page", i_page);
            mapResult.put("bankCardBeans", bankCardBeans);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, mapResult);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Posts repaymentWay with the token to the repay URL for the given loanId and parses the reply
     * into a PayBean for the listener.
     */
    private void v1LoanRepay(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String loanId = "";
        if (mapArg.containsKey("loanId")) {
            loanId = "" + mapArg.get("loanId");
        }
        String repaymentWay = "";
        if (mapArg.containsKey("repaymentWay")) {
            repaymentWay = "" + mapArg.get("repaymentWay");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("repaymentWay", repaymentWay);
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<?> beanClazz = PayBean.class;
            String url = UrlHelp.URL_V1_LOAN_REPAY;
            // With no loanId in the map, the empty string is formatted into the URL and the
            // request still goes out.
            url = String.format(url, loanId);
            Object objResult = postRequest(url, params);
            PayBean data = (PayBean) JsonUtil.fromJson(beanClazz, "" + objResult);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, data);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * 用户借款续期
     *
     * @param msg
     */
    private void v1LoanRenewal(Message msg) {
        // Works like v1LoanRepay but also posts days, sending days and repaymentWay to the renewal
        // URL; the result is a PayBean as well.
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String loanId = "";
        if (mapArg.containsKey("loanId")) {
            loanId = "" + mapArg.get("loanId");
        }
        String days = "";
        if (mapArg.containsKey("days")) {
            days = "" + mapArg.get("days");
        }
        String repaymentWay = "";
        if (mapArg.containsKey("repaymentWay")) {
            repaymentWay = "" + mapArg.get("repaymentWay");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("days", days);
        params.put("repaymentWay", repaymentWay);
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<?> beanClazz = PayBean.class;
            String url = UrlHelp.URL_V1_LOAN_RENEWAL;
            url = String.format(url, loanId);
            Object objResult = postRequest(url, params);
            PayBean data = (PayBean) JsonUtil.fromJson(beanClazz, "" + objResult);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, data);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Cancels a loan named only by the loanId in the URL. The body holds just the token, the reply
     * body is ignored, and success carries the fixed success text.
     */
    private void v1LoanCannel(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String loanId = "";
        if (mapArg.containsKey("loanId")) {
            loanId = "" + mapArg.get("loanId");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            String url = UrlHelp.URL_V1_LOAN_CANNEL;
            url = String.format(url, loanId);
            postRequest(url, params);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "操作成功");
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Issues a GET for the loan's contract and discards whatever comes back; the listener learns
     * only whether the call succeeded.
     */
    private void v1LoanContract(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String loanId = "";
        if (mapArg.containsKey("loanId")) {
            loanId = "" + mapArg.get("loanId");
        }
        Map<String, String> params = new HashMap<String, String>();
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            String paramStr = combineGetParam(params);
            String url = UrlHelp.URL_V1_LOAN_CONTRACT;
            // Formatting happens before the query string is appended, so a percent sign in the
            // encoded parameters is never read as a format specifier.
            url = String.format(url, loanId);
            getRequest(url + "?" + paramStr, null);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "操作成功");
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * Fetches one loan by id with a GET and parses it into a LoanBean.
     * C_LOAN_V1_LOAN_DETAIL_RENEWAL arrives here too and sends an identical request.
     */
    private void v1LoanDetail(Message msg) {
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String loanId = "";
        if (mapArg.containsKey("loanId")) {
            loanId = "" + mapArg.get("loanId");
        }
        Map<String, String> params = new HashMap<String, String>();
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<?> beanClazz = LoanBean.class;
            String paramStr = combineGetParam(params);
            String url = UrlHelp.URL_V1_LOAN_DETAIL;
            // The same order as in v1LoanContract: the id is placed first, then "?" and the token
            // query are added.
            url = String.format(url, loanId);
            Object objResult = getRequest(url + "?" + paramStr, null);
            LoanBean data = (LoanBean) JsonUtil.fromJson(beanClazz, "" + objResult);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, data);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * 向服务器申请借款
     *
     * @param msg
     */
    private void v1PostLoan(Message msg) {
        // Posts principal, days and bankCardId with the token, sending absent values as empty
        // strings, and replies with the created loan as a LoanBean. The incomplete-loan code
        // shares this path unchanged.
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String principal = "";
        if (mapArg.containsKey("principal")) {
            principal = "" + mapArg.get("principal");
        }
        String days = "";
        if (mapArg.containsKey("days")) {
            days = "" + mapArg.get("days");
        }
        String bankCardId = "";
        if (mapArg.containsKey("bankCardId")) {
            bankCardId = "" + mapArg.get("bankCardId");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("principal", principal);
        params.put("days", days);
        params.put("bankCardId", bankCardId);
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<?> beanClazz = LoanBean.class;
            Object objResult = postRequest(UrlHelp.URL_V1_POST_LOAN, params);
            LoanBean data = (LoanBean) JsonUtil.fromJson(beanClazz, "" + objResult);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, data);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }

    /**
     * 获得用户借款列表（分页）
     *
     * @param msg
     */
    @SuppressWarnings("unchecked")
    private void v1GetLoan(Message msg) {
        // Requests one page of loans with a GET, handling page and items as v1GetBankCard does,
        // and replies with a map under the keys page and loanBeans.
        HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
        String page = "";
        if (mapArg.containsKey("page")) {
            page = "" + mapArg.get("page");
        }
        String size = "";
        if (mapArg.containsKey("size")) {
            size = "" + mapArg.get("size");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("size", size);
        try {
            TokenBean tokenBean = v1GetToken();
            params.put("accessToken", tokenBean.getAccessToken());
            Class<?> beanClazz = HashMap.class;
            String paramStr = combineGetParam(params);
            Object objResult = getRequest(UrlHelp.URL_V1_GET_LOAN + "?" + paramStr, null);
            HashMap<String, Object> mapData = (HashMap<String, Object>) JsonUtil.fromJson(beanClazz, "" + objResult);
            // As with bank cards, a page value that is missing or not a plain integer makes
            // parseInt throw, and the generic failure reply is sent.
            int i_page = Integer.parseInt("" + mapData.get("page"));
            ArrayList<LoanBean> loanBeans = (ArrayList<LoanBean>) JsonUtil.fromJsonAsList(LoanBean.class,
                    "" + mapData.get("items"));
            HashMap<String, Object> mapResult = new HashMap<String, Object>();
            mapResult.put("page", i_page);
            mapResult.put("loanBeans", loanBeans);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, mapResult);
        } catch (AppException ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            ex.printStackTrace();
        }
    }
}
