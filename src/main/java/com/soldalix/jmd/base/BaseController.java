/*
 * Wraps the app's HTTP calls: each request method hands its URL to HttpCatchRequest and returns
 * its raw result. The base address is prefixed except when the flag is false or in downloadFile.
 * All post variants first pass their parameters through addSign, so overriding it affects every
 * post but no get, put or patch. v1GetToken uses these posts to keep the stored token fresh, and
 * sends the user to login and throws when the token is no longer usable.
 */
package com.soldalix.jmd.base;

import android.content.Intent;

import com.soldalix.jmd.application.ProjectApplication;
import com.soldalix.jmd.bean.TokenBean;
import com.soldalix.jmd.dal.UserDAO;
import com.soldalix.jmd.exceptions.AppException;
import com.soldalix.jmd.net.HttpCatchRequest;
import com.soldalix.jmd.net.UrlHelp;
import com.soldalix.jmd.ui.login.PhoneActivity;
import com.soldalix.jmd.util.JsonUtil;
import com.soldalix.jmd.util.TokenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APP中所有网络请求操作的基类 统一属性方法的声明
 */
public class BaseController {
	
	/** 执行get请求 */
	public Object getRequest(String getUrl, HashMap<String, Object> mapHeader) throws Exception {
		return HttpCatchRequest.getRequest(UrlHelp.addBaseUrl(getUrl), mapHeader);
	}
	/** 执行put请求 */
	public Object putRequest(String putUrl, HashMap<String, Object> mapHeader) throws Exception {
		return HttpCatchRequest.putRequest(UrlHelp.addBaseUrl(putUrl), mapHeader);
	}
	/** 执行patch请求 */
	public Object patchRequest(String patchUrl, HashMap<String, Object> mapHeader) throws Exception {
		return HttpCatchRequest.patchRequest(UrlHelp.addBaseUrl(patchUrl), mapHeader);
	}

	/** 执行post请求 可选择是否拼接基础地址 */
	public Object postRequest(String postUrl, Map<String, String> mapParam, boolean baseUrl) throws Exception {
		String url = postUrl;
		// When false, postUrl is sent exactly as passed.
		if(baseUrl){
			url = UrlHelp.addBaseUrl(postUrl);
		}
		addSign(mapParam);
		return HttpCatchRequest.postRequest(url, mapParam);
	}
	
	/** 执行post请求 不带文件 */
	public Object postRequest(String postUrl, Map<String, String> mapParam) throws Exception {
		String url = UrlHelp.addBaseUrl(postUrl);
		addSign(mapParam);
		return HttpCatchRequest.postRequest(url, mapParam);
	}
	
	/** 执行post请求 不带文件 */
	public Object postLoginRequest(String postUrl, Map<String, String> mapParam) throws Exception {
		String url = UrlHelp.addBaseUrl(postUrl);
		addSign(mapParam);
		return HttpCatchRequest.postLoginRequest(url, mapParam);
	}

	/** 执行post请求 带一组文件 */
	public Object postRequest(String postUrl, Map<String, String> mapParam,
			Map<String, Object> mapFileParam) throws Exception {
		String url = UrlHelp.addBaseUrl(postUrl);
		addSign(mapParam);
		return HttpCatchRequest.postRequest(url, mapParam, mapFileParam);
	}
	
	/** 执行post请求 带mimeType及 一组文件 */
	public Object postRequest(String postUrl, Map<String, String> mapParam,
			String mimeType,Map<String, Object> mapFileParam) throws Exception {
		String url = UrlHelp.addBaseUrl(postUrl);
		addSign(mapParam);
		return HttpCatchRequest.postRequest(url, mapParam,mimeType, mapFileParam);
	}

	/** 执行post请求 带多组文件 */
	public Object postRequest(String postUrl, Map<String, String> mapParam,
			List<Map<String, Object>> listMapFileParams) throws Exception {
		String url = UrlHelp.addBaseUrl(postUrl);
		addSign(mapParam);
		return HttpCatchRequest.postRequest(url, mapParam, listMapFileParams);
	}
	/** 下载文件 */
	public String downloadFile(String urlString, String savePath, String fileName) throws Exception {
		return HttpCatchRequest.downloadFile(urlString, savePath, fileName);
	}
	/**
	 * 协议数据处理
	 */
	public Map<String, String> addSign(Map<String, String> mapParam) {
		// Returns the same map it was given; the post methods here ignore the return value and
		// rely on the map passed in.
		return mapParam;
	}
	/**
	 * 拼装get参数
	 */
	public String combineGetParam(Map<String, String> mapParam){
		// Builds key=value pairs joined by '&', with values URL-encoded as UTF-8 and nulls sent as
		// empty, e.g. {a="x y", b=null} gives "a=x+y&b=" in the map's iteration order.
		StringBuffer sBuffer=new StringBuffer();
		for(String keyStr : mapParam.keySet()){
			String value=mapParam.get(keyStr)==null?"":mapParam.get(keyStr);
			try {		
				String encodeVal = URLEncoder.encode(value,"utf-8");
				sBuffer.append(keyStr + "=" + encodeVal+"&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Drops the trailing '&'; the map needs at least one entry, since with none the length is
		// 0 and substring(0, -1) throws.
		return sBuffer.substring(0, sBuffer.length()-1);
	}

	/**
	 * 获取处理后的token
	 */
	public TokenBean v1GetToken() throws Exception{
		// A missing stored token comes back as an empty bean, so the refresh token read here is
		// null and the usability check below sends the user to log in.
		TokenBean tokenBean = UserDAO.getInstance().selectToken();
		HashMap<String, String> tokenParams = new HashMap<String, String>();
		tokenParams.put("refreshToken", tokenBean.getRefreshToken());
		
		// A token that is not usable stops here with an AppException, so no refresh request is
		// sent.
		if(!TokenUtil.isTokenUsable()){
			// JEMP lets only the first failure in a row open the login screen; it is cleared after
			// launching and set again once a usable token is seen.
			if(TokenUtil.JEMP){
				Intent intentPhone = new Intent(ProjectApplication.getContext(), PhoneActivity.class);
				// NEW_TASK is needed because the start goes through the application context rather
				// than an activity.
				intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentPhone.putExtra("ACTIVITY_TYPE", "LOGIN_AGAIN");
				ProjectApplication.getContext().startActivity(intentPhone);
				TokenUtil.JEMP = false;
			}
			throw new AppException("为了您的账号安全，请重新登录");
		}else{
			TokenUtil.JEMP = true;
		}
		// The refresh-token check runs first; its response replaces the whole bean, with both
		// deadlines recomputed from the returned expiry values, so the access-token branch is
		// skipped.
		if(TokenUtil.isRefreshRefreshToken()){
			Object objectToken = postRequest(UrlHelp.URL_V1_REFRESH_TOKEN, tokenParams);
			tokenBean = (TokenBean)JsonUtil.fromJson(TokenBean.class, objectToken + "");
			tokenBean.setAtDeadline(TokenUtil.getDeadline(tokenBean.getAccessTokenExpiresIn()));
			tokenBean.setRtDeadline(TokenUtil.getDeadline(tokenBean.getRefreshTokenExpiresIn()));
			TokenUtil.saveToken(tokenBean);
		}else if(TokenUtil.isRefreshAccessToken()){
			Object objectToken = postRequest(UrlHelp.URL_V1_ACCESS_TOKEN, tokenParams);
			HashMap<String, Object> mapAccessToken = (HashMap<String, Object>)JsonUtil.fromJson(HashMap.class, objectToken + "");
			tokenBean.setAccessToken(mapAccessToken.get("accessToken") + "");
			tokenBean.setAccessTokenExpiresIn(mapAccessToken.get("accessTokenExpiresIn") + "");
			tokenBean.setAtDeadline(TokenUtil.getDeadline(mapAccessToken.get("accessTokenExpiresIn") + ""));
			TokenUtil.saveToken(tokenBean);
		}
		// When neither refresh is due, the stored bean comes back unchanged.
		return tokenBean;
	}
}
