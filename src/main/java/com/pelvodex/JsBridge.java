package com.pelvodex;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 内置浏览器网页调用的 JS 接口，网页中以 lysdk 调用，如 lysdk.close()
 */
public class JsBridge {

	public final Context hostContext; // 承载网页的activity
	public final WebView webView;

	public JsBridge(Context hostContext, WebView webView) {
		this.hostContext = hostContext;
		this.webView = webView;
	}

	/**
	 * 关闭网页所在的activity
	 */
	@JavascriptInterface
	public void close() {
		if (hostContext instanceof Activity) {
			final Activity activity = (Activity) hostContext;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}

	/**
	 * 返回上一页，没有上一页时关闭
	 */
	@JavascriptInterface
	public void goBack() {
		webView.post(new Runnable() {
			@Override
			public void run() {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					close();
				}
			}
		});
	}
}
