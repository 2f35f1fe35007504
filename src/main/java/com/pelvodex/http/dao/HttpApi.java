/*
 * Contract shared by the HTTP helpers: each fetches a URL as bytes or as a String, optionally with
 * parallel name and value arrays as parameters. The four int constants are the type codes
 * HttpApiFactory switches on.
 */
package com.pelvodex.http.dao;

import java.io.IOException;

/**
 *   http 请求的Api 接口
 */
public interface HttpApi {
	public final static int HTTP_CONNECT_GET = 1;
	public final static int HTTP_CONNECT_POST = 2;
	public final static int HTTP_CLIENT_GET = 3;
	public final static int HTTP_CLIENT_POST = 4;

	public String getUrlContentString(String urlPath) throws IOException;

	public String getUrlContentString(String urlPath, String[] argNames, Object[] argValues) throws IOException;

	public byte[] getUrlContentByte(String urlPath) throws IOException;

	public byte[] getUrlContentByte(String urlPath, String[] argNames, Object[] argValues) throws IOException;
}
