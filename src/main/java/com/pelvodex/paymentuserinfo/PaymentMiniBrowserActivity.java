/*
 * Shows a web page inside the app. The url extra, or start_key if url is absent, is loaded in a
 * MyWebView placed into the content_webview container, with JavaScript and zoom enabled. The title
 * bar starts hidden unless isShowTitleBar is true, and the web view's switch and close menu
 * buttons slide it in and out with animations. A progress bar follows page loading, and the back
 * key steps back through the page history before closing the screen.
 */
package com.pelvodex.paymentuserinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentuserinfo.ui.MyWebView;
import com.pelvodex.paymentuserinfo.ui.MyWebView.ClickListener;
import com.pelvodex.paymentuserinfo.ui.MyWebView.ProgressListener;

public class PaymentMiniBrowserActivity extends PaymentBaseActivity {

	public LinearLayout titleBar = null;
	public LinearLayout topTitleLayout = null;
	public String title = null;
	public MyWebView webView = null;
	public ProgressBar progressBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setContentView(ResourceUtil.getLayoutId("paycenter_activity_mini_browser_main"));
		
		Intent intent = this.getIntent();
		String url = intent.getStringExtra("url");
		// The title is read here because initWebView writes it into tv_top_title.
		this.title = intent.getStringExtra("title");
		if (url == null) {
			url = intent.getStringExtra("start_key");
		}

		// initWebView has to run before the click listener below, since it is what looks up
		// topTitleLayout.
		initWebView(url);
		
		//标题栏上方
		topTitleLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            // Back walks the page history first and only finishes the activity when there is
            // nothing to go back to.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.finish();
            }
            break;
        }
        }
        return false;
    }

	@SuppressLint("SetJavaScriptEnabled")
	public final void initWebView(String url) {
		// 页头标题栏
		titleBar = (LinearLayout) findViewById(ResourceUtil.getViewId("mini_brower_title"));
		topTitleLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_top_title"));
		TextView titleText = (TextView) findViewById(ResourceUtil.getViewId("tv_top_title"));
		titleText.setText(title);
		// 进度条
		progressBar = (ProgressBar) LayoutInflater.from(PaymentMiniBrowserActivity.this).inflate(
				ResourceUtil.getLayoutId("paycenter_progressbar"), null);
		// 网页浏览
		webView = new MyWebView(getApplicationContext(), url, this);
		// The bar shown is the pb view from the layout; the listener set below drives its progress
		// and visibility.
		progressBar = (ProgressBar) findViewById(ResourceUtil.getViewId("pb"));

		LinearLayout ll = (LinearLayout) findViewById(ResourceUtil.getViewId("content_webview"));
		ll.addView(webView);
		// 隐藏菜单
		webView.hideMenuIfVisible();

		// JavaScript, zoom with built-in controls, a wide viewport, single-column layout and
		// overview mode are all set on the web view's settings.
		webView.getWebSetting().setJavaScriptEnabled(true);
		webView.getWebSetting().setSupportZoom(true);
		// 设置出现缩放工具
		webView.getWebSetting().setBuiltInZoomControls(true);
		webView.getWebSetting().setUseWideViewPort(true);
		webView.getWebSetting().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webView.getWebSetting().setLoadWithOverviewMode(true);

		// A missing isShowTitleBar extra defaults to false, so the bar is hidden unless the caller
		// asks for it.
		if (!getIntent().getBooleanExtra("isShowTitleBar", false)) {
			hideTitleBar();
		}
		// 进度条
		webView.setonProgressChangedListener(new ProgressListener() {
			@Override
			public void onProgressUpdate(int newProgress) {
				// Each progress update also makes the bar visible again; onProgressComplete hides
				// it.
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressComplete(int newProgress) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onProgressReset(int newProgress) {
				progressBar.setVisibility(View.VISIBLE);
			}

		});

		// 菜单按钮点击事件
		webView.setOnMyClickListener(new ClickListener() {
			@Override
			public void onMenuButtonClick(View v) {
				// 标题栏隐藏时点击切换按钮则显示标题栏
				if (v == webView.switchButton && titleBar.getVisibility() == View.GONE) {
					showTitleBar();
				}
				// 标题栏显示时点击关闭按钮则隐藏标题栏
				else if (webView.closeButton == v && titleBar.getVisibility() == View.VISIBLE) {
					hideTitleBar();
				}
			}
		});
	}

	/**
	 * The url goes in as the url extra. A context that is not an Activity needs
	 * FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static void start(Context context, String startKey, String title, boolean isShowTitleBar) {
		Intent intent = new Intent(context, PaymentMiniBrowserActivity.class);
		intent.putExtra("url", startKey);
		intent.putExtra("title", title);
		intent.putExtra("isShowTitleBar", isShowTitleBar);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public final void hideTitleBar() {
		Animation animation = AnimationUtils.loadAnimation(
				PaymentMiniBrowserActivity.this, ResourceUtil.getAnimId("pay_mini_push_top_out"));
		// The slide-out animation starts before the view is set GONE. The menu listener checks
		// that visibility to choose between show and hide: with the bar GONE, switchButton shows
		// it and closeButton does nothing.
		titleBar.startAnimation(animation);
		titleBar.setVisibility(View.GONE);
	}

	public final void showTitleBar() {

		Animation animation = AnimationUtils.loadAnimation(
				PaymentMiniBrowserActivity.this, ResourceUtil.getAnimId("pay_mini_push_top_in"));
		titleBar.startAnimation(animation);
		titleBar.setVisibility(View.VISIBLE);

	}

	/**
	 * These static accessors expose the web view, progress bar, title bar and title-bar toggles of
	 * the given instance.
	 */
	public static MyWebView getWebView(PaymentMiniBrowserActivity browserActivity) {
		return browserActivity.webView;
	}

	public static ProgressBar getProgressBar(PaymentMiniBrowserActivity browserActivity) {
		return browserActivity.progressBar;
	}

	public static LinearLayout getTitleBar(PaymentMiniBrowserActivity browserActivity) {
		return browserActivity.titleBar;
	}

	public static void showTitleBar(PaymentMiniBrowserActivity browserActivity) {
		browserActivity.showTitleBar();
	}

	public static void hideTitleBar(PaymentMiniBrowserActivity browserActivity) {
		browserActivity.hideTitleBar();
	}
}
