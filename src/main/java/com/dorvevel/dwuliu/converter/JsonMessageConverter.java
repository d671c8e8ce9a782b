package com.dorvevel.dwuliu.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器返回的JSON与Map的转换(fastjson)。
 * 对象转为 HashMap&lt;String, Object&gt;，数组转为 ArrayList，逐层转换，
 * 所以调用方可以把 data、list 等强转为 Map 或 ArrayList&lt;Map&lt;String, Object&gt;&gt;；
 * 数字保持原样(整数为Integer/Long，小数为BigDecimal)，toString 与服务器返回的文字一致。
 */
public class JsonMessageConverter implements MessageConverter {

	/**
	 * 不是JSON对象(空串、格式错误、数组等)时返回null
	 */
	@Override
	public Map<String, Object> convertStringToMap(String message) {
		if (message == null || message.trim().length() == 0) {
			return null;
		}
		try {
			Object parsed = JSON.parse(message.trim());
			if (parsed instanceof JSONObject) {
				return toMap((JSONObject) parsed);
			}
		} catch (RuntimeException e) {
			// fastjson 对格式错误的文字抛出 JSONException
		}
		return null;
	}

	@Override
	public String convertMapToString(Map<String, Object> messageFull) {
		return JSON.toJSONString(messageFull);
	}

	private static HashMap<String, Object> toMap(JSONObject json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : json.entrySet()) {
			map.put(entry.getKey(), toValue(entry.getValue()));
		}
		return map;
	}

	private static ArrayList<Object> toList(List<Object> array) {
		ArrayList<Object> list = new ArrayList<Object>(array.size());
		for (Object item : array) {
			list.add(toValue(item));
		}
		return list;
	}

	private static Object toValue(Object value) {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		return value;
	}
}
