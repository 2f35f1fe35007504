package com.pelvodex.http.impl;

import com.pelvodex.http.dao.HttpApi;
import com.pelvodex.http.util.Constants;
import com.pelvodex.http.util.MyLog;
import com.pelvodex.http.util.NetWorkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * 类描述：  走post请求
 */
public class HttpConnectPostImpl implements HttpApi {
	public static HttpConnectPostImpl mHttpConnectPostImpl;

	private void logInfo(String info) {
		//记录日志
		MyLog.i(HttpConnectPostImpl.class.toString(), info);
	}

	private void logError(Throwable error) {
		//记录日志
		MyLog.e(HttpConnectPostImpl.class.toString(), error);
	}

	public static HttpConnectPostImpl getInstance() {
		if (mHttpConnectPostImpl == null) {
			mHttpConnectPostImpl = new HttpConnectPostImpl();
		}
		return mHttpConnectPostImpl;
	}

	private byte[] getUtlContentByte(String url, String content) throws IOException {
		int responseCode = 0,contentLen = 0;
		try {
			for (int i = 0; i < Constants.HTTP_CLIENT_REST_CONNECT_SUM; i++) {
				HttpURLConnection conn = NetWorkUtil.getNetWorkConnectPOST(url);
				//得到输出流
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				//写出数据
				out.writeBytes(content);
				out.flush();
				out.close();
				responseCode = conn.getResponseCode();
				contentLen = conn.getContentLength();
				logInfo("请求：" + url + "  返回状态码：" + responseCode + "  数据长度: " + contentLen);

				if (responseCode == 200 || responseCode == 206) {
					InputStream inputStream = conn.getInputStream();
					return readInputStream(inputStream);
				} else {
					continue;
				}

			}
			throw new IOException("请求：" + url + "  返回状态码：" + responseCode + "  数据长度: " + contentLen);
		} catch (Throwable error) {
			throw sneakyThrow(error);
		}

	}

	// 从输入流中读取数据
	private byte[] readInputStream(InputStream inStream) throws IOException {
		BufferedInputStream inBis = new BufferedInputStream(inStream);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();//网络字节输出流
		//读取到的个数
		int len = 0;
		byte[] buffer = new byte[1024];//输入流读取到的内容
		while ((len = inBis.read(buffer)) != -1) {//读取输入流的内容
			//读取之后就写到输出缓冲里面
			outputStream.write(buffer, 0, len);
		}
		outputStream.flush();
		outputStream.close();
		inStream.close();
		inBis.close();
		return outputStream.toByteArray();
	}

	@Override
	public byte[] getUrlContentByte(String url) throws IOException {
		return getUtlContentByte(url, "");
	}

	@Override
	public byte[] getUrlContentByte(String url, String[] params, Object[] values) throws IOException {
		StringBuilder content = new StringBuilder();
		//如果参数不为空
		if (params != null && values != null) {
			for (int i = 0; i < params.length; i++) {
				String pm = URLEncoder.encode(params[i], "UTF-8") + "=" + URLEncoder.encode(String.valueOf(values[i]), "UTF-8");
				if (i != 0) {
					pm = "&" + pm;
				}
				content.append(pm);
			}
		}
		return getUtlContentByte(url, content.toString());
	}

	@Override
	public String getUrlContentString(String url) throws IOException {
		return new String(getUrlContentByte(url));
	}

	@Override
	public String getUrlContentString(String url, String[] params, Object[] values) throws IOException {
		return new String(getUrlContentByte(url, params, values));
	}

	// 原样抛出异常（包括未声明的受检异常）
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
