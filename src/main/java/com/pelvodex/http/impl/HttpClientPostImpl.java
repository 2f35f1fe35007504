/*
 * Performs POST requests through an Apache HttpClient from NetWorkUtil with its own retry handler.
 * Name and value arrays are sent as a UTF-8 form body rather than in the URL. Otherwise the flow
 * matches the GET client: only status 200 yields the buffered body, other statuses raise
 * IOException, and any failure is rethrown unchanged. getInstance lazily creates one shared
 * instance.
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientPostImpl implements HttpApi {

	public static HttpClientPostImpl mHttpClientPostImpl = null;
	public MyHttpRequestRetryHandler requestRetryHandler = null;

	public HttpClientPostImpl() {
		requestRetryHandler = new MyHttpRequestRetryHandler();
	}

	private void logInfo(String info) {
		MyLog.i(HttpClientPostImpl.class.toString(), info);
	}

	@SuppressWarnings("unused")
	private void logError(Throwable t) {
		MyLog.e(HttpClientPostImpl.class.toString(), t);
	}

	public static HttpClientPostImpl getInstance() {
		if (mHttpClientPostImpl == null) {
			mHttpClientPostImpl = new HttpClientPostImpl();
		}
		return mHttpClientPostImpl;
	}

	@Override
	public byte[] getUrlContentByte(String urlPath) {
		return getUrlContentByte(urlPath, null, null);
	}

	@Override
	public byte[] getUrlContentByte(String urlPath, String[] argNames, Object[] argValues) {

		try {
			HttpClient httpClient = NetWorkUtil.getHttpClient(requestRetryHandler);
			HttpPost httpPost = new HttpPost(urlPath);
			HttpResponse response = null;
			// Without both arrays the POST carries no body. argValues is indexed up to
			// argNames.length, so it must be at least that long. Values pass through
			// String.valueOf, so a null value is sent as "null". Example: names {id} with values
			// {7} send the body "id=7".
			if (argNames != null && argValues != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (int i = 0; i < argNames.length; i++) {
					params.add(new BasicNameValuePair(argNames[i], String.valueOf(argValues[i])));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}

			response = httpClient.execute(httpPost);
			if (response != null) {
				int status = response.getStatusLine().getStatusCode();
				String info = "请求 " + urlPath + "  返回状态吗： " + status;
				logInfo(info);
				// A non-200 response becomes an IOException with the logged text, which the catch
				// below rethrows unchanged.
				if (status != HttpStatus.SC_OK) {
					throw new IOException(info);
				}
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					entity = new BufferedHttpEntity(entity);
					byte[] b = EntityUtils.toByteArray(entity);
					return b;
				}
			}

		} catch (Throwable t) {
			// sneakyThrow throws t itself. The throw keyword only ends the catch for the compiler.
			throw sneakyThrow(t);
		}
		// Reached only when execute returns null or the response has no entity.
		return null;
	}

	@Override
	public String getUrlContentString(String urlPath) {
		// Both String overloads decode with the platform default charset and pass a null body
		// straight to new String, which then throws NullPointerException.
		return new String(getUrlContentByte(urlPath));
	}

	@Override
	public String getUrlContentString(String urlPath, String[] argNames, Object[] argValues) {
		return new String(getUrlContentByte(urlPath, argNames, argValues));
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
