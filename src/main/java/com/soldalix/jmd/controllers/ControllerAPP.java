/*
 * Carries out APP-module commands on the Controller's inbox thread. notify switches on msg.arg1
 * and calls one private handler per command. Each handler reads its inputs from the HashMap in
 * msg.obj, with missing keys becoming empty strings. It then sends a GET or POST through the
 * inherited BaseController helpers and turns the JSON reply into a bean, a list or a map. Every
 * outcome goes to all registered outbox handlers with the incoming what and arg1: code 0 with the
 * parsed result on success, or code 1 with an error text when an exception is thrown.
 */
package com.soldalix.jmd.controllers;

import android.os.Message;

import com.soldalix.jmd.application.ProjectApplication;
import com.soldalix.jmd.base.BaseController;
import com.soldalix.jmd.bean.InboxBean;
import com.soldalix.jmd.bean.NoticeBean;
import com.soldalix.jmd.bean.PromotionBean;
import com.soldalix.jmd.bean.VersionBean;
import com.soldalix.jmd.controllercenter.Controller;
import com.soldalix.jmd.controllercenter.ControllerObserver;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.exceptions.AppException;
import com.soldalix.jmd.net.HttpCatchRequest;
import com.soldalix.jmd.net.UrlHelp;
import com.soldalix.jmd.util.AppUtil;
import com.soldalix.jmd.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControllerAPP extends BaseController implements ControllerObserver
{
	public static final String TAG = "ControllerApp";
	/**
	 * Used only to broadcast results; set once, when Controller's initControllers calls the
	 * constructor.
	 */
	private Controller controller;

	public ControllerAPP(Controller ctr)
	{
		controller = ctr;
	}

	/**
	 * Returning false makes Controller.notify log an unknown command; true means a handler ran,
	 * whether it succeeded or failed.
	 */
	@Override
	public boolean notify(Message msg)
	{
		switch (msg.arg1)
		{
			case ControllerProtocol.C_APP_V1_GET_IP:
				v1GetIP(msg);
				break;

			case ControllerProtocol.C_APP_V1_INBOX:
				v1Inbox(msg);
				break;

			case ControllerProtocol.C_APP_V1_INBOX_READ:
				v1InboxRead(msg);
				break;

			case ControllerProtocol.C_APP_V1_NOTICE:
				v1Notice(msg);
				break;

			case ControllerProtocol.C_APP_V1_NOTICE_READ:
				v1NoticeRead(msg);
				break;

			case ControllerProtocol.C_APP_V1_PROMOTION:
				v1Promotion(msg);
				break;

			case ControllerProtocol.C_APP_V1_PROMOTION_DETAIL:
				v1PromotionDetail(msg);
				break;

			case ControllerProtocol.C_APP_V1_VERSION:
				v1Version(msg);
				break;

			case ControllerProtocol.C_APP_V1_FEEDBACK:
				v1FeedBack(msg);
				break;

			default:
				return false;
		}

		return true;
	}

	// 意见反馈
	private void v1FeedBack(Message msg)
	{
		// msg.obj must be a HashMap<String, Object>. A key that is present with a null value
		// becomes the text "null" through the + "" conversion; an absent key stays empty.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
		// 设置默认值
		String accessToken = "";
		String content = "";
		String telephone = "";
		if (mapArg.containsKey("accessToken"))
			accessToken = mapArg.get("accessToken") + "";
		if (mapArg.containsKey("content"))
			content = mapArg.get("content") + "";
		if (mapArg.containsKey("telephone"))
			telephone = mapArg.get("telephone") + "";
		// 设置参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("content", content);
		params.put("telephone", telephone);
		try
		{
			//请求方法&返回结果 
			postRequest(UrlHelp.URL_V1_FEEDBACK, params);
			// The reply body is not read; success is signalled by code 0 with an empty string as
			// the result.
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, "");
		}
		catch (AppException e)
		{
			// Receivers tell success from failure by arg2, the code, not by the type of obj; here
			// obj is the AppException message.
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			// Any other failure, such as a parsing or number error, sends the fixed
			// HttpCatchRequest.EX_MSG_ALL text instead of the exception's own message.
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
			e.printStackTrace();
		}
	}

	// 检查更新
	private void v1Version(Message msg)
	{
		// 设置参数
		Map<String, String> params = new HashMap<String, String>();
		// No caller input is used: platform is fixed and version is read from the installed app,
		// so this handler ignores msg.obj.
		params.put("platform", "android");
		params.put("version", AppUtil.getAppVersion(ProjectApplication.getContext()));
		try
		{
			//请求方法&返回结果
			Object result = getRequest(UrlHelp.URL_V1_VERSION + "?" + combineGetParam(params), null);
			// result + "" turns the response object into its string form before parsing; a null
			// result becomes the text "null".
			VersionBean item = JsonUtil.fromJson(VersionBean.class, result + "");
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, item);
		}
		catch (AppException e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
			e.printStackTrace();
		}
	}

	// 获取促销信息详情
	private void v1PromotionDetail(Message msg)
	{
		@SuppressWarnings("unchecked")
		HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
		// 设置默认值
		String promotionId = "";
		if (mapArg.containsKey("promotionId"))
			promotionId = mapArg.get("promotionId") + "";
		try
		{
			//请求方法&返回结果 
			String promotionDetailStr = String.format(UrlHelp.URL_V1_PROMOTION_DETAIL, promotionId);
			// The URL comes from String.format filling the UrlHelp.URL_V1_PROMOTION_DETAIL
			// template with promotionId; no query string or token is added.
			Object result = getRequest(promotionDetailStr, null);
			PromotionBean item = JsonUtil.fromJson(PromotionBean.class, result + "");
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, item);
		}
		catch (AppException e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
			e.printStackTrace();
		}
	}

	// 获取促销信息
	@SuppressWarnings("unchecked")
	private void v1Promotion(Message msg)
	{
		HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
		// 设置默认值
		String page = "";
		String size = "";
		if (mapArg.containsKey("page"))
			page = mapArg.get("page") + "";
		if (mapArg.containsKey("size"))
			size = mapArg.get("size") + "";
		// 设置参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page);
		params.put("size", size);
		try
		{
			//请求方法&返回结果 
			Object result = getRequest(UrlHelp.URL_V1_PROMOTION + "?" + combineGetParam(params), null);
			// The reply is read as an object holding page and items; items is converted back to
			// text and parsed a second time into beans.
			HashMap<String, Object> mapData = (HashMap<String, Object>) JsonUtil.fromJson(HashMap.class, result + "");
			// Integer.parseInt accepts only whole-number text: "2" gives 2, but "2.0" throws
			// NumberFormatException, which reaches the generic catch and is reported with
			// EX_MSG_ALL.
			int i_page = Integer.parseInt(mapData.get("page") + "");
			ArrayList<PromotionBean> promotions = (ArrayList<PromotionBean>) JsonUtil.fromJsonAsList(PromotionBean.class, mapData.get("items") + "");

			// Receivers of this command read the keys page and promotions from the result map.
			HashMap<String, Object> mapResult = new HashMap<String, Object>();
			mapResult.put("page", i_page);
			mapResult.put("promotions", promotions);

			controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, mapResult);
		}
		catch (AppException e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
			e.printStackTrace();
		}
	}

	// 阅读单个通知
	private void v1NoticeRead(Message msg)
	{
		@SuppressWarnings("unchecked")
		HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
		// 设置默认值
		String noticeId = "";
		if (mapArg.containsKey("noticeId"))
			noticeId = mapArg.get("noticeId") + "";
		// 设置参数
		Map<String, String> params = new HashMap<String, String>();
		try
		{
			// The token is fetched inside try, so an exception from v1GetToken reaches receivers
			// as code 1, just like a failed request.
			params.put("accessToken", v1GetToken().getAccessToken());
			//请求方法&返回结果 
			Object result = getRequest(String.format(UrlHelp.URL_V1_NOTICE_READ, noticeId) + "?" + combineGetParam(params), null);
			NoticeBean noticeBean = JsonUtil.fromJson(NoticeBean.class, result + "");
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, noticeBean);
		}
		catch (AppException e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
			e.printStackTrace();
		}
	}

	// 获取通知
	@SuppressWarnings("unchecked")
	private void v1Notice(Message msg)
	{
		HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
		// 设置默认值
		String page = "";
		String size = "";
		String search = "";
		String orderField = "";
		String orderType = "";
		if (mapArg.containsKey("page"))
			page = mapArg.get("page") + "";
		if (mapArg.containsKey("size"))
			size = mapArg.get("size") + "";
		if (mapArg.containsKey("search"))
			search = mapArg.get("search") + "";
		if (mapArg.containsKey("orderField"))
			orderField = mapArg.get("orderField") + "";
		if (mapArg.containsKey("orderType"))
			orderType = mapArg.get("orderType") + "";
		// 设置参数
		Map<String, String> params = new HashMap<String, String>();
		// All five query values are sent even when empty, because each defaults to an empty string
		// above.
		params.put("page", page);
		params.put("size", size);
		params.put("search", search);
		params.put("orderField", orderField);
		params.put("orderType", orderType);
		try
		{
			//请求方法&返回结果 
			Object result = getRequest(UrlHelp.URL_V1_NOTICE + "?" + combineGetParam(params), null);
			HashMap<String, Object> mapData = JsonUtil.fromJson(HashMap.class, result + "");
			int i_page = Integer.parseInt(mapData.get("page") + "");
			ArrayList<NoticeBean> notices = (ArrayList<NoticeBean>) JsonUtil.fromJsonAsList(NoticeBean.class, mapData.get("items") + "");

			HashMap<String, Object> mapResult = new HashMap<String, Object>();
			mapResult.put("page", i_page);
			// Receivers read the keys page and notices.
			mapResult.put("notices", notices);

			controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, mapResult);
		}
		catch (AppException e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
			e.printStackTrace();
		}
	}

	// 阅读单个信息
	private void v1InboxRead(Message msg)
	{
		@SuppressWarnings("unchecked")
		HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
		// 设置默认值
		String inboxId = "";
		if (mapArg.containsKey("inboxId"))
			inboxId = mapArg.get("inboxId") + "";
		// 设置参数
		Map<String, String> params = new HashMap<String, String>();
		try
		{
			// As in v1NoticeRead, a token failure here becomes a code 1 result rather than
			// escaping the handler.
			params.put("accessToken", v1GetToken().getAccessToken());

			//请求方法&返回结果 
			Object result = getRequest(String.format(UrlHelp.URL_V1_INBOX_READ, inboxId) + "?" + combineGetParam(params), null);
			InboxBean inboxBean = JsonUtil.fromJson(InboxBean.class, result + "");
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, inboxBean);
		}
		catch (AppException e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
			e.printStackTrace();
		}
	}

	// 获取信息列表
	private void v1Inbox(Message msg)
	{
		@SuppressWarnings("unchecked")
		HashMap<String, Object> mapArg = (HashMap<String, Object>) msg.obj;
		// 设置默认值
		String page = "";
		String size = "";
		if (mapArg.containsKey("page"))
			page = mapArg.get("page") + "";
		if (mapArg.containsKey("size"))
			size = mapArg.get("size") + "";
		// 设置参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page);
		params.put("size", size);

		try
		{
			// The token is added after page and size, so all three go into the same query string
			// built below.
			params.put("accessToken", v1GetToken().getAccessToken());

			//请求方法&返回结果 
			Object result = getRequest(UrlHelp.URL_V1_INBOX + "?" + combineGetParam(params), null);
			HashMap<String, Object> mapData = (HashMap<String, Object>) JsonUtil.fromJson(HashMap.class, result + "");
			int i_page = Integer.parseInt(mapData.get("page") + "");
			List<InboxBean> inboxs = JsonUtil.fromJsonAsList(InboxBean.class, mapData.get("items") + "");

			HashMap<String, Object> mapResult = new HashMap<String, Object>();
			mapResult.put("page", i_page);
			// Receivers read the list under the key inboxs and the page number under page.
			mapResult.put("inboxs", inboxs);

			controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, mapResult);
		}
		catch (AppException e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
			e.printStackTrace();
		}
	}

	// 获取Ip
	private void v1GetIP(Message msg)
	{
		// 设置参数
		HashMap<String, String> params = new HashMap<String, String>();
		// The request body carries URL_BASE under the key url; the whole JSON reply is passed to
		// receivers as a map without further checks.
		params.put("url", UrlHelp.URL_BASE);

		try
		{
			//请求方法&返回结果 
			Object result = postRequest(UrlHelp.URL_V1_GET_IP, params, false);
			HashMap<String, Object> mapResult = (HashMap<String, Object>) JsonUtil.fromJson(HashMap.class, result + "");
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 0, mapResult);
		}
		catch (AppException e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			controller.notifyOutboxHandlers(msg.what, msg.arg1, 1, HttpCatchRequest.EX_MSG_ALL);
			e.printStackTrace();
		}
	}
}
