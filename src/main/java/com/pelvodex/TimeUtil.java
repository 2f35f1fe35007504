package com.pelvodex;

/**
 * 时间工具
 */
public class TimeUtil {

	/**
	 * 当前时间（毫秒数的字符串，登录时间用它排序）
	 */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis());
	}
}
