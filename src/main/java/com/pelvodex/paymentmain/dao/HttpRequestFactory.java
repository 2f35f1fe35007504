package com.pelvodex.paymentmain.dao;

import com.pelvodex.HttpRequester;

/**
 * 获取网络请求实例
 */
public class HttpRequestFactory {
	private static HttpRequester httpRequester;

	public static synchronized HttpRequester getHttpReqest() {
		if (httpRequester == null) {
			httpRequester = new HttpRequester();
		}
		return httpRequester;
	}
}
