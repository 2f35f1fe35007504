// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebChromeClient: the WebView stand-in reports page progress to it.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
