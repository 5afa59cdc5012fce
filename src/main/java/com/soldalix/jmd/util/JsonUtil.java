package com.soldalix.jmd.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtil {

	/**
	 * 将json字符串转化为java对象
	 * 
	 * @param type
	 *            要转化的类型
	 * @param data
	 *            json字符串
	 * @return 要转化的数据
	 */
	public static <T> T fromJson(Class<T> type, CharSequence data) {
		// The concatenation accepts any CharSequence and turns null into "null".
		T result = JSON.parseObject("" + data, type);
		return result;
	}
	/**
	 * 将java对象转化为json字符串
	 * 
	 * @param obj
	 *            要转化的数据
	 * @return json字符串
	 */
	public static String toJson(Object obj) {
		String jsonStr = JSON.toJSONString(obj);
		return jsonStr;
	}

	/**
	 * 将json字符串转化为java list对象
	 * 
	 * @param arrayElementType
	 *            list中元素的类型
	 * @param data
	 *            json字符串
	 * @return 要转化的数组
	 */
	public static <T> List<T> fromJsonAsList(Class<T> arrayElementType, CharSequence data) {
		// Same handling as fromJson, but the top level must be a JSON array.
		List<T> result = JSON.parseArray("" + data, arrayElementType);
		return result;
	}

	

}
