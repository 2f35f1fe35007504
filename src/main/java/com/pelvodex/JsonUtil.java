package com.pelvodex;

import org.json.JSONObject;

/**
 * 取 JSON 字段，没有时返回 ""
 */
public class JsonUtil {

	public static String getString(JSONObject obj, String key) {
		if (obj == null) {
			return "";
		}
		return obj.optString(key, "");
	}
}
