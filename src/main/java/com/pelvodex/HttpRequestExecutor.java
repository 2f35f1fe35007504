package com.pelvodex;

import com.pelvodex.http.util.MyLog;
import com.pelvodex.http.util.NetWorkUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 执行 HttpRequest（在调用线程上），返回响应内容，失败返回 null
 */
public class HttpRequestExecutor {
	private final HttpRequest request;

	public HttpRequestExecutor(HttpRequest request) {
		this.request = request;
	}

	public byte[] execute() {
		HttpURLConnection conn = null;
		try {
			String url = request.url.trim();
			if (request.method == HttpRequest.POST) {
				conn = NetWorkUtil.getNetWorkConnectPOST(url);
				if (request.body != null) {
					OutputStream out = conn.getOutputStream();
					out.write(request.body);
					out.flush();
					out.close();
				}
			} else {
				conn = NetWorkUtil.getNetWorkConnectGET(url);
			}
			int code = conn.getResponseCode();
			MyLog.i("HttpRequestExecutor", "请求：" + url + "  返回状态码：" + code);
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toByteArray();
		} catch (Exception e) {
			MyLog.e("HttpRequestExecutor", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
