package com.pelvodex.http.impl;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import com.pelvodex.http.util.Constants;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 异常自动恢复处理, 使用HttpRequestRetryHandler接口实现请求的异常恢复
 */
public class MyHttpRequestRetryHandler implements HttpRequestRetryHandler {
    // 自定义的恢复策略
    @Override
    public boolean retryRequest(IOException exception, int executionCount,
                                HttpContext context) {
        // 设置恢复策略
        if (executionCount >= Constants.HTTP_CLIENT_REST_CONNECT_SUM) {
            // Do not retry if over max retry count
            return false;
        }
        if (exception instanceof NoHttpResponseException) {
            // Retry if the server dropped connection on us
            return true;
        }
        if (exception instanceof SSLHandshakeException) {
            // Do not retry on SSL handshake exception
            return false;
        }
        HttpRequest request = (HttpRequest) context
                .getAttribute(ExecutionContext.HTTP_REQUEST);
        boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
        if (idempotent) {
            // Retry if the request is considered idempotent
            return true;
        }
        return false;
    }

}
