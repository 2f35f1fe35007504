/*
 * Sends blocking HTTP GET and form POST requests with Apache HttpClient and returns the response
 * body as a string. Each call builds a new DefaultHttpClient, executes the request, writes the
 * status code and the body length through LogManager, and returns the body, or null when execute
 * returns no response. I/O failures are thrown to the caller. The static getInstance creates the
 * shared object on its first call.
 */
package com.pelvodex.down.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HTTPTools {
	/**
	 * The first argument is ignored; only msg is logged.
	 */
	public static void SystemLogCat(String e, String msg) {
		LogManager.L(msg);
	}

	public static void SystemLogCat(Throwable e) {
		LogManager.L(e);
	}

	public static HTTPTools HTTPTools = null;

	public static HTTPTools getInstance() {
		// Creates the instance on the first call and returns the same one after that.
		if (HTTPTools == null) {
			HTTPTools = new HTTPTools();
		}
		return HTTPTools;
	}

	public String sendGetRegData(String url) throws IOException {
		HttpGet post = null;
		HttpResponse httpResp = null;
		HttpClient client = null;
		String response = null;

		post = new HttpGet(url);
		client = new DefaultHttpClient();
		httpResp = client.execute(post);
		if (httpResp != null) {
			SystemLogCat("i",
					"服务器返回状\ufffd?  -> " + httpResp.getStatusLine().getStatusCode());
			// Reads the whole body with the entity's charset, or the library's default charset if
			// none is given.
			response = EntityUtils.toString(httpResp.getEntity());
			SystemLogCat("i", "服务器返回的内容  -> " + (response == null ? 0 : response.length()));
		}
		return response;
	}

	public String sendPostRegData(String url, String[] key, String[] value) throws IOException {
		HttpPost post = null;
		HttpResponse httpResp = null;
		HttpClient client = null;
		HttpParams httpParameters = null;
		String response = null;
		List<NameValuePair> parameterList = null;

		client = new DefaultHttpClient();
		post = new HttpPost(url);
		httpParameters = new BasicHttpParams();
		parameterList = new ArrayList<NameValuePair>();
		SystemLogCat("i", "url  -> " + post.getURI().getHost());
		// Keys and values are paired by index, so value must have at least key.length entries; a
		// null key array sends an empty form.
		if (key != null) {
			for (int i = 0; i < key.length; i++) {
				parameterList.add(new BasicNameValuePair(key[i], value[i]));
				SystemLogCat("i", key[i]);
			}
		}
		// Form fields are URL-encoded as UTF-8.
		post.setEntity(new UrlEncodedFormEntity(parameterList, HTTP.UTF_8));
		// Replaces the request's parameters with an empty BasicHttpParams.
		post.setParams(httpParameters);

		httpResp = client.execute(post);
		if (httpResp != null) {
			SystemLogCat("i",
					"服务器返回状\ufffd?  -> " + httpResp.getStatusLine().getStatusCode());
			response = EntityUtils.toString(httpResp.getEntity());
			SystemLogCat("i", "服务器返回的内容  -> " + (response == null ? 0 : response.length()));
		}
		return response;
	}
}
