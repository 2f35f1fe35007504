/*
 * Sends one POST when run: the body string is turned into bytes with getBytes(), which uses the
 * platform default charset, and is passed with the URL to HttpRequestExecutor.
 */
package com.pelvodex;

public final class PostRequestTask implements Runnable {

    public final String requestUrl;
    public final String requestBody;

    public PostRequestTask(String requestUrl, String requestBody) {
        this.requestUrl = requestUrl;
        this.requestBody = requestBody;
    }

    public final void run() {
        (new HttpRequestExecutor(new HttpRequest(HttpRequest.POST, this.requestUrl, this.requestBody.getBytes()))).execute();
    }


}
