/*
 * WebViewClient that tells WebPageLoadingDialog when a page finishes and cancels any load that
 * hits an SSL error. URL loading keeps the default behavior.
 */
package com.pelvodex;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebPageClient extends WebViewClient {
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		WebPageLoadingDialog.onPageFinished();
	}

	@Override
	public final void onReceivedSslError(WebView view,
			SslErrorHandler handler, SslError error) {
		// Cancelling stops the load instead of proceeding past the certificate error.
		handler.cancel();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
}
