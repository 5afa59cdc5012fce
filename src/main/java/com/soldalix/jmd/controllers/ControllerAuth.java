/*
 * Handles identity-verification requests that a central Controller routes to it. notify picks a
 * handler by msg.arg1. Each handler reads its inputs from the HashMap in msg.obj, adds the access
 * token returned by v1GetToken, posts to a UrlHelp endpoint and answers through
 * controller.notifyOutboxHandlers. Every answer echoes msg.what and msg.arg1 so the receiver can
 * match it to its request. On success the payload is the parsed response or a fixed text; on
 * failure it is the exception message or HttpCatchRequest.EX_MSG_ALL. Exceptions thrown inside the
 * try blocks are reported this way rather than thrown to the caller.
 */
package com.soldalix.jmd.controllers;

import android.os.Message;

import com.soldalix.jmd.base.BaseController;
import com.soldalix.jmd.bean.AuthBean;
import com.soldalix.jmd.controllercenter.Controller;
import com.soldalix.jmd.controllercenter.ControllerObserver;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.dal.UserDAO;
import com.soldalix.jmd.exceptions.AppException;
import com.soldalix.jmd.net.HttpCatchRequest;
import com.soldalix.jmd.net.UrlHelp;
import com.soldalix.jmd.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class ControllerAuth extends BaseController implements ControllerObserver{

    public static final String TAG = "ControllerAuth";

    /**
     * Receives every result through notifyOutboxHandlers; it is set once in the constructor.
     */
    private Controller controller;

    public ControllerAuth(Controller controller){
        this.controller = controller;
        userDAO = UserDAO.getInstance();
    }

    public UserDAO userDAO;

    // Result states passed to the handlers: 0 = success, 1 = failure
    @Override
    public boolean notify(Message msg) {
        // Starts as true and is cleared only by the default branch, so the return value tells the
        // caller whether this observer recognised the request code.
        boolean isNotify = true;
        switch(msg.arg1){
            case ControllerProtocol.C_AUTH_V1_ID_CARD_UPLOAD:
                v1IDCardUpload(msg);
                break;
            case ControllerProtocol.C_AUTH_V1_FACE_UPLOAD:
                v1FaceUpload(msg);
                break;
            case ControllerProtocol.C_AUTH_V1_FACE_CHECK:
                v1FaceCheck(msg);
                break;
            case ControllerProtocol.C_AUTH_V1_AUTH_CHECK:
                v1AuthCheck(msg);
                break;
            case ControllerProtocol.C_AUTH_V1_PHONE_PASSWORD_CHECK:
                v1PhonePasswordCheck(msg);
                break;
            case ControllerProtocol.C_AUTH_V1_CN_UNICOM_CHECK:
                v1CNUnicomCheck(msg);
                break;
            case ControllerProtocol.C_AUTH_V1_CN_MOBILE_CHECK:
                v1CNMobileCheck(msg);
                break;
            case ControllerProtocol.C_AUTH_V1_CN_TELECOM_CHECK:
                v1CNTelecomCheck(msg);
                break;
            case ControllerProtocol.C_AUTH_V1_PROVIDER_CAPTCHA:
                v1CNProviderCaptcha(msg);
                break;
            // The loan variant shares the plain auth-check handler; only the echoed msg.arg1 tells
            // the two results apart.
            case ControllerProtocol.C_AUTH_V1_AUTH_CHECK_LOAN:
                v1AuthCheck(msg);
                break;
            default:
                isNotify = false;
                break;
        }
        return isNotify;
    }

    private void v1CNProviderCaptcha(Message msg) {

    }

    private void v1CNTelecomCheck(Message msg) {

    }

    private void v1CNMobileCheck(Message msg) {

    }

    private void v1CNUnicomCheck(Message msg) {

    }

    private void v1PhonePasswordCheck(Message msg) {

    }

    private void v1AuthCheck(Message msg) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            // The token lookup is inside the try, so a failure to obtain a token is reported with
            // state 1 like a failed request.
            params.put("accessToken",v1GetToken().getAccessToken());
            Object result = postRequest(UrlHelp.URL_V1_AUTH_CHECK, params);
            // The response is joined with an empty string to turn it into text before parsing; a
            // null result becomes the text "null".
            AuthBean newsBean = JsonUtil.fromJson(AuthBean.class, result+"");
            controller.notifyOutboxHandlers(msg.what, msg.arg1,0, newsBean);
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1,1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1,1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

    private void v1FaceCheck(Message msg) {
        // msg.obj must be a non-null HashMap. A missing key leaves that field as an empty string.
        // A value is turned into text by concatenation, so a stored null is sent as "null".
        HashMap<String, Object> params_ = (HashMap<String, Object>)msg.obj;
        String fullname = "";
        if(params_.containsKey("fullname")){
            fullname = "" + params_.get("fullname");
        }
        String idCardNo = "";
        if(params_.containsKey("idCardNo")){
            idCardNo = "" + params_.get("idCardNo");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("fullname",fullname);
        params.put("idCardNo",idCardNo);
        try {
            params.put("accessToken",v1GetToken().getAccessToken());
            // The response body is not read; on success the receiver gets only state 0 with an
            // empty payload.
            postRequest(UrlHelp.URL_V1_FACE_CHECK, params);
            controller.notifyOutboxHandlers(msg.what, msg.arg1,0, "");
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1,1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1,1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

    private void v1FaceUpload(Message msg) {
        HashMap<String, Object> params_ = (HashMap<String, Object>)msg.obj;
        String delta = "";
        if(params_.containsKey("delta")){
            delta = "" + params_.get("delta");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("delta",delta);

        Map<String,Object> fileparams = null;
        // mapFiles holds the raw image bytes under their keys. When the map is absent, fileparams
        // stays null and the suffix is not sent.
        Map<String,byte[]> mapFiles = (Map<String,byte[]>)params_.get("mapFiles");


        String suffix = "";
        if(params_.containsKey("suffix")){
            suffix = "" + params_.get("suffix");
        }
        if(mapFiles != null){
            fileparams = new HashMap<>();
            fileparams.put("mapFiles",mapFiles);
            fileparams.put("suffix",suffix);
        }


        try {
            params.put("accessToken",v1GetToken().getAccessToken());
            // Unlike the other posts, this call passes a content type of image/jpeg and the
            // optional file parameters.
            postRequest(UrlHelp.URL_V1_FACE_UPLOAD, params, "image/jpeg", fileparams);
            // Reports state 0 with a fixed text; the response body is ignored.
            controller.notifyOutboxHandlers(msg.what, msg.arg1,0, "上传成功");
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1,1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1,1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

    private void v1IDCardUpload(Message msg) {
        HashMap<String, Object> params_ = (HashMap<String, Object>)msg.obj;
        Map<String, String> params = new HashMap<String, String>();

        Map<String,Object> fileparams = null;
        // Same file handling as the face upload: the file parameters are built only when mapFiles
        // is present.
        Map<String,Object> mapFiles = (Map<String,Object>)params_.get("mapFiles");

        String suffix = "";
        if(params_.containsKey("suffix")){
            suffix = "" + params_.get("suffix");
        }

        if(mapFiles != null){
            fileparams = new HashMap<>();
            fileparams.put("mapFiles",mapFiles);
            fileparams.put("suffix",suffix);
        }
        try {
            params.put("accessToken",v1GetToken().getAccessToken());
            Object result = postRequest(UrlHelp.URL_V1_ID_CARD_UPLOAD, params, "image/jpeg", fileparams);
            // The response is parsed into an untyped HashMap, which is handed to the receiver
            // unchanged.
            HashMap<String, Object> resultBean = JsonUtil.fromJson(
                    HashMap.class, result+"");
            controller.notifyOutboxHandlers(msg.what, msg.arg1,0, resultBean);
        } catch (AppException e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1,1, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            controller.notifyOutboxHandlers(msg.what, msg.arg1,1, HttpCatchRequest.EX_MSG_ALL);
            e.printStackTrace();
        }
    }

}
