/*
 * Wraps HttpRequest's GET, PUT, PATCH and several POST forms, plus a file download, so network
 * failures reach the caller as an AppException with a short user message. Each request method
 * casts HttpRequest's result to a map holding statusCode and resultString. It turns connect
 * timeouts, socket timeouts, refused host connections and unknown hosts into AppException and
 * passes the map to CatchException. CatchException parses the body as a ResponseBean and returns
 * its data only when the reduced code falls in the success band; any other code becomes an
 * AppException with the server message and the data as JSON. Exceptions not caught here reach the
 * caller unchanged.
 */
package com.soldalix.jmd.net;

import android.util.Log;

import com.soldalix.jmd.bean.ResponseBean;
import com.soldalix.jmd.exceptions.AppException;
import com.soldalix.jmd.util.JsonUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class HttpCatchRequest {
    /**
     * User-facing texts used as the AppException message for each kind of network failure.
     */
    public static String EX_MSG_TIMEOUT = "网络连接超时";
    public static String EX_MSG_CONNECT = "网络请求超时";
    public static String EX_MSG_UNKNOW_HOST = "网络不可用";
    public static String EX_MSG_ALL = "应用异常";

    /**
     * get请求
     *
     * @return 请求成功则返回响应数据
     * @throws AppException
     * @throws Exception
     */
    public static Object getRequest(String url, HashMap<String, Object> mapHeader) throws Exception {
        HashMap<String, Object> resultMap;
        try {
            // The cast expects a HashMap; any other result type throws ClassCastException, which
            // is not caught here.
            resultMap = (HashMap<String, Object>) HttpRequest.getRequest(url, mapHeader);
        } catch (ConnectTimeoutException e) {
            // A connection-setup timeout maps to EX_MSG_TIMEOUT, while a read timeout and a
            // refused connection both map to EX_MSG_CONNECT below.
            throw new AppException(EX_MSG_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (HttpHostConnectException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (UnknownHostException e) {
            // An unresolvable host maps to EX_MSG_UNKNOW_HOST; other IOExceptions are not caught
            // and reach the caller as they are.
            throw new AppException(EX_MSG_UNKNOW_HOST);
        }
        // Reached only with a response map; the body's code decides between returning data and
        // throwing.
        return CatchException(resultMap);
    }

    /**
     * put请求
     *
     * @return 请求成功则返回响应数据
     * @throws AppException
     * @throws Exception
     */
    public static Object putRequest(String url, HashMap<String, Object> mapHeader) throws Exception {
        HashMap<String, Object> resultMap;
        try {
            // Same failure mapping as getRequest; only the HTTP method differs.
            resultMap = (HashMap<String, Object>) HttpRequest.putRequest(url, mapHeader);
        } catch (ConnectTimeoutException e) {
            throw new AppException(EX_MSG_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (HttpHostConnectException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (UnknownHostException e) {
            throw new AppException(EX_MSG_UNKNOW_HOST);
        }
        return CatchException(resultMap);
    }

    /**
     * patch请求
     *
     * @return 请求成功则返回响应数据
     * @throws AppException
     * @throws Exception
     */
    public static Object patchRequest(String url, HashMap<String, Object> mapHeader) throws Exception {

        HashMap<String, Object> resultMap;
        try {
            // Same failure mapping as getRequest, for a PATCH call.
            resultMap = (HashMap<String, Object>) HttpRequest.patchRequest(
                    url, mapHeader);
        } catch (ConnectTimeoutException e) {
            throw new AppException(EX_MSG_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (HttpHostConnectException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (UnknownHostException e) {
            throw new AppException(EX_MSG_UNKNOW_HOST);
        }
        return CatchException(resultMap);
    }

    /**
     * post请求
     *
     * @return 请求成功则返回响应数据
     * @throws AppException
     * @throws Exception
     */
    public static Object postRequest(String url, Map<String, String> params) throws Exception {
        HashMap<String, Object> resultMap;
        try {
            // Form POST with string parameters; failures map as in getRequest.
            resultMap = (HashMap<String, Object>) HttpRequest.postRequest(url, params);
        } catch (ConnectTimeoutException e) {
            throw new AppException(EX_MSG_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (HttpHostConnectException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (UnknownHostException e) {
            throw new AppException(EX_MSG_UNKNOW_HOST);
        }
        return CatchException(resultMap);
    }

    /**
     * 登录请求方法
     *
     * @return 请求成功则返回响应数据
     * @throws AppException
     * @throws Exception
     */
    public static Object postLoginRequest(String url, Map<String, String> params) throws Exception {

        HashMap<String, Object> resultMap;
        try {
            // Makes the same HttpRequest.postRequest call as the plain form POST, so results and
            // failures match it.
            resultMap = (HashMap<String, Object>) HttpRequest.postRequest(
                    url, params);
        } catch (ConnectTimeoutException e) {
            throw new AppException(EX_MSG_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (HttpHostConnectException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (UnknownHostException e) {
            throw new AppException(EX_MSG_UNKNOW_HOST);
        }
        return CatchException(resultMap);
    }

    /**
     * 带文件的post请求
     *
     * @throws AppException
     * @throws Exception
     */
    public static Object postRequest(String url, Map<String, String> params,
                                     Map<String, Object> fileparams) throws Exception {

        HashMap<String, Object> resultMap;
        try {
            // Single-file form: fileparams is passed to HttpRequest along with the text params.
            resultMap = (HashMap<String, Object>) HttpRequest.postRequest(url, params, fileparams);
        } catch (ConnectTimeoutException e) {
            throw new AppException(EX_MSG_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (HttpHostConnectException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (UnknownHostException e) {
            throw new AppException(EX_MSG_UNKNOW_HOST);
        }
        return CatchException(resultMap);
    }

    /**
     * 带多个文件的post请求
     *
     * @throws AppException
     * @throws Exception
     */
    public static Object postRequest(String url, Map<String, String> params,
                                     List<Map<String, Object>> list_fileparams) throws Exception {

        HashMap<String, Object> resultMap;
        try {
            // Multi-file form: each map in list_fileparams is handed on for one upload.
            resultMap = (HashMap<String, Object>) HttpRequest.postRequest(url, params, list_fileparams);
        } catch (ConnectTimeoutException e) {
            throw new AppException(EX_MSG_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (HttpHostConnectException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (UnknownHostException e) {
            throw new AppException(EX_MSG_UNKNOW_HOST);
        }
        return CatchException(resultMap);
    }

    /**
     * 指定文件类型的post请求
     *
     * @throws AppException
     * @throws Exception
     */
    public static Object postRequest(String url, Map<String, String> params,
                                     String mimeType, Map<String, Object> fileparams)
            throws Exception {

        HashMap<String, Object> resultMap;
        try {
            // mimeType is passed through to HttpRequest along with the file params.
            resultMap = (HashMap<String, Object>) HttpRequest.postRequest(
                    url, params, mimeType, fileparams);
        } catch (ConnectTimeoutException e) {
            throw new AppException(EX_MSG_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (HttpHostConnectException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (UnknownHostException e) {
            throw new AppException(EX_MSG_UNKNOW_HOST);
        }
        return CatchException(resultMap);
    }

    /**
     * 下载文件
     *
     * @throws AppException
     * @throws Exception
     */
    public static String downloadFile(String urlString, String savePath, String fileName) throws Exception {

        try {
            // Returns HttpRequest's string directly; no response map is involved, so no code check
            // happens.
            return HttpRequest.downloadFile(urlString, savePath, fileName);
        } catch (ConnectTimeoutException e) {
            throw new AppException(EX_MSG_TIMEOUT);
        } catch (SocketTimeoutException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (HttpHostConnectException e) {
            throw new AppException(EX_MSG_CONNECT);
        } catch (UnknownHostException e) {
            throw new AppException(EX_MSG_UNKNOW_HOST);
        } catch (IOException e) {
            throw new AppException("下载文件失败");
        }

    }

    /**
     * Decides the outcome from the code in the JSON body rather than from the HTTP status.
     */
    private static Object CatchException(HashMap<String, Object> resultMap)
            throws Exception {
        // the status code must be numeric, otherwise this throws
        Integer.parseInt("" + resultMap.get("statusCode"));
        // Concatenation turns a missing resultString into the text null instead of a null
        // reference.
        String resultString = "" + resultMap.get("resultString");
        Log.i("=====resultString=====", resultString);
        ResponseBean responseBean;
        try {
            responseBean = JsonUtil.fromJson(ResponseBean.class, resultString);
        } catch (Exception e) {
            // If the body does not parse, a default-constructed ResponseBean is used, and its
            // default code then picks the branch below.
            responseBean = new ResponseBean();
        }
        int reCode = responseBean.getCode();
        // Codes of 10000 and above are reduced modulo 10000, so 18001 becomes 8001 and 20500
        // becomes 500.
        if (reCode >= 10000) {
            reCode = reCode % 10000;
        }
        // The success band is 8000 through 9999 after reduction: 8001 returns the data, while 500,
        // 7999 and 10000 (reduced to 0) throw.
        if (8000 <= reCode && reCode <= 9999) {
            return responseBean.getData();
        } else {
            String errStr = responseBean.getMsg();
            Object data = responseBean.getData();
            // The failure carries the server msg as its text and the data, serialized back to
            // JSON, as a second argument for the caller.
            throw new AppException(errStr, JsonUtil.toJson(data));
        }


    }


}
