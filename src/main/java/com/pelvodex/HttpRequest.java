package com.pelvodex;

/**
 * 一次请求：方式（0 GET，1 POST）、地址、请求体
 */
public class HttpRequest {
	public static final int GET = 0;
	public static final int POST = 1;

	public final int method;
	public final String url;
	public final byte[] body;

	public HttpRequest(int method, String url, byte[] body) {
		this.method = method;
		this.url = url;
		this.body = body;
	}
}
