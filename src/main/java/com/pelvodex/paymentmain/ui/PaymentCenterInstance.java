/*
 * Serves as the SDK's entry point. It is a lazily created singleton that keeps the host's app key
 * and name, its callbacks and the player details in shared static state, and it starts the
 * start-up network work. initial() caches the package MD5, then loads the API domains, reports
 * statistics, asks the update endpoint for a new version and requests forum info, and it also
 * queues a background task that writes the channel file. An update response either passes the
 * update URL to the download service on the main thread or reports activation. A failed or
 * negative response leads to initUrl, which fetches the domain config and can move on to a stored
 * spare config URL. getInstance must run before initial, because it sets the static context that
 * every request and preference read uses.
 */
package com.pelvodex.paymentmain.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pelvodex.ApiConfig;
import com.pelvodex.ContentDecoder;
import com.pelvodex.FileBytesReader;
import com.pelvodex.paymentmain.view.MmyFloatWindow;
import com.pelvodex.ResourceUtil;
import com.pelvodex.SharedPrefsUtil;
import com.pelvodex.down.service.DownService;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.FindUserDataListener;
import com.pelvodex.paymentmain.business.ILoginCallback;
import com.pelvodex.paymentmain.business.ILogoutCallback;
import com.pelvodex.paymentmain.business.ITradeCallback;
import com.pelvodex.paymentmain.business.IVerificationCallback;
import com.pelvodex.paymentmain.business.InitCallBack;
import com.pelvodex.paymentmain.business.JurisdictionCallback;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.business.UserDataFactory;
import com.pelvodex.paymentmain.business.bean.SdkdomainBean;
import com.pelvodex.paymentmain.ui.usercenter.PaymentFloatInteface;
import com.pelvodex.paymentmain.util.DownloadUtil;
import com.pelvodex.paymentmain.util.PatchUtils;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentuserinfo.JurisdictionActivity;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 接口实例类
 */
public class PaymentCenterInstance {
    /**
     * The single shared instance. The first getInstance call creates it, and later calls return it
     * unchanged.
     */
    public static PaymentCenterInstance instance;

    /**
     * getInstance overwrites this on every call, so it holds the Context from the most recent
     * caller.
     */
    public static Context context;

    // 升级地址
    public String update_url = null;

    // 登录回调接口
    public ILoginCallback loginCallBack = null;

    // 权限回调接口
    public JurisdictionCallback jurisdictionCallback = null;

    // 充值回调接口
    public ITradeCallback tradeCallback = null;

    // 注销回调接口
    public ILogoutCallback logoutCallback = null;

    // 更新大小
    public String updateFileSize;

    /**
     * Holds the "data" object of the last update response whose xsta was "1". It stays null until
     * such a response arrives and is returned by getJsonObject.
     */
    public JSONObject updateJson = null;

    // 是否取得域名
    public boolean isUrl = false;

    /**
     * 初始化结果
     **/
    public boolean isSucceed;

    /**
     * 初始化回调
     **/
    public InitCallBack initCallBack;

    /**
     * Preference helper that the constructor assigns from the static context.
     */
    public static PaymentSharedPerferenceUtil sharedUtil;

    // 是否检查过升级
    public static boolean isCheckUpdate = false;

    // 判断是否已升级了
    public static boolean isCanUpdate = false;

    // 第一次更新的提示框
    public Dialog permissonDialog;

    /**
     * Main-thread handler created in the constructor. checkUpdate posts the download start through
     * it.
     */
    public static MainHandler mHandler;

    /**
     * Bound to the main looper of the Context passed to the constructor. Other message codes fall
     * through to Handler's default handling.
     */
    public class MainHandler extends Handler {
        // 去升级
        private final int UPDATE = 1;

        public MainHandler(Context ctx) {
            super(ctx.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Messages with what == 1 are accepted and dropped without any action.
                case UPDATE:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // 验证码接口
    public IVerificationCallback verificationCallback;

    public IVerificationCallback getVerificationCallback() {
        return verificationCallback;
    }

    public void setVerificationCallback(IVerificationCallback verificationcallback) {
        verificationCallback = verificationcallback;
    }

    /**
     * Download service reference that finish() cancels and clears. Nothing in this class assigns
     * it.
     */
    public static DownService downService;

    /**
     * The constructor reads the static context and not its parameter. This works because
     * getInstance stores the context before it constructs the instance.
     */
    public PaymentCenterInstance(Context context) {
        mHandler = new MainHandler(context);
        sharedUtil = PaymentSharedPerferenceUtil.getInstance(PaymentCenterInstance.context);
    }

    /**
     * Re-initialises ResourceUtil and replaces the static context on each call, even when the
     * instance already exists.
     */
    public static PaymentCenterInstance getInstance(Context ctx) {
        ResourceUtil.init(ctx);
        PaymentCenterInstance.context = ctx;
        if (instance == null) {
            instance = new PaymentCenterInstance(ctx);
        }
        return instance;
    }



    /**
     * 统计激活
     */
    private void countActivating() {
        // actions and params are parallel arrays matched by index, so here key "a" carries the
        // value "statistical".
        String[] actions = new String[]{"a"};
        String[] params = new String[]{"statistical"};
        RequestFactory.createRequestFactory().request(PaymentCenterInstance.context,
                PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, actions,
                params, new ResponseCallBack() {
                    @Override
                    public void onSuccess(Object resultData) {
                        // The response is only logged and changes no state.
                        if (resultData != null) {
                            String jsonStr = (String) resultData;
                            PaymentLog.getInstance().d("activating result : " + jsonStr);
                            System.out.println("统计返回的数据 : " + jsonStr);
                        } else {
                            PaymentLog.getInstance().d("activating result : " + resultData);
                        }
                    }

                    @Override
                    public void onFail(Object errorMsg) {
                        PaymentLog.getInstance().d("activating result : " + errorMsg.toString());
                    }
                });
    }

    /**
     * 检测升级
     */
    private void checkUpdate() {
        // Both flags are set before the request. Every failure path and every non-"1" path resets
        // them to false.
        isCheckUpdate = true;
        String channel = PaymentDevice.getChanelFromXml(context);
        // Four keys matched by index to four values: action "increment", the SDK version code, the
        // SDK version name, and the channel read from the app's XML.
        String[] actions = new String[]{"a", "sdkversioncode","sdkversionname", "channelId"};
        String[] params = new String[]{"increment",PaymentConstants.SDK_VERSIONCODE, PaymentConstants.SDK_VERSIONNAME,
                channel};
        PaymentLog.getInstance().d( "检测升级");
        RequestFactory.createRequestFactory().request( PaymentCenterInstance.context,
                PaymentServerInterface.PELVODEX_PAY_UPDATE, actions, params,
                new ResponseCallBack() {
                    @Override
                    public void onSuccess(Object resultData) {
                        try {
                            String resultStr = (String) resultData;
                            PaymentLog.getInstance().d("检测升级：" + resultStr);

                            JSONObject resultObject = new JSONObject(resultStr);
                            // getString throws if "xsta" is missing. The catch below then clears
                            // the flags without falling back to a domain fetch.
                            String xsta = resultObject.getString("xsta");

                            // Only "1" counts as success. Any other value clears the flags and
                            // fetches domains from the last config URL that worked, or from
                            // ApiConfig.SDKDOMAIN_API if none is stored.
                            if (xsta.equals("1")) {
                                // 更新
                                resultObject = resultObject.optJSONObject("data");
                                updateJson = resultObject;
                                // The exchange rate is optional. When present, it overwrites the
                                // global rate that later payments read.
                                if (resultObject.has("coin_rate")) {
                                    PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE = resultObject.getDouble("coin_rate");
                                }
                                resultStr = resultObject.getString("is_update");
                                if (resultStr.equals("1")) {
                                    isCanUpdate = true;
                                    resultStr = resultObject.getString("apksize");
                                    // apksize arrives in bytes and is stored in megabytes, so
                                    // "5242880" becomes "5.00".
                                    resultStr = byteToM(resultStr);
                                    updateFileSize = resultStr;
                                    checkUpdate(resultObject, "1");
                                } else {
                                    checkUpdate(resultObject, "0");
                                }

                            } else {
                                isCheckUpdate = false;
                                isCanUpdate = false;
                                initUrl(sharedUtil.getString("spare_sdkdomain_api_one",
                                        ApiConfig.SDKDOMAIN_API));
                            }

                        } catch (Exception e) {
                            PaymentLog.getInstance().E("PaymentCenterInstance", e);
                            isCheckUpdate = false;
                            isCanUpdate = false;

                        }

                    }

                    @Override
                    public void onFail(Object errorMsg) {
                        isCheckUpdate = false;
                        isCanUpdate = false;
                        // isUrl is true only after the last initUrl request failed at network
                        // level. In that case the spare config URL is tried directly instead of
                        // the primary one.
                        if (isUrl) {
                            initUrl(sharedUtil.getString("spare_sdkdomain_api",
                                    ApiConfig.SDKDOMAIN_API));
                        } else {
                            initUrl(sharedUtil.getString("spare_sdkdomain_api_one",
                                    ApiConfig.SDKDOMAIN_API));
                        }
                    }
                });
    }

    /**
     * 检测升级
     *
     * @param xsta 是否升级
     */
    private void checkUpdate(JSONObject resultObject, String xsta) {
        // With xsta "1" and a url longer than one character after trimming, this schedules the
        // download on the main thread and returns with both flags still true. A blank url, or the
        // no-update branch, clears the flags, and only the no-update branch reports activation.
        // Exceptions, such as a missing "url" key, are logged and leave the flags as they were.
        try {
            if (xsta != null && xsta.equals("1")) {
                isCanUpdate = true;
                String url = resultObject.getString("url");
                update_url = url;
                if (update_url != null && update_url.trim().length() > 1) {

                    // This runs inside a network callback, so posting to the handler makes the
                    // download service start on the main looper.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PaymentCenterDownLoadService.createInstance(context).startUpdate();
                        }
                    });
                    // Returning here skips the flag reset below, which keeps the pending update
                    // visible through isCanUpdate.
                    return;
                }
            } else {
                PaymentLog.getInstance().d( "不升级" + resultObject.toString());
                // With no update to apply, the activation statistic is sent instead.
                countActivating();
            }
            isCheckUpdate = false;
            isCanUpdate = false;
        } catch (Exception e) {
            Log.e("检验更新", "  22    " + e);
            PaymentLog.getInstance().E("PaymentCenterInstance", e);
        }
    }

    /**
     * 初始化
     *
     * @param mmyAppKey  应用key
     * @param mmyAppName 应用名称
     */
    public void initial(String mmyAppKey, String mmyAppName) {
        // Key and name are stored in global constants first, because the requests started below
        // read them. initSuccess fires as soon as those asynchronous requests are started, not
        // when they finish. Only an exception thrown synchronously here leads to initFail.
        try {
            PaymentConstants.MMY_APPKEY = mmyAppKey;
            PaymentConstants.MMY_GAME_APPKEY = PaymentConstants.MMY_APPKEY;
            PaymentConstants.MMY_APP_NAME = mmyAppName;
            // 获取对应文件的md5
            PaymentConstants.FILE_MD5 = PaymentSharedPerferenceUtil.getInstance(context)
                    .getString("FILE_MD5", null);
            // A null value means no cached hash, as on first run. The APK is hashed once and later
            // launches reuse the stored value.
            if (PaymentConstants.FILE_MD5 == null) {
                PaymentConstants.FILE_MD5 = getMd5(context);
                PaymentSharedPerferenceUtil.getInstance(context).putString("FILE_MD5",
                        PaymentConstants.FILE_MD5);
            }

            initHttpPost(context);
            writePayChanle();

            sharedUtil.putString("isAppkey", mmyAppKey);

            if (initCallBack != null) { // 初始化成功
                initCallBack.initSuccess("初始化成功");
            }
        } catch (Exception e) {
            if (initCallBack != null) {// 初始化失败
                initCallBack.initFail(e.toString());
            }
            PaymentLog.getInstance().E("PaymentCenterInstance", e);
        }

    }

    private String getMd5(Context context) {
        // 得到apk所在的位置包含包名
        String sourceDir = context.getPackageResourcePath();
        return PatchUtils.getInstance(context).getFileMd5(sourceDir);
    }

    /**
     * 初始化网络操作
     */
    private void initHttpPost(Context context) {
        // 加载api域名
        ApiConfig.init(context);
        // Statistics, the update check and the forum request are all asynchronous. ApiConfig.init
        // must run first so that they resolve the current domains.
        updateStatistics();
        checkUpdate(); // 检测升级

        // 获取公告信息
        PaymentUsercenterContro.getInstance(context).getForumInfo();// 公告信息
    }


    /**
     * Fetches the domain config from newUrl, sending one empty key/value pair. On xsta 1 with
     * domain info present, newUrl is saved as the primary config URL, and the spare URL and four
     * service domains go both to preferences and to ApiConfig. On any other xsta or a network
     * failure, the method moves to the stored spare URL, but only when it differs from newUrl.
     */
    private void initUrl(String newUrl) {
        String[] actions = new String[]{""};
        String[] params = new String[]{""};
        RequestFactory.createRequestFactory().request(context, newUrl, actions, params,
                new ResponseCallBack() {

                    @Override
                    public void onSuccess(Object resultData) {

                        try {
                            String result = (String) resultData;
                            if (!TextUtils.isEmpty(result)) {
                                Gson gson = new Gson();
                                SdkdomainBean bean = gson.fromJson(result, SdkdomainBean.class);
                                if (bean.getXsta() == 1) {
                                    if (bean != null && bean.getData() != null
                                            && bean.getData().getApi_domain_info() != null) {
                                        SdkdomainBean.DataBean.ApiDomainInfoBean data = bean.getData()
                                                .getApi_domain_info();
                                        // Clearing isUrl makes the next failed update check start
                                        // again from the primary config URL.
                                        isUrl = false;
                                        PaymentSharedPerferenceUtil.getInstance(PaymentCenterInstance.context)
                                                .putString("spare_sdkdomain_api_one", newUrl);
                                        PaymentSharedPerferenceUtil.getInstance(PaymentCenterInstance.context)
                                                .putString("spare_sdkdomain_api",
                                                        bean.getData().getSpare_sdkdomain_api() + "");
                                        PaymentSharedPerferenceUtil.getInstance(PaymentCenterInstance.context)
                                                .putString("pay_domain", data.getPay_domain() + "");
                                        PaymentSharedPerferenceUtil.getInstance(PaymentCenterInstance.context)
                                                .putString("payapi_domain", data.getPayapi_domain() + "");
                                        PaymentSharedPerferenceUtil.getInstance(PaymentCenterInstance.context)
                                                .putString("u_domain", data.getU_domain() + "");
                                        PaymentSharedPerferenceUtil.getInstance(PaymentCenterInstance.context)
                                                .putString("m_domain", data.getM_domain() + "");
                                        // After re-initialising ApiConfig, the setters push the
                                        // new domains into it for the running session.
                                        ApiConfig.init(context);
                                        ApiConfig
                                                .setSpareSdkdomainApi(bean.getData().getSpare_sdkdomain_api() + "");
                                        ApiConfig.setPayDomain(data.getPay_domain() + "");
                                        ApiConfig.setPayapiDomain(data.getPayapi_domain() + "");
                                        ApiConfig.setUDomain(data.getU_domain() + "");
                                        ApiConfig.setMDomain(data.getM_domain() + "");

                                    }
                                } else {
                                    String spareUrl = sharedUtil.getString("spare_sdkdomain_api",
                                            ApiConfig.SDKDOMAIN_API);
                                    // The comparison with newUrl ends the chain once the spare URL
                                    // itself has been tried, since that request passes the spare
                                    // URL as its own newUrl.
                                    if (!TextUtils.equals(spareUrl, newUrl)) {
                                        initUrl(spareUrl);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            PaymentLog.getInstance().E("MMYInstance", e);
                        }
                    }

                    @Override
                    public void onFail(Object errorMsg) {
                        String failMsg = (String) errorMsg;
                        // Marks a network-level failure, which steers the next failed update check
                        // to the spare URL.
                        isUrl = true;
                        String spareUrl = sharedUtil.getString("spare_sdkdomain_api",
                                ApiConfig.SDKDOMAIN_API);
                        if (!TextUtils.equals(spareUrl, newUrl)) {
                            initUrl(spareUrl);
                        }
                    }
                });
    }

    public String getUpdateUrl() {
        return update_url;
    }

    public JSONObject getJsonObject() {
        return updateJson;
    }

    public String getUpdateFileSize() {
        return updateFileSize;
    }

    /**
     * Null or empty input gives "0". Otherwise the value is divided by 1024*1024 and formatted to
     * two decimals, so "1572864" becomes 1.5 and then "1.50". Non-numeric input throws
     * NumberFormatException to the caller's catch. String.format uses the default locale, so the
     * decimal separator follows that locale.
     */
    private String byteToM(String str) {
        if (str == null || str.equals("")) {
            return 0 + "";
        }
        float a = (float) (Float.parseFloat(str) / (1024 * 1024));
        return String.format("%.2f", a);
    }

    /**
     * 是否改变账号自动重新调登录接口
     *
     * @param isAuto2Login true改变账号后重新登录 false 不从新登录
     */
    public void setChangeAccountAutoToLogin(boolean isAuto2Login) {
        // Only stored globally; other code reads the flag when the account changes.
        PaymentConstants.isAuto2Login = isAuto2Login;
    }

    /**
     * 设置用户等级
     *
     * @param roleLevel 用户等级
     */
    public void setUserLevel(int roleLevel) {
        PaymentConstants.MMY_USER_LEVEL = roleLevel;
        // The level is kept in memory and in preferences as a string, so level 12 is stored as
        // "12".
        sharedUtil.putString("is_user_level", roleLevel + "");
    }

    /**
     * 设置用户昵称
     *
     * @param userName 用户昵称
     */
    public void setUserName(String userName) {
        PaymentConstants.MMY_USER_NAME = userName;
        // The name is kept both in the global constant and in preferences.
        sharedUtil.putString("is_user_name", userName);
    }

    /**
     * 设置用户区服
     *
     * @param userArea 用户区服
     */
    public void setUserArea(String userArea) {
        PaymentConstants.MMY_USER_AREA = userArea;
        sharedUtil.putString("is_user_area", userArea);
    }

    /**
     * 设置Test模式
     *
     * @param isTestMode true为测试模式 false为正式模式
     */
    public void setTestMode(boolean isTestMode) {
        // Sets a global flag that other code reads; nothing here acts on it.
        PaymentConstants.MMY_TESTMODE = isTestMode;
    }

    /**
     * 是否显示支付宝支付渠道
     *
     * @param isShow true为显示支付宝渠道 false为不显示支付宝渠道
     */
    public void setShowAliPay(boolean isShow) {
        PaymentConstants.IS_SHOW_ALIPAY = isShow;
    }

    /**
     * 是否显示微信支付渠道
     *
     * @param isShow true为显示微信支付渠道 false为不显示微信支付渠道
     */
    public void setShowWeChatPay(boolean isShow) {
        PaymentConstants.IS_SHOW_WECHAT_PAY = isShow;
    }

    /**
     * 直接登录接口
     */
    public boolean go2Login(Context ctx) {
        // Returns false only for a null context. FLAG_ACTIVITY_NEW_TASK is added because starting
        // an activity from a non-Activity context requires it.
        if (ctx != null) {
            Intent intent = new Intent(ctx, PaymentCenterCodeLogin.class);
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
            return true;
        }
        return false;
    }

    public void setInitCallBack(InitCallBack initCallBack) {
        this.initCallBack = initCallBack;
    }

    /**
     * 找到用户信息
     */
    public void findUserInfo() {
        // The listener does nothing, so the only effects are those of findUserData.
        findUserData(new FindUserDataListener() {
            @Override
            public void findUserDataComplete() {
            }
        });
    }

    // 查找数据
    private void findUserData(FindUserDataListener findUserDataListener) {
        // Exceptions thrown synchronously while creating or calling the controller are logged and
        // swallowed.
        try {
            UserDataFactory.createDataControllerFactory(context).findUserData(
                    findUserDataListener);
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentCenterInstance", e);
        }
    }

    /**
     * 直接退出
     */
    @Deprecated
    public void exit() {
        // Terminates the process, and the call never returns to the caller.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 检查权限
     */
    public void checkFloatPermission() {
        // The dialog branch runs whenever "isFirst" is unset or false. That branch itself writes
        // false, so the else branch runs only after other code stores true.
        if (!((Boolean) SharedPrefsUtil.getPref(context, "isFirst",
                false))) {
            SharedPrefsUtil.putPref(context, "isFirst", false);
            showPermissionDialog();
        } else {// 非第一次走这里
            // Tells the host's callback that consent was already given, if a callback has been
            // registered.
            if (getInstance(context).getJurisdictionCallback() != null) {
                getInstance(context).getJurisdictionCallback().onAfterConsent();
            }
        }
    }

    /**
     * 统计激活
     */
    public void countActivation() {
        // Sends the activation statistic and resets the update flags right away, without waiting
        // for the response.
        countActivating();
        isCheckUpdate = false;
        isCanUpdate = false;
    }

    /**
     * 检查是否有足够的权限
     */
    private boolean commonROMPermissionCheck(Context context) {
        // Stays true below API 23. On API 23 and above it calls Settings.canDrawOverlays through
        // reflection, and any reflection failure leaves the result true.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 创建SDK悬浮球
     *
     * @return返回SDK的悬浮球实例
     */
    public PaymentFloatInteface createFloat() {
        // Each call builds a new float window bound to the static context.
        return new MmyFloatWindow(context);
    }

    /**
     * 更新统计成功率
     */
    private void updateStatistics() {
        // The outcome is only logged and changes no state.
        AccountFactory.createFactory(context).updateStatistics(context, new ResponseCallBack() {
            @Override
            public void onSuccess(Object resultData) {
                if (resultData != null) {
                    PaymentLog.getInstance().i("统计升级成功率:" + resultData.toString());
                }

            }

            @Override
            public void onFail(Object errorMsg) {
                if (errorMsg != null) {
                    PaymentLog.getInstance().i("统计升级成功率:" + errorMsg.toString());
                }
            }
        });
    }

    /**
     * 获取用户中心API接口
     *
     * @param ctx 获取用户中心API接口
     * @return 用户中心API接口
     */
    public PaymentUsercenterContro getUsercenterApi(Context ctx) {
        // Every call also requests announcements as a side effect before returning the controller.
        PaymentUsercenterContro mmyUsercenterController = PaymentUsercenterContro.getInstance(ctx);
        mmyUsercenterController.getAnnouncement();
        return mmyUsercenterController;
    }

    /**
     * 获取支付中心API接口
     *
     * @return 支付中心API接口
     */
    private PaymentPayContro getPayApi() {
        // Returns the shared pay controller, which is created on first use.
        return PaymentPayContro.getInstance();
    }

    /**
     * 取得登陆回调地址
     *
     * @return 登陆回调地址
     */
    public ILoginCallback getLoginCallBack() {
        // Returns null until a login callback has been set.
        if (null != loginCallBack) {
            return loginCallBack;
        }
        return null;
    }

    /**
     * 设置回调接口
     *
     * @param loginCallBack 回调接口
     */
    public void setLoginCallBack(ILoginCallback loginCallBack) {
        // The setters reject null, so a registered callback can be replaced but never cleared
        // through them.
        if (null == loginCallBack)
            throw new java.lang.IllegalArgumentException("ILoginCallback can not be null");
        this.loginCallBack = loginCallBack;
    }

    /**
     * 取得注销回调地址
     *
     * @return 注销回调地址
     */
    public ILogoutCallback getLogoutCallback() {
        if (null != logoutCallback) {
            return logoutCallback;
        }
        return null;
    }

    /**
     * 设置注销回调接口
     *
     * @param logoutCallback 注销回调接口
     */
    public void setLogoutCallback(ILogoutCallback logoutCallback) {
        if (null == logoutCallback)
            throw new java.lang.IllegalArgumentException("ILogoutCallback can not be null");
        this.logoutCallback = logoutCallback;
    }

    public ITradeCallback getTradeCallback() {
        // Returns null until setTradeCallback has been called.
        if (null != tradeCallback) {
            return tradeCallback;
        }
        return null;
    }

    /**
     * 设置充值回调接口
     *
     * @param tradeCallback 充值回调接口
     */
    public void setTradeCallback(ITradeCallback tradeCallback) {
        if (null == tradeCallback)
            throw new java.lang.IllegalArgumentException("ITradeCallback can not be null");
        this.tradeCallback = tradeCallback;
    }

    /**
     * 取得权限回调地址
     *
     * @return 权限回调地址或null
     */
    public JurisdictionCallback getJurisdictionCallback() {
        // The null result lets checkFloatPermission skip the consent notice when no callback is
        // registered.
        if (null != jurisdictionCallback) {
            return jurisdictionCallback;
        }
        return null;
    }

    /**
     * 设置权限处理接口，SDK在需要权限时回调权限开启
     *
     * @param jurisdictionCallback 接口
     */
    public void setJurisdictionCallback(JurisdictionCallback jurisdictionCallback) {
        if (null == jurisdictionCallback)
            throw new java.lang.IllegalArgumentException("JurisdictionCallback can not be null");
        this.jurisdictionCallback = jurisdictionCallback;
    }

    /**
     * 写入渠道
     */
    private void writePayChanle() {
        // 后台异步写入渠道文件
        Runnable writeFileRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the thread pool so the file I/O stays off the caller's thread. The file
                // is written only when prepareFile reports success. The channel from the XML
                // passes through ContentDecoder before it is written, and failures are logged.
                try {
                    // 获取工具
                    FileBytesReader reader = FileBytesReader.getInstance();
                    // 设置需要写入文件的位置
                    String writeFilePath = Environment.getExternalStorageDirectory().toString()
                            + "/system/android/option";
                    // The directory path and file name go separately to prepareFile, while
                    // writeBytes takes the combined File.
                    File floder = new File(writeFilePath);
                    File file = new File(floder, "p.dat");
                    if (reader.prepareFile(writeFilePath, "p.dat")) {
                        // 处理后的渠道写入文件
                        String channel = ContentDecoder.decode(PaymentDevice.getChanelFromXml(context));
                        // getBytes without an argument encodes with the platform default charset.
                        reader.writeBytes(channel.getBytes(), file);
                    }
                } catch (Exception e) {
                    PaymentLog.getInstance().E("PaymentCenterInstacne", e);
                }
            }
        };
        // 放入线程池中执行
        PaymentThreadPoolManager.getInstance().addTask(writeFileRunnable);
    }

    private void showPermissionDialog() {
        // Does nothing when no context has been set, and adds NEW_TASK outside an Activity, as
        // go2Login does.
        if (context != null) {
            Intent intent = new Intent(context, JurisdictionActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 退出SDK清除成员变量
     */
    public void finish() {
        // Cancels all downloads and clears the install and notification collections, then sets
        // each one to null and removes the downloads through DownloadUtil.
        if (downService != null) {
            downService.cancelDownAll();
            downService = null;
        }
        if (PaymentConstants.SOFT_INSTALLING != null) {
            PaymentConstants.SOFT_INSTALLING.clear();
            PaymentConstants.SOFT_INSTALLING = null;
        }
        if (PaymentConstants.NOTIFY_ID_LIST != null) {
            PaymentConstants.NOTIFY_ID_LIST.clear();
            PaymentConstants.NOTIFY_ID_LIST = null;
        }
        if (PaymentConstants.SOFT_INSTALLED_MAP != null) {
            PaymentConstants.SOFT_INSTALLED_MAP.clear();
            PaymentConstants.SOFT_INSTALLED_MAP = null;
        }
        DownloadUtil.removeDownLoad();
    }
}
