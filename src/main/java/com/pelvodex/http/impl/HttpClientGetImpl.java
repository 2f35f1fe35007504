/*
 * Performs GET requests through an Apache HttpClient obtained from NetWorkUtil with this object's
 * retry handler. Parameters are form-encoded in UTF-8 and appended to the URL. The response body
 * is buffered and returned as bytes only for status 200, and the String methods decode those bytes
 * with the platform default charset. getInstance lazily creates one static instance that callers
 * share.
 */
package com.pelvodex.http.impl;

import com.pelvodex.http.dao.HttpApi;
import com.pelvodex.http.util.MyLog;
import com.pelvodex.http.util.NetWorkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientGetImpl implements HttpApi {

	public static HttpClientGetImpl mHttpClientGetImpl = null;
	public HttpRequestRetryHandler requestRetryHandler = null;

	public HttpClientGetImpl() {
		requestRetryHandler = new MyHttpRequestRetryHandler();
	}

	private void logInfo(String info) {
		MyLog.i(HttpClientGetImpl.class.toString(), info);
	}

	@SuppressWarnings("unused")
	private void logError(Throwable t) {
		MyLog.e(HttpClientGetImpl.class.toString(), t);
	}

	public static HttpClientGetImpl getInstance() {
		if (mHttpClientGetImpl == null) {
			mHttpClientGetImpl = new HttpClientGetImpl();
		}
		return mHttpClientGetImpl;
	}

	@Override
	public byte[] getUrlContentByte(String urlPath) {
		return getUrlContentByte(urlPath, null, null);
	}

	@Override
	public byte[] getUrlContentByte(String urlPath, String[] argNames, Object[] argValues) {

		if (argNames != null && argValues != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (int i = 0; i < argNames.length; i++) {
				params.add(new BasicNameValuePair(argNames[i], String.valueOf(argValues[i])));
			}
			// A URL that already has a query string gets the new parameters after '&' instead of a
			// second '?'.
			if (urlPath.contains("?")) {
				urlPath = urlPath + "&" + URLEncodedUtils.format(params, HTTP.UTF_8);
			} else {
				urlPath = urlPath + "?" + URLEncodedUtils.format(params, HTTP.UTF_8);
			}
		}

		HttpClient httpClient = NetWorkUtil.getHttpClient(requestRetryHandler);
		HttpGet httpGet = new HttpGet(urlPath);
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpGet);
			if (response != null) {
				int status = response.getStatusLine().getStatusCode();
				String info = "请求 " + urlPath + "  返回状态吗： " + status;
				logInfo(info);
				// Any non-200 status, including other 2xx codes, becomes an IOException carrying
				// the logged message.
				if (status != HttpStatus.SC_OK) {
					throw new IOException(info);
				}
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					entity = new BufferedHttpEntity(entity);
					return EntityUtils.toByteArray(entity);
				}
			}
		} catch (Throwable t) {
			// sneakyThrow itself throws t, so no RuntimeException is ever returned. The throw
			// keyword only lets the compiler see that the catch ends here.
			throw sneakyThrow(t);
		}
		// Reached when execute returns null or the response has no entity.
		return null;
	}

	@Override
	public String getUrlContentString(String urlPath) {
		byte[] urlContentByte = getUrlContentByte(urlPath);
		// A null body becomes the four-character string "null" rather than null, because
		// String.valueOf takes the Object overload.
		return urlContentByte != null ? new String(urlContentByte) : String.valueOf(urlContentByte);
	}

	@Override
	public String getUrlContentString(String urlPath, String[] argNames, Object[] argValues) {
		// Unlike the one-argument overload, a null body here reaches new String, which throws
		// NullPointerException.
		return new String(getUrlContentByte(urlPath, argNames, argValues));
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
