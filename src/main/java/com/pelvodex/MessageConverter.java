package com.pelvodex;

import com.google.gson.Gson;

/**
 * 插件报文与对象互转（报文格式 1 = JSON，用 Gson）
 */
public class MessageConverter {
	/** JSON 报文 */
	public static final int TYPE_JSON = 1;

	private static final Gson gson = new Gson();

	public static String toMessage(Object object) {
		return gson.toJson(object);
	}

	public static Object fromMessage(String message, Class<?> clazz, int type) {
		return gson.fromJson(message, clazz);
	}
}
