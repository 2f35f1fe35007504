package com.pelvodex.http.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 类描述：网络连接工具，按 Constants 中的超时设置建立连接
 */
public class NetWorkUtil {

	/** POST 连接（表单提交） */
	public static HttpURLConnection getNetWorkConnectPOST(String urlPath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
		conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
		conn.setReadTimeout(Constants.READ_TIME_OUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		return conn;
	}

	/** GET 连接 */
	public static HttpURLConnection getNetWorkConnectGET(String urlPath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
		conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
		conn.setReadTimeout(Constants.READ_TIME_OUT);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		return conn;
	}

	/** HttpClient，带超时和重试策略 */
	@SuppressWarnings("deprecation")
	public static HttpClient getHttpClient(HttpRequestRetryHandler retryHandler) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, Constants.CONNECT_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, Constants.READ_TIME_OUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		client.setHttpRequestRetryHandler(retryHandler);
		return client;
	}
}
