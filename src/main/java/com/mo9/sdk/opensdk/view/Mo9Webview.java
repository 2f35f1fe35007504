/*
 * Builds a full-screen vertical layout that holds one WebView, and shows a loading dialog while a
 * given page loads into it. The constructor creates and configures the WebView and publishes it
 * through the static webView field, so other code can reach the current page. The attach and
 * detach callbacks keep that static pointer aimed at the view currently on screen.
 */
package com.mo9.sdk.opensdk.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvodex.WebPageLoadingDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.WebPageClient;

/**
 * 功 能： 打开网页视图
 */
public class Mo9Webview extends LinearLayout {
	public String url = null; // 页面链接
	/**
	 * This field is shared by all instances. It holds the WebView of the most recently built or
	 * attached instance, and becomes null after that instance detaches.
	 */
	public static WebView webView;
	private WebView ownWebView; // 本视图创建的webview

	/**
	 * @param activity
	 * @param url 页面链接
	 */
	public Mo9Webview(Activity activity, String url) {
		super(activity);
		try {
			// ResourceUtil.init must already have run, because the string id lookup reads its
			// static context.
			WebPageLoadingDialog.init(activity, activity.getString(ResourceUtil.getStringId("mo9_progress_dialog_loading")));
			WebPageLoadingDialog.show();
			this.url = url;
			this.setBackgroundColor(activity.getResources().getColor(ResourceUtil.getColorId("mo9_bg_white")));
			this.getBackground().setAlpha(50);
			android.widget.LinearLayout.LayoutParams params = new LayoutParams(-1, -1);
			this.setLayoutParams(params);
			this.setOrientation(1);
			// 设置webview显示
			webView = new WebView(activity);
			ownWebView = webView;
			android.widget.LinearLayout.LayoutParams popParams = new LayoutParams(-1, -1);
			popParams.gravity = Gravity.CENTER;
			webView.setLayoutParams(popParams);
			this.addView(webView); // 此处直接调用addview，也是LinearLayout的使用方式，直接给linearlayout添加组建

			// 设置网页视图(webview)的属性
			webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setSupportZoom(false); // 不能缩放
			webView.getSettings().setSaveFormData(false); // 不保存表单数据
			webView.getSettings().setSavePassword(false); // 不保存密码
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true); // 自适应到屏幕
			webView.getSettings().setUseWideViewPort(true); // 自适应到屏幕
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 软件绘制

			// 默认文本编码设置为utf-8
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.requestFocus();
			webView.setWebChromeClient(new android.webkit.WebChromeClient());
			webView.setWebViewClient(new WebPageClient());
			// A null url skips loading and leaves a blank page with a short toast; a Toast
			// duration of 0 is the short length.
			if (null != url) {
				webView.loadUrl(url);
			} else {
				Toast.makeText(activity, "url is not empty", 0).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-attaching makes this instance's WebView the shared one again, even if another
		// instance replaced it in the meantime.
		if (ownWebView != null) {
			webView = ownWebView;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The shared reference is cleared only when it still belongs to this instance, so
		// detaching an older view does not wipe a newer view's WebView.
		if (webView == ownWebView) {
			webView = null;
		}
	}

}
