/*
 * Builds an in-app browser from named resources: a WebView filling the layout, a bottom toolbar
 * with back, forward, refresh/stop, close and switch buttons, and a thin progress bar. The
 * constructors run init, which inflates the views before looking up the buttons and settings,
 * wires the clients and listeners, then loads the start URL. The WebViewClient routes navigation
 * through loadUrl, which records the current URL and flips the refresh button to stop. The
 * WebChromeClient flips it back and hides the bar once progress reaches 100, and the button's tag
 * carries that state to onClick.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelvodex.ApiConfig;
import com.pelvodex.JsBridge;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.DownloadUtil;
import com.pelvodex.paymentmain.util.PaymentLog;

/**
 * 工作流程：
 * 首先进行使用前的设置
 * 			1.初始化WebView,初始化各个按钮，初始化进度条，调用webview的loadurl方法加载参数url。
 * 			2.WebViewClient（处理所有这一类事情，比如重定向，页面跳转，Url加载，错误处理）
 *			  WebChromeClient（处理一些脚本的事情，比如onJsAlert，title的变化等）
 *			3.实现并设置ClickListener、TouchListener接口。
 *			4.处理各种事件    1.页面加载，2.返回，	
 *			5.进行进度的加载与停止
 *			6.加载的URL地址				
 */
public class MyWebView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Start page used when no URL is passed in.
	 */
	public final String defaultUrl = ApiConfig.MAIN_URL
											+"/index.php?f=mumayimarket";
	public WebView webView = null;
	public WebSettings webSettings = null;
	public RelativeLayout menuLayout = null;
	public LinearLayout bottomLayout = null;
	public ImageView switchButton = null;
	public ImageView backButton;
	public ImageView forwardButton;
	public ImageView refreshButton;
	public ImageView closeButton;
	public ProgressBar progressBar = null;
	public UiHandler uiHandler = null;
	public ProgressListener progressListener = null;
	public String startUrl = null;
	/**
	 * Assigned only by the URL constructor and left null by the others; it is the context handed
	 * to the JavaScript bridge.
	 */
	public Context hostContext;
	public Context context = null;
	/**
	 * Last recorded URL, reloaded by the refresh button.
	 */
	public String currentUrl = null;

	
	public WebViewClient webViewClient = new WebViewClient(){
		// Back-history state as of the last finished page; the override below uses it instead of
		// the view's live value.
		public boolean webCanGoBack = false;
		/**
         * 是否打开Url？
         */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			PaymentLog.getInstance().i("浏览器要打开的Url："+url);
			// Only the text after the last slash is checked; e.g. for a URL ending in
			// pay/done?isapp=true the text is done?isapp=true, which matches.
			String s = url.substring(url.lastIndexOf("/")+1,url.length());
			if(s.contains("isapp=true")) {
				PaymentLog.getInstance().i("shouldOverrideUrlLoading中的view.canGoBack():"+view.canGoBack());
				// A matching URL means leave this page: go back if there was history, otherwise
				// finish the first Activity found among context, hostContext and the WebView's own
				// context.
				if(webCanGoBack){
					view.goBack();
				} else {
					if(context instanceof Activity) {
						((Activity)context).finish();
					}else if(hostContext instanceof Activity) {
						((Activity)hostContext).finish();
					}else {
						Context c = view.getContext(); 
						if (c instanceof Activity) {
							((Activity)c).finish();
						}
					}					
				}
			} else {
				// Other URLs go through this class's loadUrl so currentUrl and the stop button
				// stay in step with navigation.
				loadUrl(url);
			}
			
			// Returning true means the WebView never loads the URL on its own; every load goes
			// through the branches above.
			return true;
		}
		@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		if (hostContext instanceof Activity) {
    			((Activity)hostContext).setProgressBarIndeterminateVisibility(true);
    		}
    		updateNavButtons();//设置返回一页按钮可用
    		super.onPageStarted(view, url, favicon);
    	}
    	
		@Override
    	public void onPageFinished(WebView view, String url) {
    		updateNavButtons();//设置返回一页按钮可用
    		webSettings.setBlockNetworkImage(false);
    		if (hostContext instanceof Activity) {
    			((Activity)hostContext).setProgressBarIndeterminateVisibility(false);
    		}
    		// Recorded after the page is in history, for the next shouldOverrideUrlLoading call.
    		webCanGoBack = view.canGoBack();
    		
			super.onPageFinished(view, url);
    	}
    	
    	@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			onLoadError();
		}

	};
	
	
	public WebChromeClient chromeClient = new WebChromeClient(){
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		updateProgress(newProgress);
    		// At 100 the bar shows full for 100 ms before hiding, and the refresh button returns
    		// to refresh so onClick reloads instead of stopping.
    		if(newProgress==100){
    			progressBar.setProgress(newProgress);
    			// Uses uiHandler, which init creates before the first load, so it exists by the
    			// time progress reaches 100.
    			uiHandler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					progressBar.setVisibility(View.GONE);
    				}
    			}, 100);
    			refreshButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_refresh"));
    			refreshButton.setTag("refresh");
    		} else{
    			progressBar.setVisibility(View.VISIBLE);
    			progressBar.setProgress(newProgress)	;
    		}
    		super.onProgressChanged(view, newProgress);
    	 }

	};
	
	public DownloadListener downloadListener = new DownloadListener(){
    	@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
			try {
				// Any exception from the download helper falls back to opening the URL in another
				// app with ACTION_VIEW.
				DownloadUtil.DownloadFile(context, url, "/PelvodexDownload");
				
			} catch (Exception e) {
				//下载失败，用系统浏览器打开
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// Starting an activity from a context that is not an Activity requires a new task.
				if(!(getContext() instanceof Activity)){
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				getContext().startActivity(it);
			}
		}

    };
	
    public TouchListener touchListener = null;
    public ClickListener clickListener = null;

	public MyWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public MyWebView(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	public MyWebView(Context context, String url, Context hostContext) {
		super(context);
		this.startUrl = url;        		//传进来的url
		this.context  = context;
		this.hostContext = hostContext;
		init();
	}

	/**
	 * 进行一些操作的初始化
	 */
	public final void init(){
		// Order matters: the menu must be added before initButtons looks up its views, the WebView
		// before initSettings finds it by id, and the buttons before bindListeners and the
		// switchButton call below.
		initWebView();
		initMenu();
		initProgressBar();
		initButtons();
		initSettings();
		bindListeners();//绑定所有监听器。
		//uiThread
		uiHandler = new UiHandler();
		if(startUrl == null){
			startUrl = defaultUrl;
		}
		switchButton.setVisibility(View.GONE);
		loadUrl(startUrl);//开始加载url.
	}
	
	/**
	 * 初始化webview
	 */
	public final void initWebView(){
		LayoutInflater factory = LayoutInflater.from(getContext());
		webView = (WebView)factory.inflate(ResourceUtil.getLayoutId("paycenter_webview"), null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(webView, layoutParams);
	}
	
	/**
	 * 初始化WebView Settings
	 */
	public final void initSettings() {
		// Looks the WebView up again by id inside this layout, so the inflated view must carry the
		// mini_webview id.
		webView = (WebView) this.findViewById(ResourceUtil.getViewId("mini_webview"));
		webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);// 默认不显示放大缩小控制按钮
		webView.requestFocusFromTouch();
		webSettings.setSupportMultipleWindows(false);
		webSettings.setBlockNetworkImage(false);
		// Serves cached pages when present, even if stale, and uses the network otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setNeedInitialFocus(false);
		webSettings.setJavaScriptEnabled(true);
		/**
		 * 此处传入的是对应的activity
		 */
		JsBridge jsbridge = new JsBridge(hostContext, webView);
		// Exposes the bridge to page scripts under the name lysdk, which needs the JavaScript
		// setting above.
		webView.addJavascriptInterface(jsbridge, "lysdk");

	}
	
	public final void onLoadError(){
	}
	
	/**
	 * 初始化工具栏菜单
	 */
	public final void initMenu(){
		LayoutInflater factory = LayoutInflater.from(getContext());
		menuLayout = (RelativeLayout)factory.inflate(ResourceUtil.getLayoutId("paycenter_mini_browser_menu"), null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(menuLayout, layoutParams);
	}
	/**
	 * 初始化进度条
	 */
	public final void initProgressBar(){
		LayoutInflater factory = LayoutInflater.from(getContext());
		progressBar = (ProgressBar) factory.inflate(ResourceUtil.getLayoutId("paycenter_progressbar"), null);
		// Fixed height of 10 pixels; the menu animations move the bar in multiples of this height.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 10);
		addView(progressBar, layoutParams);
	}
	
	public final void initButtons() {
		// These ids are found inside the menu layout added by initMenu.
		bottomLayout = (LinearLayout) this.findViewById(ResourceUtil.getViewId("mini_bottom_layout"));
		switchButton = (ImageView) this.findViewById(ResourceUtil.getViewId("mini_muen_switch"));
		backButton = (ImageView) this.findViewById(ResourceUtil.getViewId("mini_muen_backward"));
		forwardButton = (ImageView) this.findViewById(ResourceUtil.getViewId("mini_muen_forward"));
		refreshButton = (ImageView) this.findViewById(ResourceUtil.getViewId("mini_muen_refresh"));
		closeButton = (ImageView)this.findViewById(ResourceUtil.getViewId("mini_muen_close"));
		backButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_disabled_left"));
		forwardButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_disabled_right"));
		refreshButton.setTag("refresh");
		closeButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_close_muen_sign"));
		bottomLayout.setVisibility(View.INVISIBLE);

	}
	
	public final void showMenu(){
		int anim = ResourceUtil.getAnimId("pay_mini_push_bottom_in");
		Animation animation = AnimationUtils.loadAnimation(getContext(), anim);
		bottomLayout.startAnimation(animation);
		bottomLayout.setVisibility(View.VISIBLE);
		if(progressBar.getVisibility() == View.VISIBLE){
			// Slides the bar from ten of its own heights above into place over 300 ms as the
			// toolbar enters.
			TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -10 , Animation.RELATIVE_TO_SELF, 0.0f);
			translateAnimation.setDuration(300);
			progressBar.startAnimation(translateAnimation);
		}
		
	}
	public final void hideMenu(){
		int anim = ResourceUtil.getAnimId("pay_mini_push_bottom_out");
		Animation animation = AnimationUtils.loadAnimation(getContext(), anim);
		bottomLayout.startAnimation(animation);
		if(progressBar.getVisibility() == View.VISIBLE){
			TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -9);
			translateAnimation.setDuration(300);
			progressBar.startAnimation(translateAnimation);
		}
		bottomLayout.setVisibility(View.INVISIBLE);
	}
	
	public void goBack(){
		String preUrl = webView.getUrl();
		webView.goBack();
		String curUrl = webView.getUrl();
	}
	
	public void goForward(){
		webView.goForward();
	}
	
	public WebSettings getWebSetting(){
		return webSettings;
	}
	
	public WebView getWebView(){
		return webView;
	}
	
	public boolean canGoBack(){
		return webView.canGoBack();
	}
	
	public void loadUrl(String url){
		// The local error page and the nextpage script call are loaded but not recorded, so reload
		// returns to the last other URL.
		if(!"file:///android_asset/error.html".equals(url)&&!url.equals("javascript:nextpage()")){
			currentUrl=url;
		}
		webView.loadUrl(url);
		//停止键
		refreshButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_stop"));
		refreshButton.setTag("stop");

	}
	
	
	public final void reload(){
		webView.refreshDrawableState();
		loadUrl(currentUrl);
	}
	
	public final void bindListeners(){
		webView.setWebViewClient(webViewClient);
		webView.setDownloadListener(downloadListener);
		webView.setWebChromeClient(chromeClient);
		webView.setOnTouchListener(new TouchHandler());
		switchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		// switchButton is set twice; the ClickHandler set last replaces this view as its listener,
		// so this class's onClick handles back, forward and refresh only.
		closeButton.setOnClickListener(new ClickHandler());
		switchButton.setOnClickListener(new ClickHandler());
	}
	
	/**
	 * 进度变化
	 */
	public final void updateProgress(int newProgress){
		if(progressListener != null){
			// Splits progress into three callbacks: e.g. 0 resets, 57 updates and 100 completes;
			// values outside 0 to 100 go to the nearer end.
			if(newProgress <= 0){
				progressListener.onProgressReset(newProgress);
			}
			else if(newProgress >= 100){
				progressListener.onProgressComplete(newProgress);
			}
			else {
				progressListener.onProgressUpdate(newProgress);
			}
		}
		
	}
	
	public void hideMenuIfVisible(){
		if(bottomLayout.getVisibility()==VISIBLE){
			hideMenu();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity; nav state is refreshed before the move and again
		// when the next page starts and finishes.
		if(backButton == v){
			updateNavButtons();
			goBack();
		}
		else if(forwardButton == v){
			updateNavButtons();
			goForward();
		}
		else if(refreshButton == v){
			// The tag set by loadUrl or the chrome client decides between stopping a load in
			// progress and reloading currentUrl.
			if(((String)refreshButton.getTag()).equals("stop")){
				webView.stopLoading();
			}
			else{
				reload();
			}
			hideMenu();
		}
	}
	
	public void updateNavButtons(){
		if (webView.canGoBack()) {
			backButton.setEnabled(true);
			backButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_enabled_left"));
		} else {
			backButton.setEnabled(false);
			backButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_disabled_left"));
		}
		if (webView.canGoForward()) {
			forwardButton.setEnabled(true);
			forwardButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_enabled_right"));
		} else {
			forwardButton.setEnabled(false);
			forwardButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_disabled_right"));
		}
	}
	
	public void setOnMyTouchListener(TouchListener p) {
		touchListener = p;
	}
	
	public void setonProgressChangedListener(ProgressListener p) {
		progressListener = p;
	}
	
	public void setOnMyClickListener(ClickListener p) {
		clickListener = p;
	}
	public interface TouchListener {
		public abstract void onTouch2(View view);
	}
	
	public interface ProgressListener{
		/**
		 * webBrowser显示的进度
		 * @param progress 进度
		 */
		public abstract void onProgressUpdate(int progress);
		
		/**
		 * 成功进度
		 * @param progress 进度
		 */
		public abstract void onProgressComplete(int progress);
		
		/**
		 * 进度为0时
		 * @param progress
		 */
		public abstract void onProgressReset(int progress);
	}
	
	public interface ClickListener {
		public abstract void onMenuButtonClick(View view);

	}
	
	public class TouchHandler implements OnTouchListener{
		
		@Override
		public boolean onTouch(View v, MotionEvent event){
			// A touch on the page closes an open toolbar.
			if(webView == v && bottomLayout.getVisibility() == View.VISIBLE){
				hideMenu();
			}
			if (touchListener != null) {
				touchListener.onTouch2(v);
			}
			
			// Returning false leaves the event to the WebView, so scrolling and link taps still
			// work.
			return false;
		}
		
	}
	public class ClickHandler implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The switch only opens the menu and close only hides it; the outside listener is told
			// of every click either way.
			if(v == switchButton){
				if (bottomLayout.getVisibility() == View.INVISIBLE) {
					showMenu();			    	
				}
			}
			else if(closeButton == v){
				hideMenu();	
			}
			
			if (clickListener != null) {
				clickListener.onMenuButtonClick(v);
			}
		}
	}
	
	public class UiHandler extends Handler {
		public UiHandler() {
		}
	}

	public int getMyContentHeight(){
		return webView.getContentHeight();
	}
	public int getMyScrollY(){
		return  webView.getScrollY();
	}
	public float getMyScale(){
		return webView.getScale();
	}
	public float getMyHeight(){
		return webView.getHeight();
	}
	
	
	public ImageView getRefreshButton(){
		return refreshButton;
	}
}
