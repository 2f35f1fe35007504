/*
 * Performs GET requests over an HttpURLConnection obtained from NetWorkUtil. The parameter
 * overload URL-encodes values in UTF-8, appends them to the URL and delegates to the single-URL
 * fetch. That fetch reads the whole body only for status 200 or 206 and otherwise returns null.
 * The String methods decode with the platform default charset and return null for a missing or
 * empty body. getInstance hands out one lazily created shared instance.
 */
package com.pelvodex.http.impl;

import com.pelvodex.http.dao.HttpApi;
import com.pelvodex.http.util.MyLog;
import com.pelvodex.http.util.NetWorkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class HttpConnectGetImpl implements HttpApi {
	public static HttpConnectGetImpl mHttpConnectGetImpl = null;
	/**
	 * getUrlContentByte sets this to 1 before looping, so a request is attempted once per call.
	 */
	public int reconnectNumber = 1;

	private void logInfo(String info) {
		MyLog.i(HttpConnectGetImpl.class.toString(), info);
	}

	@SuppressWarnings("unused")
	private void logError(Throwable t) {
		MyLog.e(HttpConnectGetImpl.class.toString(), t);
	}

	public static HttpConnectGetImpl getInstance() {
		if (mHttpConnectGetImpl == null) {
			mHttpConnectGetImpl = new HttpConnectGetImpl();
		}
		return mHttpConnectGetImpl;
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until end of stream. A positive
	 * Content-Length only sizes the BufferedInputStream. A length of -1 (unknown) or 0 uses the
	 * default size, since a size of 0 would throw.
	 */
	private byte[] readInputStream(InputStream inStream, int dataLength) throws IOException {
		BufferedInputStream bis = null;
		if (dataLength > 0) {
			bis = new BufferedInputStream(inStream, dataLength);
		} else {
			bis = new BufferedInputStream(inStream);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = bis.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.flush();
		bos.close();
		inStream.close();
		bis.close();
		byte[] data = bos.toByteArray();
		return data;
	}

	@Override
	public byte[] getUrlContentByte(String urlPath) throws IOException {
		HttpURLConnection conn = null;
		reconnectNumber = 1;
		for (int i = 0; i < reconnectNumber; i++) {
			conn = NetWorkUtil.getNetWorkConnectGET(urlPath);
			// getResponseCode performs the request and can throw IOException, which propagates to
			// the caller.
			int code = conn.getResponseCode();
			int dataLength = conn.getContentLength();
			logInfo("请求：" + urlPath + "  返回状态码：" + code + "  数据长度: " + dataLength);
			// 206 Partial Content is accepted alongside 200. Any other status leaves the loop, and
			// the method returns null rather than throwing.
			if (code == 200 || code == 206) {
				return readInputStream(conn.getInputStream(), conn.getContentLength());
			}
		}
		return null;
	}

	@Override
	public byte[] getUrlContentByte(String urlPath, String[] argNames, Object[] argValues) throws IOException {
		if ((argNames != null) && (argValues != null)) {
			StringBuffer sb = new StringBuffer();
			if (urlPath.contains("?")) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			for (int i = 0; i < argNames.length; i++) {
				if (i == 0) {
					sb.append(argNames[i] + "=" + URLEncoder.encode(String.valueOf(argValues[i]), "UTF-8"));
				} else {
					sb.append("&" + argNames[i] + "=" + URLEncoder.encode(String.valueOf(argValues[i]), "UTF-8"));
				}
			}
			urlPath = urlPath + sb.toString();
		}
		return getUrlContentByte(urlPath);
	}

	@Override
	public String getUrlContentString(String urlPath) throws IOException {
		byte[] urlContentByte = getUrlContentByte(urlPath);
		// An empty body yields null, just like a null one.
		if (urlContentByte != null && urlContentByte.length > 0) {
			return new String(urlContentByte);
		}
		return null;
	}

	@Override
	public String getUrlContentString(String urlPath, String[] argNames, Object[] argValues) throws IOException {
		byte[] urlContentByte = getUrlContentByte(urlPath, argNames, argValues);
		if (urlContentByte != null && urlContentByte.length > 0) {
			return new String(urlContentByte);
		}
		return null;
	}
}
