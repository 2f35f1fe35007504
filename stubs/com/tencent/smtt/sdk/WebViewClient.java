// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebViewClient: the WebView stand-in asks it before loading a link.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
