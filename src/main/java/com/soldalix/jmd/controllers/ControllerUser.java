/*
 * Handles the account lifecycle for a central Controller: captcha send and check, registration,
 * login, password reset, token lookup, user profile and logout. notify dispatches on msg.arg1.
 * Each handler reads its inputs from the HashMap in msg.obj and calls a server endpoint. It
 * answers through controller.notifyOutboxHandlers with msg.what, msg.arg1, a state and a payload.
 * Register, login and reset all store the returned TokenBean through TokenUtil after stamping its
 * deadlines. v1User later reads that stored token to fetch the profile and save it locally. A
 * single TimeCountInput limits captcha sends: while it runs, further sends are refused, and its
 * ticks reuse the code of the last stored request.
 */
package com.soldalix.jmd.controllers;

import android.os.CountDownTimer;
import android.os.Message;

import com.soldalix.jmd.application.ProjectApplication;
import com.soldalix.jmd.base.BaseController;
import com.soldalix.jmd.bean.TokenBean;
import com.soldalix.jmd.bean.UserBean;
import com.soldalix.jmd.controllercenter.Controller;
import com.soldalix.jmd.controllercenter.ControllerObserver;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.dal.UserDAO;
import com.soldalix.jmd.exceptions.AppException;
import com.soldalix.jmd.net.HttpCatchRequest;
import com.soldalix.jmd.net.UrlHelp;
import com.soldalix.jmd.util.JsonUtil;
import com.soldalix.jmd.util.TokenUtil;
import com.soldalix.jmd.util.XGPushUtil;

import java.util.HashMap;
import java.util.Map;

public class ControllerUser extends BaseController implements ControllerObserver {

    private Controller controller;

    public ControllerUser(Controller controller) {
        this.controller = controller;
        userDAO = UserDAO.getInstance();
        // 60000 ms with 1000 ms intervals gives about one tick per second over one minute. A
        // single timer is shared by every captcha send through this controller.
        timeCountInput = new TimeCountInput(60000, 1000);
    }

    public static final String TAG = "ControllerUser";
    public UserDAO userDAO;

    // Result states passed to the handlers: 0 = success, 1 = failure
    @Override
    public boolean notify(Message msg) {
        boolean isNotify = true;
        switch (msg.arg1) {
            case ControllerProtocol.C_USER_V1_CAPTCHA_SEND://验证码发送
                v1CaptchaSend(msg);
                break;
            case ControllerProtocol.C_USER_V1_CAPTCHA_CHECK://验证码校验
                v1CaptchaCheck(msg);
                break;
            case ControllerProtocol.C_USER_V1_REGISTER://创建用户
                v1Register(msg);
                break;
            case ControllerProtocol.C_USER_V1_LOGIN://登录
                v1Login(msg);
                break;
            case ControllerProtocol.C_USER_V1_GET_TOKEN://获取token
                v1GetToken(msg);
                break;
            case ControllerProtocol.C_USER_V1_USER://查看用户信息
                v1User(msg);
                break;
            case ControllerProtocol.C_USER_V1_TELEPHONE_CHECK://是否存在此用户
                v1TelephoneCheck(msg);
                break;
            case ControllerProtocol.C_USER_V1_RESET_PASSWORD://重置密码
                v1ResetPassword(msg);
                break;
            case ControllerProtocol.C_USER_V1_EXIT://退出
                v1Exit(msg);
                break;
            // The detail, register and add-bank codes all run the same profile fetch. The receiver
            // tells them apart only by the echoed msg.arg1.
            case ControllerProtocol.C_USER_V1_USER_DETAIL:
                v1User(msg);
                break;
            // The feedback variant reuses the same token lookup.
            case ControllerProtocol.C_USER_V1_GET_TOKEN_FEEDBACK://获取Token
                v1GetToken(msg);
                break;
            case ControllerProtocol.C_USER_V1_USER_REGISTER:
                v1User(msg);
                break;
            case ControllerProtocol.C_USER_V1_USER_ADDBANK:
                v1User(msg);
                break;
            // Unknown codes return false so the caller knows this observer did not handle the
            // message.
            default:
                isNotify = false;
                break;
        }
        return isNotify;
    }

    /**
     * 获取验证码
     */
    private void v1CaptchaSend(Message msg) {
        // The request is stored before the isCount check, so ticks from a running countdown report
        // under the code of this request. setMessage keeps the old message when arg1 and arg2
        // match.
        timeCountInput.setMessage(msg);
        // While a countdown is running, the send is refused at once with state 1 and no request is
        // made.
        if (!timeCountInput.isCount) {
            HashMap<String, Object> params_ = (HashMap<String, Object>) msg.obj;
            String telephone = "";
            if (params_.containsKey("telephone")) {
                telephone = "" + params_.get("telephone");
            }
            Map<String, String> params = new HashMap<String, String>();
            try {
                // The telephone number is formatted into the URL itself; the posted parameter map
                // stays empty.
                String url = String.format(UrlHelp.URL_V1_CAPTCHA_SEND, telephone);
                postRequest(url, params);
                // isCount is set and the timer started only after the post succeeds. A failed send
                // leaves the timer idle, so the user can retry immediately.
                timeCountInput.isCount = true;
                timeCountInput.start();
                controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "");
            } catch (AppException e) {
                controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
                e.printStackTrace();
            }
        } else {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, "发送验证码过于频繁，请稍后重试");
        }
    }

    /**
     * 验证码校验
     */
    private void v1CaptchaCheck(Message msg) {
        HashMap<String, Object> params_ = (HashMap<String, Object>) msg.obj;
        String telephone = "";
        if (params_.containsKey("telephone")) {
            telephone = "" + params_.get("telephone");
        }
        String captcha = "";
        if (params_.containsKey("captcha")) {
            captcha = "" + params_.get("captcha");
        }
        Map<String, String> params = new HashMap<String, String>();
        try {
            // Both the telephone and the captcha go into the URL; the body parameters are empty.
            String url = String.format(UrlHelp.URL_V1_CAPTCHA_CHECK, telephone, captcha);
            postRequest(url, params);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "");
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

    /**
     * 创建用户
     */
    private void v1Register(Message msg) {
        HashMap<String, Object> params_ = (HashMap<String, Object>) msg.obj;
        String telephone = "";
        if (params_.containsKey("telephone")) {
            telephone = "" + params_.get("telephone");
        }
        String password = "";
        if (params_.containsKey("password")) {
            password = "" + params_.get("password");
        }
        String captcha = "";
        if (params_.containsKey("captcha")) {
            captcha = "" + params_.get("captcha");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("telephone", telephone);
        params.put("password", password);
        params.put("captcha", captcha);
        try {
            // The token is parsed, stamped with absolute deadlines and saved before the receiver
            // is told. Any later call to TokenUtil.getToken therefore sees the new token.
            Object result = postRequest(UrlHelp.URL_V1_REGISTER, params);
            TokenBean tokenBean = JsonUtil.fromJson(TokenBean.class, result + "");
            // getDeadline turns the relative lifetime of each token into a deadline. The access
            // and refresh tokens each get their own deadline.
            tokenBean.setAtDeadline(TokenUtil.getDeadline(tokenBean.getAccessTokenExpiresIn()));
            tokenBean.setRtDeadline(TokenUtil.getDeadline(tokenBean.getRefreshTokenExpiresIn()));
            TokenUtil.saveToken(tokenBean);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, tokenBean);
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */
    private void v1Login(Message msg) {
        HashMap<String, Object> params_ = (HashMap<String, Object>) msg.obj;
        String telephone = "";
        if (params_.containsKey("telephone")) {
            telephone = "" + params_.get("telephone");
        }
        String password = "";
        if (params_.containsKey("password")) {
            password = "" + params_.get("password");
        }
        String captcha = "";
        if (params_.containsKey("captcha")) {
            captcha = "" + params_.get("captcha");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("telephone", telephone);
        params.put("password", password);
        params.put("captcha", captcha);

        try {
            // Same sequence as registration: parse the token, stamp both deadlines, save it, then
            // report it with state 0.
            Object result = postRequest(UrlHelp.URL_V1_LOGIN, params);
            TokenBean tokenBean = JsonUtil.fromJson(TokenBean.class, result + "");
            tokenBean.setAtDeadline(TokenUtil.getDeadline(tokenBean.getAccessTokenExpiresIn()));
            tokenBean.setRtDeadline(TokenUtil.getDeadline(tokenBean.getRefreshTokenExpiresIn()));
            TokenUtil.saveToken(tokenBean);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, tokenBean);
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

    /**
     * 获取token
     */
    private void v1GetToken(Message msg) {
        try {
            // Delegates to the inherited v1GetToken and passes the result on unchanged. A failure
            // there is reported with state 1.
            TokenBean tokenBean = v1GetToken();
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, tokenBean);
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

    /**
     * 是否存在此用户
     */
    private void v1TelephoneCheck(Message msg) {
        HashMap<String, Object> params_ = (HashMap<String, Object>) msg.obj;
        String telephone = "";
        if (params_.containsKey("telephone")) {
            telephone = "" + params_.get("telephone");
        }
        Map<String, String> params = new HashMap<String, String>();
        try {
            String url = String.format(UrlHelp.URL_V1_TELEPHONE_CHECK, telephone);
            Object result = postRequest(url, params);
            // Parsed into an untyped HashMap; the receiver reads the answer from its entries.
            HashMap<String, Object> resultHashMpa = JsonUtil.fromJson(HashMap.class, result + "");
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, resultHashMpa);
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

    /**
     * 查看用户信息
     */
    private void v1User(Message msg) {
        // Runs outside the try, so a token must already be stored. If getToken returns null, the
        // exception leaves notify instead of being reported.
        final TokenBean tokenBean = TokenUtil.getToken();
        final String accessToken = tokenBean.getAccessToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        try {
            // The access token goes in the query string of a GET request, not in a body.
            String paramStr = this.combineGetParam(params);
            Object result = getRequest(UrlHelp.URL_V1_USER + "?" + paramStr, null);
            UserBean resultUser = JsonUtil.fromJson(UserBean.class, result + "");
            // The user id from the profile is written back into the stored token, and the profile
            // itself is inserted through the DAO. After this, both the token and the user record
            // are available locally.
            tokenBean.setUserId(resultUser.getUserId());
            TokenUtil.saveToken(tokenBean);
            userDAO.insertUser(resultUser);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, resultUser);
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

    /**
     * 重置密码
     */
    private void v1ResetPassword(Message msg) {
        HashMap<String, Object> params_ = (HashMap<String, Object>) msg.obj;
        String telephone = "";
        if (params_.containsKey("telephone")) {
            telephone = "" + params_.get("telephone");
        }
        String password = "";
        if (params_.containsKey("password")) {
            password = "" + params_.get("password");
        }
        String captcha = "";
        if (params_.containsKey("captcha")) {
            captcha = "" + params_.get("captcha");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("telephone", telephone);
        params.put("password", password);
        params.put("captcha", captcha);
        try {
            // Same sequence as login: the reset returns a fresh token, which is stamped, saved and
            // reported.
            Object result = postRequest(UrlHelp.URL_V1_RESET_PASSWORD, params);
            TokenBean tokenBean = JsonUtil.fromJson(TokenBean.class, result + "");
            tokenBean.setAtDeadline(TokenUtil.getDeadline(tokenBean.getAccessTokenExpiresIn()));
            tokenBean.setRtDeadline(TokenUtil.getDeadline(tokenBean.getRefreshTokenExpiresIn()));
            TokenUtil.saveToken(tokenBean);
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, tokenBean);
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

    /**
     * 退出
     */
    private void v1Exit(Message msg) {
        // Push is registered with the "*" value and then unregistered, both with the application
        // context.
        XGPushUtil.registerPush(ProjectApplication.getContext(),"*");
        XGPushUtil.unregisterPush(ProjectApplication.getContext());
        TokenUtil.JEMP = false;
        // Success requires both deletes to return 0. Because && short-circuits, a nonzero result
        // from deleteToken skips deleteUser, and the failure text is sent with state 1.
        if (userDAO.deleteToken() == 0 && userDAO.deleteUser() == 0) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "退出成功");
        } else {
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, "退出失败");
        }
    }

    /**
     * Created in the constructor and shared by every captcha send.
     */
    private TimeCountInput timeCountInput;

    // Captcha resend countdown; reports state 2 on each tick and 3 when finished
    private class TimeCountInput extends CountDownTimer {

        /**
         * Set true by the send that starts the countdown and reset to false in onFinish. Volatile,
         * as the ticks run on another thread than the sends.
         */
        public volatile boolean isCount = false;

        /**
         * Starts as an empty Message, so before any request is stored the ticks report what and
         * arg1 as 0.
         */
        private Message msg = new Message();

        public TimeCountInput(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setMessage(Message msg) {
            // The stored message is updated only when arg1 or arg2 differs. Then what, arg1, arg2
            // and obj are copied.
            if (this.msg.arg1 != msg.arg1 || this.msg.arg2 != msg.arg2) {
                // Copies fields into the timer's own Message instead of keeping the caller's
                // object.
                this.msg.what = msg.what;
                this.msg.arg1 = msg.arg1;
                this.msg.arg2 = msg.arg2;
                this.msg.obj = msg.obj;
            }
        }

        @Override
        public void onFinish() {
            // Clearing the flag lets the next captcha send through; state 3 reports the end to the
            // last stored request.
            isCount = false;
            controller.notifyOutboxHandlers(msg.what, msg.arg1, 3, "计时完成");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set again on every tick, so the flag stays true for the whole countdown.
            isCount = true;
            if (msg != null) {
                // Integer division drops the fraction, so 59999 ms remaining is reported as 59
                // seconds.
                controller.notifyOutboxHandlers(msg.what, msg.arg1, 2, millisUntilFinished / 1000);
            }
        }
    }
}
