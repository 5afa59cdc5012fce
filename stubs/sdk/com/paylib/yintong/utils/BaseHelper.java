// Stand-in for the LianLian (银通) pay SDK's helper (com.paylib.yintong.utils.BaseHelper), which
// no registry serves. Parameter sorting and JSON conversion do their real work.
package com.paylib.yintong.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class BaseHelper {

	/** The fields a sign-card order is signed over. */
	private static final String[] SIGN_CARD_KEYS = { "acct_name", "card_no", "id_no", "oid_partner",
			"risk_item", "sign_type", "user_id" };

	/** The order's non-empty fields except sign, as k=v joined with & in key order. */
	public static String sortParam(LLPayOrder order) {
		com.alibaba.fastjson.JSONObject fields = (com.alibaba.fastjson.JSONObject) JSON.toJSON(order);
		fields.remove("sign");
		return join(fields);
	}

	/** Like sortParam, over the sign-card fields only. */
	public static String sortParamForSignCard(LLPayOrder order) {
		com.alibaba.fastjson.JSONObject all = (com.alibaba.fastjson.JSONObject) JSON.toJSON(order);
		Map<String, Object> fields = new TreeMap<String, Object>();
		for (String key : SIGN_CARD_KEYS) {
			fields.put(key, all.get(key));
		}
		return join(fields);
	}

	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}

	/** The parsed object, or an empty one when the string is not a JSON object. */
	public static JSONObject string2JSON(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static String join(Map<String, Object> fields) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(fields).entrySet()) {
			Object value = entry.getValue();
			if (value == null || "".equals(value.toString())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(value);
		}
		return sb.toString();
	}
}
