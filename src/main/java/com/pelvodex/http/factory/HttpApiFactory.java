/*
 * Maps an HttpApi type code to the matching singleton implementation. Codes 1, 2 and 4 select
 * their own class. HTTP_CLIENT_GET (3) and any unknown value, such as 0 or 99, fall to the default
 * HttpClientGetImpl.
 */
package com.pelvodex.http.factory;

import com.pelvodex.http.dao.HttpApi;
import com.pelvodex.http.impl.HttpClientGetImpl;
import com.pelvodex.http.impl.HttpClientPostImpl;
import com.pelvodex.http.impl.HttpConnectGetImpl;
import com.pelvodex.http.impl.HttpConnectPostImpl;

/**
 *   HttpAPI 工厂建造类
 */
public class HttpApiFactory {
	public static HttpApi getHttpApi(int type) {
		switch (type) {
		case HttpApi.HTTP_CONNECT_GET:
			return HttpConnectGetImpl.getInstance();
		case HttpApi.HTTP_CONNECT_POST:
			return HttpConnectPostImpl.getInstance();
		case HttpApi.HTTP_CLIENT_POST:
			return HttpClientPostImpl.getInstance();
		default:
			return HttpClientGetImpl.getInstance();
		}
	}
}
