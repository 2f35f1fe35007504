/*
 * Hosts the game page in an X5 WebView and bridges it to a payment and user-center SDK. onCreate
 * builds the WebView in initView, then sets up the SDK singleton, registers this activity for
 * trade, logout, login and verification callbacks, asks for runtime permissions and opens SDK
 * login. The game page is first loaded only from onLoginSuccess, with the returned uid and token.
 * Page scripts reach native code through the wanApp bridge, whose pay call copies role data into
 * the SDK and opens payment. The floating user-center window follows onStart and onStop, and the
 * back key offers an exit dialog.
 */
package com.pelvodex.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.pelvodex.paymentmain.business.ILoginCallback;
import com.pelvodex.paymentmain.business.ILogoutCallback;
import com.pelvodex.paymentmain.business.ITradeCallback;
import com.pelvodex.paymentmain.business.IVerificationCallback;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.ui.PaymentUsercenterContro;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements ITradeCallback, ILogoutCallback, ILoginCallback, IVerificationCallback {

    /**
     * Set in initView. onLoginSuccess loads the game URL into it, which is why initView runs
     * before login is started.
     */
    private WebView webView;
    private PaymentCenterInstance mInstance = null;
    /**
     * Taken from mInstance in onCreate. onStart, onStop, the exit dialog and the pay bridge all
     * call it, so they rely on onCreate having run first.
     */
    private PaymentUsercenterContro mUserCenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        this.mInstance = PaymentCenterInstance.getInstance(this);

        // false表示正式环境，true为测试环境
        this.mInstance.setTestMode(false);
        // 初始化参数
        this.mInstance.initial(BuildConfig.APP_KEY, BuildConfig.APP_NAME);
        // 支付回调注册
        this.mInstance.setTradeCallback(this);
        // 注销回调注册
        this.mInstance.setLogoutCallback(this);
        // 登录回调注册
        this.mInstance.setLoginCallBack(this);
        // 实名制回调注册
        this.mInstance.setVerificationCallback(this);
        // 初始化用户浮层接口
        this.mUserCenter = this.mInstance.getUsercenterApi(this);
        // 初始化用户信息
        this.mInstance.findUserInfo();
        // 检查登录状态
        this.mUserCenter.checkLogin();
        // 获取论坛信息
        this.mUserCenter.getForumInfo();
        // 检查浮窗权限
        this.mInstance.checkFloatPermission();
        // 调用权限申请
        requestPermissionsOnAndroidM_OrHigh();
        // 打开SDK登录
        this.mInstance.go2Login(this);
    }

    // 动态权限申请
    private void requestPermissionsOnAndroidM_OrHigh() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        // Runtime permission requests exist only from API 23 (M). On older versions the manifest
        // grants permissions at install, so nothing is asked. Request code 1 tags this request in
        // the result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1);
        }
    }

    //初始化加载webview
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @SuppressWarnings({"deprecation", "UnusedDeclaration"})
    protected void initView() {
        // Final so the delayed Runnable below can hide it.
        final TextView mWebViewTips = (TextView) findViewById(R.id.webtips);
        webView = (WebView) findViewById(R.id.webView);

        // 透明背景
        webView.setBackgroundColor(0);
        // 设置背景图
        webView.setBackgroundResource(R.drawable.bg);
        WebSettings webSetting = webView.getSettings();
        // 允许js自动弹出窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 不保存密码
        webSetting.setSavePassword(false);
        // 移除系统注入的接口，防止漏洞攻击
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        // 使用宽视口
        webSetting.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSetting.setLoadWithOverviewMode(true);
        // 设置可以支持缩放
        webSetting.setSupportZoom(true);
        // 启用支持javascript
        webSetting.setJavaScriptEnabled(true);
        // 设置编码为utf-8
        webSetting.setDefaultTextEncodingName("UTF-8");
        // 默认缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置高加载优先级别
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置UA字段
        String ua = webSetting.getUserAgentString();
        // Example: a default agent ending in "Mobile Safari/537.36" becomes "...Mobile
        // Safari/537.36; WanApp/1.0", so the server or page can tell it runs inside this app.
        webSetting.setUserAgentString(ua + "; WanApp/1.0");
        // 启用DOM存储
        webSetting.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Page scripts call these methods as window.wanApp. Only methods marked
        // @JavascriptInterface, here pay and push, are reachable.
        webView.addJavascriptInterface(new WebAppInterface(this), "wanApp");

        // 设置Web视图
        webView.setWebViewClient(new WanWebViewClient());
        // This client only forwards progress to the default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // X5内核可用时短暂显示版本提示
        if (webView.getX5WebViewExtension() != null) {
            mWebViewTips.setText("已启用X5内核，版本" + QbSdk.getTbsVersion(getApplicationContext()));
            // Posting on the view runs the hide on the UI thread 3500 ms later.
            mWebViewTips.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebViewTips.setVisibility(View.GONE);
                }

            }, 3500);
        } else {
            mWebViewTips.setVisibility(View.GONE);
        }

    }

    /**
     * 游戏网页与应用进行交互的类
     */
    private class WebAppInterface {
        private Context mContext;

        WebAppInterface(Context c) {
            this.mContext = c;
        }

        /**
         * 拉起支付接口
         */
        @JavascriptInterface
        public void pay(String dataJSON) {
            // dataJSON must be a JSON object with all eight keys. getString and getInt throw on a
            // missing key, and getInt also throws on a non-numeric roleLevel, though a numeric
            // string such as "12" is accepted. Any such failure is caught below and only printed,
            // so no payment opens and the page gets no reply.
            try {
                JSONObject orderData = new JSONObject(dataJSON);
                String appkey = orderData.getString("appkey");
                String appname = orderData.getString("appname");//app名称
                String roleName = orderData.getString("roleName");//当前玩家角色名
                String serverName = orderData.getString("serverName");//分区名称
                int roleLevel = orderData.getInt("roleLevel");//角色等级
                String productName = orderData.getString("productName");//商品名称
                String productPrice = orderData.getString("productPrice");//商品价格 内容是字符串，描述是人民币金额“0.01”
                String productDesc = orderData.getString("productDesc");//商品描述
                // 设置角色信息
                mInstance.setUserArea(serverName);
                mInstance.setUserName(roleName);
                mInstance.setUserLevel(roleLevel);
                // 打开支付页面
                mUserCenter.pay(MainActivity.this, productName, productPrice, productDesc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 上报用户数据
         */
        @JavascriptInterface
        public void push(String dataJSON) {

        }
    }

    /**
     * 支付链接交给外部应用，其余链接在webview内加载
     */
    private class WanWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // 微信、支付宝支付链接交给对应应用处理
            if (Boolean.valueOf(url.startsWith("weixin://wap/pay"))
                    || url.startsWith("alipays://platform")) {
                // If no installed app handles the scheme, startActivity throws
                // ActivityNotFoundException. It is caught and printed, so the tap does nothing.
                try {
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse(url));
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.contains("tel:")) {
                // 电话链接不处理
            } else {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // getUrl is null before the first page has loaded, so the header is left out then.
                if (view.getUrl() != null) {
                    // 带上当前页面作为referer
                    extraHeaders.put("Referer", view.getUrl());
                }
                view.loadUrl(url, extraHeaders);
            }
            return true;
        }
    }

    @Override
    public void onTradeSuccess(String orderNum, int tradeType, Intent data) {
        //支付成功回调
    }

    @Override
    public void onTradeFail(String orderNum, int tradeType, Intent data) {
        //支付失败回调
        Log.e("pelvodex1", orderNum);
    }

    @Override
    public void onLoginSuccess(String userInfo) {
        // 登陆成功回调，userInfo为json字符串

        Log.d("Welcome", "这是登陆成功的回调数据");

        // Only a login_state of exactly "success" loads the game. uname, uid, token and session
        // must all exist, since getString throws on a missing key. That JSONException, like
        // malformed input, is logged and nothing is loaded.
        try {
            // 解析登陆成功的回调json字符串
            JSONObject jsObj = new JSONObject(userInfo);
            //登陆成功为success
            String loginStatus = jsObj.getString("login_state");
            if (loginStatus != null && loginStatus.equals("success")) {
                //用户昵称
                String uname = jsObj.getString("uname");
                //用户id
                String userUid = jsObj.getString("uid");
                //用户token
                String userToken = jsObj.getString("token");
                String userSession = jsObj.getString("session");
                // 拼接游戏登录地址
                String webUrls = BuildConfig.GAME_API + "?&uid=" + userUid + "&token=" + userToken;
                // Example: uid 42 and token abc load GAME_API followed by "?&uid=42&token=abc".
                // The values are appended without URL encoding.
                webView.loadUrl(webUrls);
            }

        } catch (JSONException e) {
            Log.d("解析登陆回调异常", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Login failure is only logged. No retry or new go2Login is started here.
     */
    @Override
    public void onLoginFail(String status, String error) {
        // 登陆失败回调
        Log.d("Welcome", "这是登陆失败的回调数据  status ----->" + status);
        Log.d("Welcome", "这是登陆失败的回调数据  logiFail ----->" + error);
    }

    @Override
    public void onLogoutSuccess(String logoutInfo) {
        try {
            JSONObject jsObj = new JSONObject(logoutInfo);
            // getString throws JSONException when loginOutCode, uid or uname is missing, and the
            // catch only prints it. Any code other than "success" is ignored.
            if (jsObj.getString("loginOutCode").equals("success")) {
                String uid = jsObj.getString("uid");
                Log.d("注销成功账号信息", "注销账号：" + jsObj.getString("uname") + " uid:" + uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLogoutFail(String status) {
        // Only the exact status "failed" is logged; any other status is ignored.
        if (status.equals("failed")) {
            Log.d("注销失败账号信息", "失败了~~~~~");
        }
    }

    // DialogInterface 事件监听器
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which tells the two dialog buttons apart. The positive branch closes the floating
            // window and finishes the SDK and the activity before System.exit(0) ends the process,
            // so nothing scheduled afterwards, such as onStop's closeFloat, can be counted on.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    mUserCenter.closeFloat();
                    mInstance.finish();
                    finish();
                    System.exit(0);
                    break;
                default:
                    break;
            }
        }
    };

    //返回键弹出退出确认对话框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A new dialog is built and shown on every back press, each using the shared listener.
        // super.onKeyDown is not called for any key, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 创建退出对话框
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            //标题
            dialog.setTitle("游戏提示");
            //内容
            dialog.setMessage("确定要退出此游戏吗");
            // 设置按钮
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener);
            // 显示对话框
            dialog.show();
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The floating window is shown whenever the activity becomes visible and closed in onStop
        // when it leaves the screen, tying it to this activity's visibility.
        mUserCenter.showFloat();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUserCenter.closeFloat();
    }

    @Override
    public void onVerification(String isAdult, String ageRange, String verNum, String oldUser) {
        switch (isAdult) {
            case "0":
                break;
            case "1":
                break;
            case "2":
                break;
            case "3":
                break;
        }
    }
}
