/*
 * Runs a phone-number-plus-SMS-code login screen and reports the outcome to the login callback
 * held by PaymentCenterInstance. onCreate sets up the static handler and the account store, binds
 * the views, uploads device info and fetches the agreement and privacy links. Tapping send-code
 * starts a countdown driven by delayed handler messages and requests a code. Tapping login sends
 * the request; parseLoginResult turns the reply into a small report and saves the user to prefs,
 * the account database and static lists. Network callbacks never touch views directly: they post
 * Message codes to the handler, which dismisses the loading dialog, shows toasts, calls the
 * callback and decides whether to finish, check for a forced update or open VerificationActivity.
 */
package com.pelvodex.paymentuserinfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.ApiConfig;
import com.pelvodex.CaptchaDialog;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.LoadingDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.SharedPrefsUtil;
import com.pelvodex.UserDatabaseManager;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.TimeUtil;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.ContentDecoder;
import com.pelvodex.LocalUserStore;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.business.UserDataFactory;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录页
 */
public class PaymentCenterCodeLogin extends ZeusBaseActivity {
    /**
     * Static and replaced in every onCreate, so posts from any instance go to the most recently
     * created screen. sendToast, sendMessageDialog and both request callbacks deliver UI work
     * through it.
     */
    public static PaymentCenterCodeLoginHandler handler;
    public TextView xieyiView;
    public TextView privacyView;
    /**
     * Both links stay null until fetchPrivacyUrls gets a reply whose xsta is "1".
     */
    public String xieyiUrl;
    public String privacyUrl;

    public TextView loginTypeView;
    public EditText phoneEdit;
    public EditText codeEdit;
    public TextView sendCodeView;
    /**
     * Set by the first doLogin and cleared only when a captcha passes. Every login attempt after
     * the first, including a retry after a failure, therefore goes through the captcha dialog
     * first.
     */
    public boolean loginInProgress;
    /**
     * Captcha dialog from showVerifyDialog. Dismissed and nulled by dismissPendingDialog, which
     * also runs in onDestroy.
     */
    public CaptchaDialog pendingDialog;
    /**
     * Blocking dialog built by showBadDialogView; its button dismisses it and sets the field back
     * to null.
     */
    public Dialog dialog;
    public Button loginBtn = null; // 登录按钮
    public Button baddialogbtn = null;
    public TextView baddialogtitle = null;
    public TextView baddialogcontent = null;

    public RelativeLayout titleLayout = null;

    public TextView userPassView = null; // 直接登录按钮
    public TextView titleView = null; // 登录标题
    public TextView questionsView = null; // 常见问题按钮
    public TextView gameCenterView = null; // 游戏中心按钮
    public Context context;
    /**
     * Despite the name, the login failure paths overwrite this with error text: the onFail message
     * or an exception string. The title long-press shows that text.
     */
    public String uid = null;
    /**
     * Loading dialog created in doLogin. Every result branch of the handler dismisses it and sets
     * it to null, so no stale dialog is dismissed twice.
     */
    public LoadingDialog ld = null;
    /**
     * Taken from the "isFloatLogin" intent extra. When true, every login outcome also sets
     * PaymentConstants.MMY_IS_FLOAT_OPREATE.
     */
    public boolean isFloatLogin = false;
    /**
     * Static reference to the last created instance, set in onCreate.
     */
    public static Activity currentActivity = null;
    /**
     * Account database access, created once per instance in initHandlerAndAccountStore.
     * parseLoginResult uses it to find and update the stored user.
     */
    public LocalUserStore accountBiz = null;
    /**
     * The password from the reply is kept only when this equals 2. Otherwise the saved user gets
     * an empty password.
     */
    public int loginMode = 0;

    /**
     * Seconds left on the send-code countdown. The 1907 handler branch decrements it and resets it
     * to 60 once it reaches 0.
     */
    public int count = 60;
    /**
     * Static, so a true value survives into later instances. Once set, any instance's onDestroy
     * ends the whole process.
     */
    public static Boolean exitOnDestroy = false;


    /**
     * Must run before any request is sent: every callback posts to handler, and parseLoginResult
     * reads accountBiz. The account store is created only if none exists yet.
     */
    public final void initHandlerAndAccountStore() {
        handler = new PaymentCenterCodeLoginHandler();
        if (accountBiz == null) {
            accountBiz = new UserDatabaseManager(this);
        }
    }

    /**
     * Looks up every view by resource name through ResourceUtil and attaches one click listener
     * class, which tells the views apart by identity. Any exception, such as a missing view id, is
     * logged and stops the binding of the views after it.
     */
    public final void bindViews() {
        try {
            userPassView = (TextView) findViewById(ResourceUtil
                    .getViewId("tv_login_user_pass"));
            loginBtn = (Button) findViewById(ResourceUtil
                    .getViewId("btn_login_login")); // 登录按钮

            titleLayout = (RelativeLayout) findViewById(ResourceUtil
                    .getViewId("la_usercenter_title_login")); // 标题返回按钮


            loginTypeView = (TextView) findViewById(ResourceUtil
                    .getViewId("tv_login_type"));

            codeEdit = (EditText) findViewById(ResourceUtil.getViewId("et_code"));
            sendCodeView = (TextView) findViewById(ResourceUtil.getViewId("sendCode"));

            phoneEdit = (EditText) findViewById(ResourceUtil
                    .getViewId("et_login_phone")); // 电话号码输入框
            titleView = (TextView) findViewById(ResourceUtil
                    .getViewId("tv_top_title_login_new")); // 标题
            questionsView = (TextView) findViewById(ResourceUtil
                    .getViewId("tv_questions")); // 常见问题按钮
            xieyiView = (TextView) findViewById(ResourceUtil.getViewId("xieyiIv"));
            xieyiView.setOnClickListener(new PaymentCenterCodeLoginClickListener());
            privacyView = (TextView) findViewById(ResourceUtil.getViewId("privacyIv"));
            privacyView.setOnClickListener(new PaymentCenterCodeLoginClickListener());
            questionsView.setOnClickListener(new PaymentCenterCodeLoginClickListener());
            gameCenterView = (TextView) findViewById(ResourceUtil
                    .getViewId("tv_gamecenter")); // 游戏中心按钮
            loginBtn.setOnClickListener(new PaymentCenterCodeLoginClickListener()); // 登录按钮

            // 标题栏随便到哪里点一下就可以返回
            titleLayout
                    .setOnClickListener(new PaymentCenterCodeLoginClickListener());
            userPassView.setOnClickListener(new PaymentCenterCodeLoginClickListener());

            sendCodeView.setOnClickListener(new PaymentCenterCodeLoginClickListener());
            // 长按标题可以看到最近一次登录失败的信息
            titleView.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning false leaves the event unconsumed.
                public boolean onLongClick(View v) {
                    if (uid != null) {
                        PaymentToast.ToastShort(PaymentCenterCodeLogin.this, uid);

                    }

                    return false;
                }
            });
            // 显示版本号的方法,长按游戏中心可以看到版本号
            gameCenterView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    // The version text is assembled on a pool thread. Each channel part is
                    // appended only when its string is neither null nor empty; for example, with
                    // only an ad channel set, the result is "版本:<name>-<code>,ad:<value>".
                    Runnable continuItem = new Runnable() {
                        @Override
                        public void run() {
                            String mmychanel = PaymentDevice
                                    .getChanelFromXml(context);
                            String adchanel = PaymentDevice.getAdChannel(context);
                            String mychanel = PaymentDevice
                                    .getMarketChannel(context);
                            String showTow = "版本:"
                                    + PaymentConstants.SDK_VERSIONNAME + "-"
                                    + PaymentConstants.SDK_VERSIONCODE;
                            if (mmychanel != null && !mmychanel.equals("")) {
                                showTow += ",channel:" + mmychanel;
                            }
                            if (mychanel != null && !mychanel.equals("")) {
                                showTow += ",my:" + mychanel;
                            }
                            if (adchanel != null && !adchanel.equals("")) {
                                showTow += ",ad:" + adchanel;
                            }
                            PaymentToast.ToastShort(PaymentCenterCodeLogin.this, showTow);
                        }

                    };
                    PaymentThreadPoolManager.getInstance().addTask(continuItem);
                    return false;
                }
            });

        } catch (Exception ex) {
            PaymentLog.getInstance().E("PaymentCenterLogin", ex);
        }
    }

    // 刷新界面
    public final void refreshLoginView() {
        try {
            if (!TextUtils.isEmpty(PaymentConstants.MMY_APP_NAME)) {
                titleView.setText("登录" + "  " + PaymentConstants.MMY_APP_NAME);
            }
            // The default of "" leaves the field empty on first use, before parseLoginResult has
            // stored a number under "login_phone".
            String phone = (String) SharedPrefsUtil.getPref(this, "login_phone", "");

            phoneEdit.setText(phone + "");

        } catch (Exception ex) {
            // 错误日志
            PaymentLog.getInstance().E("PaymentCenterLogin", ex);
        }
    }

    /**
     * 界面按钮点击事件
     */
    public class PaymentCenterCodeLoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == loginBtn) { // 点击登录按钮

                try {
                    // isInputValid shows its own toast when it fails. Any exception during
                    // validation or login start is shown as the generic code-3 toast.
                    if (isInputValid()) {
                        doLogin();
                    }

                } catch (Exception e) {
                    sendToast(3, "帐号或密码不合法，请重新输入");

                }

            } else if (v == userPassView) {  //点击直接登录按钮
                // Opens PaymentCenterLogin without finishing this screen, so Back returns here.
                Intent intent = new Intent(PaymentCenterCodeLogin.this,
                        PaymentCenterLogin.class);
                if (!(PaymentCenterCodeLogin.this instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                startActivity(intent);

            } else if (v == titleLayout) { //标题返回按钮


                // Goes through this class's onBackPressed, so the login callback gets onLoginFail
                // before the screen finishes.
                PaymentCenterCodeLogin.this.onBackPressed();

            } else if (v == questionsView) {  //常见问题按钮
                Intent intent = new Intent(PaymentCenterCodeLogin.this,
                        PaymentCenterQuestion.class);
                startActivity(intent);
            } else if (v == sendCodeView) {
                // Only the length is checked. Exactly 11 characters pass, including characters
                // that are not digits.
                if (phoneEdit.getText().toString().length() == 0 || phoneEdit.getText().toString().length() != 11) {
                    sendToast(1908, "请输入正确手机号");
                    return;
                }
                // The button stays disabled until the countdown reaches zero in the 1907 branch.
                // This holds whether the code request succeeds or fails.
                sendCodeView.setClickable(false);
                // The first tick runs at once and counts down from 60 to 59. Each later tick is
                // posted one second apart by the handler.
                handler.sendEmptyMessage(1907);
                sendVerifyCodeRequest();
            } else if (v == xieyiView) {
                openRechargeCenter(xieyiUrl);
            } else if (v == privacyView) {
                openRechargeCenter(privacyUrl);
            }
        }
    }

    /**
     * Sends the phone field's text as the "phone" parameter. Success shows the server's "message"
     * field as a toast, and failure or an unparsable reply shows a network toast. Both use code
     * 1908, which also dismisses any loading dialog.
     */
    public final void sendVerifyCodeRequest() {
        String[] paramName = {"phone"};
        String[] paramValue = {phoneEdit.getText().toString()};
        RequestFactory.createRequestFactory().request(this, ApiConfig.SEND_CODE, paramName, paramValue, new ResponseCallBack() {
            @Override
            public void onFail(Object message) {
                sendToast(1908, "请检查网络稍后重试~");
            }

            @Override
            public void onSuccess(Object response) {
                try {
                    String userinfo = response.toString();
                    // An empty reply shows nothing, and the countdown carries on regardless.
                    if (userinfo != null && !TextUtils.isEmpty(userinfo)) {
                        JSONObject jsonObject = new JSONObject(userinfo);
                        String des = jsonObject.optString("message");
                        sendToast(1908, des);
                    }
                } catch (Exception ex) {
                    PaymentLog.getInstance().E("PaymentCenterLogin", ex);
                    sendToast(1908, "请检查网络稍后重试~");
                }
            }
        });
    }

    public final void checkChannelId() {
        // 读取渠道号并比较，结果不影响后续流程
        String chanId = PaymentDevice.getChanelFromXml(context);
        if (chanId.equals("101359")) {

        } else if (chanId.equals("101493")) {

        }
    }

    /**
     * 解析返回的登录信息
     *
     * @param response 服务器返回的结果
     * @return 解析结果
     */

    public final Object parseLoginResult(Object response) {
        JSONObject object = null;
        if (response != null) {

            try {
                Log.d("login()", "resovleResult: 1");
                String serverJson = response.toString();
                JSONObject jsonObjectServer = new JSONObject(serverJson);
                // getString throws when xsta is missing, which sends control to the catch and a
                // null result.
                String loginStatus = jsonObjectServer.getString("xsta");
                JSONObject jsonObjectReport = new JSONObject();
                Log.d("login()", "resovleResult: 2" + loginStatus);
                if (loginStatus.equals("0")) {
                    Log.d("login()", "resovleResult: 3");
                    String message = jsonObjectServer.getString("message");
                    jsonObjectReport.put("loginCode", "failed");
                    jsonObjectReport.put("message", message);
                } else if (loginStatus.equals("2")) {
                    jsonObjectReport.put("loginCode", "2");
                } else if (loginStatus.equals("1")) {
                    Log.d("login()", "resovleResult: 4");
                    int voucherBalance;
                    JSONObject mjsonObjectInfo = new JSONObject(
                            jsonObjectServer.optString("xinfo"));
                    String uid = mjsonObjectInfo.optString("xuid");
                    String uname = mjsonObjectInfo.optString("xname");
                    String session = mjsonObjectInfo.optString("xsession");
                    String avator = mjsonObjectInfo.optString("xavatar");
                    String token = mjsonObjectInfo.optString("xtoken");
                    String phone = mjsonObjectInfo.optString("xphone");
                    boolean isAuthenticated = mjsonObjectInfo.optBoolean("isAuthenticated");
                    String birthday = mjsonObjectInfo.optString("birthday");
                    String real_name = mjsonObjectInfo.optString("real_name");
                    String id_card = mjsonObjectInfo.optString("id_card");
                    boolean is_tourist = mjsonObjectInfo.optBoolean("is_tourist");
                    String pi = mjsonObjectInfo.optString("pi");
                    String auth_state = mjsonObjectInfo.optString("auth_state");

                    String userType = "";

                    // The user type is null when the key is absent and a string otherwise. This
                    // keeps "not sent" apart from an empty value.
                    if (mjsonObjectInfo.has("xuser_type")) {
                        userType = mjsonObjectInfo.optString("xuser_type");
                    } else {
                        userType = null;
                    }

                    double coin = 0;
                    if (mjsonObjectInfo.has("coin")) {
                        // optDouble gives NaN for a value that isn't a number. NaN fails the coin
                        // >= 0 check below, so the coin is then left unset on the bean.
                        coin = mjsonObjectInfo.optDouble("coin");

                    }


                    boolean modify_password = false;
                    if (mjsonObjectInfo.has("xmodify_pass")) {
                        // Only the exact string "1" enables the modify-password flag; for example,
                        // "true" or "0" leaves it false.
                        if (mjsonObjectInfo.optString("xmodify_pass").equals("1")) {
                            modify_password = true;
                        } else {
                            modify_password = false;
                        }


                    } else {
                        modify_password = false;
                    }

                    voucherBalance = mjsonObjectInfo.optInt("voucher_balance");
                    // The phone comes from the input field, not the reply. It is what
                    // refreshLoginView prefills next time.
                    SharedPrefsUtil.putPref(this, "login_phone", phoneEdit.getText().toString().trim() + "");
                    UserBean userBean = new UserBean();
                    userBean.setUid(uid);
                    userBean.setPhone(phoneEdit.getText().toString().trim());
                    userBean.setAvator(avator);
                    userBean.setName(uname);
                    userBean.setVoucherBalance(voucherBalance + "");
                    if (mjsonObjectInfo.has("xpass") && loginMode == 2) {
                        userBean.setPass(mjsonObjectInfo.getString("xpass"));
                        // Records "2" under the user name in the payment prefs whenever a password
                        // is kept.
                        PaymentSharedPerferenceUtil.getInstance(context).putString(uname, "2");
                    } else {
                        userBean.setPass("");
                    }

                    userBean.setLoginType("loginin");
                    userBean.setSession(session);
                    userBean.setToken(token);
                    userBean.setUserType(userType);
                    userBean.setModify_password(modify_password);
                    userBean.setLoginTime(TimeUtil.getCurrentTime());// 更新登录时间
                    if (coin >= 0) {
                        userBean.setMaYiCoin(String.valueOf(coin));
                    }
                    PaymentLog.getInstance().d("登录之后的uid:" + uid);
                    // Published as the current user before the database work, so
                    // fetchUserCenterUrl and other readers see it even if a later step throws.
                    PaymentConstants.NOW_LOGIN_USER = userBean;
                    // Rows are looked up by the encoded uid, so the lookup key must be encoded the
                    // same way the stored rows were.
                    String encodedUid = ContentDecoder.encode(userBean.getUid());
                    UserBean dbBean = accountBiz.findUser(
                            "uid=?",
                            new String[]{encodedUid});

                    // A missing row, or a row whose name is blank, counts as new and is inserted
                    // through the data controller with type 6. Otherwise the existing row is
                    // updated in place.
                    if (dbBean == null
                            || dbBean.getName() == null
                            || dbBean.getName().trim().length() <= 0) {
                        List<UserBean> userBeanList = new ArrayList<UserBean>();
                        userBeanList.add(userBean);
                        UserDataFactory.createDataControllerFactory(
                                context).insertUser(userBeanList, 6);
                    } else {
                        accountBiz.updateUser(userBean);
                    }
                    // Accounts are matched by name, not uid. A new name goes to the front of the
                    // list, and a known name leaves the list unchanged, so no duplicate entry is
                    // added.
                    if (PaymentConstants.ALL_LOGIN_ACCOUNT != null
                            && PaymentConstants.ALL_LOGIN_ACCOUNT.size() > 0) {
                        boolean isExist = false;
                        for (int i = 0; i < PaymentConstants.ALL_LOGIN_ACCOUNT
                                .size(); i++) {
                            if (PaymentConstants.ALL_LOGIN_ACCOUNT.get(i)
                                    .getName().equals(userBean.getName())) {
                                isExist = true;
                            }
                        }
                        if (isExist == false) {
                            PaymentConstants.ALL_LOGIN_ACCOUNT.add(0, userBean);
                        }

                    } else {
                        PaymentConstants.ALL_LOGIN_ACCOUNT = new ArrayList<UserBean>();
                        PaymentConstants.ALL_LOGIN_ACCOUNT.add(userBean);
                    }
                    // Only these keys reach submitLogin. No "gid" is ever written into this
                    // report.
                    jsonObjectReport.put("loginCode", "success");
                    jsonObjectReport.put("uname", uname);
                    jsonObjectReport.put("uid", uid);
                    jsonObjectReport.put("token", token);
                    jsonObjectReport.put("session", session);
                    jsonObjectReport.put("birthday", birthday);
                    jsonObjectReport.put("isAuthenticated", isAuthenticated);
                    jsonObjectReport.put("real_name", real_name);
                    jsonObjectReport.put("id_card", id_card);
                    jsonObjectReport.put("is_tourist", is_tourist);
                    jsonObjectReport.put("pi", pi);
                    jsonObjectReport.put("auth_state", auth_state);
                }

                object = jsonObjectReport;
            } catch (Exception e) {
                PaymentLog.getInstance().E("AccountBiz", e);
                sendToast(5, "登录失败：请检查网络稍后重试~");
            }
        } else {
            sendToast(5, "登录失败：请检查网络稍后重试~");
        }
        return object;
    }


    /**
     * 执行登录操作，调用服务器接口，得到结果后解析并生成数据，转给界面更新方法
     */
    public final void doLogin() {
        if (!loginInProgress) {
            loginInProgress = true;
            ld = new LoadingDialog(this);
            ld.setMessage("正在登录..");
            ld.show();
            submitLogin();
        } else {
            showVerifyDialog(new CaptchaDialog.CaptchaListener() {
                @Override
                public void onCaptchaPassed() {
                    loginInProgress = false;
                    doLogin();
                }
            });
        }
    }

    /**
     * Posts the phone, the entered code, the app key, the channel, the IMEI, the Wi-Fi MAC and the
     * SDK version code under the "login" action. The reply is handled on the callback thread and
     * passed to the handler as messages 4 or 23, or as a code-5 toast.
     */
    public final void submitLogin() {
        String imei = PaymentDevice.getImei(context);
        String mac = PaymentDevice.getWlanMacAddress(context);
        String sdkVersion = PaymentDevice.getVersionCode(context);
        String[] paramName = {"a", "xphone", "xcode", "xappkey",
                "channelId", "ximei", "xwifimac", "sdk"};
        String[] paramValue = {"login", phoneEdit.getText().toString(), codeEdit.getText().toString(),
                PaymentConstants.MMY_APPKEY,
                PaymentDevice.getChanelFromXml(context), imei, mac, sdkVersion};
        RequestFactory.createRequestFactory().request(this,
                ApiConfig.LOGIN, paramName, paramValue,
                new ResponseCallBack() {
                    @Override
                    public void onFail(Object message) {
                        if (isFloatLogin) {
                            PaymentConstants.MMY_IS_FLOAT_OPREATE = true;

                        }
                        if (message != null) {
                            // The failure text is kept in the uid field for the title long-press.
                            uid = message.toString();
                        }
                        try {
                            JSONObject dataJson = new JSONObject();
                            dataJson.put("login_state", "failed");
                            Message ms = new Message();
                            // Code 23 carries "loginError" and "arg0" but no toast text. The
                            // handler calls onLoginFail with them, then falls through and
                            // dismisses the loading dialog; the separate code-5 toast below shows
                            // the message.
                            ms.what = 23;
                            Bundle b = new Bundle();
                            b.putString("loginError", dataJson.toString());
                            b.putString("arg0", message.toString());
                            ms.setData(b);
                            handler.sendMessage(ms);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendToast(5, "登录失败：请检查网络稍后重试~");
                    }

                    @Override
                    public void onSuccess(Object response) {
                        try {
                            // parseLoginResult already posts its own toast before returning null,
                            // so a null result needs no further handling here.
                            Object object = parseLoginResult(response);


                            if (object != null) {
                                JSONObject jOb = (JSONObject) object;
                                String loginState = jOb.optString("loginCode");
                                if (loginState.trim().equals("success")) { // 登录成功
                                    if (isFloatLogin) {
                                        PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
                                    }
                                    String uname = jOb.optString("uname");
                                    try {

                                        String uid = jOb.optString("uid");
                                        String token = jOb.optString("token");
                                        String session = jOb.optString("session");
                                        String gid = null;
                                        boolean isAuthenticated = jOb.optBoolean("isAuthenticated");
                                        String birthday = jOb.optString("birthday");
                                        String real_name = jOb.optString("real_name");
                                        String id_card = jOb.optString("id_card");
                                        boolean is_tourist = jOb.optBoolean("is_tourist");
                                        String pi = jOb.optString("pi");
                                        String auth_state = jOb.optString("auth_state");
                                        // isNull is true both for a missing key and for JSON null.
                                        // Because the report has no gid entry, the plain uid is
                                        // what gets reported.
                                        if (jOb.isNull("gid")) {
                                            gid = null;
                                        } else {
                                            gid = jOb.getString("gid");
                                        }
                                        JSONObject dataJson = new JSONObject();
                                        dataJson.put("login_state", "success");
                                        dataJson.put("uname", uname);
                                        if (gid != null && !gid.equals("")) {
                                            dataJson.put("uid", gid);
                                        } else {
                                            dataJson.put("uid", uid);
                                        }
                                        dataJson.put("token", token);
                                        dataJson.put("session", session);
                                        dataJson.put("isAuthenticated", isAuthenticated);
                                        dataJson.put("birthday", birthday);
                                        dataJson.put("real_name", real_name);
                                        dataJson.put("id_card", id_card);
                                        dataJson.put("is_tourist", is_tourist);
                                        dataJson.put("pi", pi);
                                        dataJson.put("auth_state", auth_state);
                                        // Code 4 makes the handler report success and then finish
                                        // or check for a forced update. The message content is the
                                        // dataJson string built above.
                                        Message ms = Message.obtain();
                                        ms.what = 4;
                                        ms.obj = dataJson.toString();

                                        handler.sendMessage(ms);
                                    } catch (Exception ex) {
                                        uid = ex.toString();
                                        PaymentLog.getInstance().E("PaymentCenterLogin", ex);
                                        sendToast(5, "登录失败,请检查网络稍后再试~");
                                        return;
                                    }

                                    // Runs after posting message 4, so it overlaps with the
                                    // handler's success handling. It only fills the static
                                    // charge-center and user-center URLs.
                                    fetchUserCenterUrl();
                                } else {
                                    // Status "2" hands the number over to
                                    // PaymentCenterAccountNumberLogin and closes this screen.
                                    if (loginState.equals("2")) {
                                        Intent intent = new Intent();
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setClass(context, PaymentCenterAccountNumberLogin.class);
                                        intent.putExtra("phone", phoneEdit.getText().toString().trim() + "");
                                        context.startActivity(intent);
                                        PaymentCenterCodeLogin.this.finish();
                                        return;
                                    }
                                    if (isFloatLogin) {
                                        PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
                                    }
                                    // Failed status: the report holds the server message, which is
                                    // shown as the toast. The raw response goes in "arg0" for
                                    // onLoginFail.
                                    String message = jOb.getString("message");
                                    JSONObject dataJson = new JSONObject();
                                    dataJson.put("login_state", "failed");
                                    Message ms = new Message();
                                    ms.what = 23;
                                    Bundle b = new Bundle();
                                    b.putString("loginError", dataJson.toString());
                                    b.putString("arg0", response.toString());
                                    ms.setData(b);
                                    handler.sendMessage(ms);
                                    sendToast(5, message);

                                }
                            }
                        } catch (Exception ex) {
                            uid = ex.toString();
                            PaymentLog.getInstance().E("PaymentCenterLogin", ex);
                            sendToast(5, "登录失败,请检查网络稍后再试~");
                        }
                    }
                });
    }

    /**
     * Sends device identifiers with the "stopGame" action when the screen is created. A reply
     * whose xsta is "33" opens the blocking dialog through message 33. Any other reply is ignored,
     * and parse errors are silently dropped.
     */
    public final void uploadDeviceInfo() {
        String ximei = PaymentDevice.getImei(context);
        String xwifimac = PaymentDevice.getWlanMacAddress(context);
        String xversioncode = PaymentDevice.getVersionCode(context);

        String[] keys = {"a", "ximei", "xpn", "xwifimac", "xversioncode",
                "token", "xequipment", "xappkey", "channelId", "cooperation",
                "xucenter"};
        String[] values = {"stopGame", ximei, PaymentConstants.USER_TYPE, xwifimac,
                xversioncode, "", "", PaymentConstants.MMY_APPKEY,
                PaymentDevice.getChanelFromXml(context), "0", "1.5.2"};
        RequestFactory.createRequestFactory().request(this,
                ApiConfig.UPLOAD_DEVICE_INFO, keys, values,
                new ResponseCallBack() {
                    @Override
                    public void onFail(Object message) {
                        sendToast(5, "请检查网络稍后重试~");
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (response != null) {
                            try {
                                String uploadinfo = response.toString();
                                JSONObject jsonObject = new JSONObject(uploadinfo);
                                String code = jsonObject.getString("xsta");
                                if (code.equals("33")) {
                                    sendMessageDialog(33, jsonObject.getString("message"),
                                            jsonObject.getString("title"));
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                });
    }

    /**
     * Returns its argument so a caller can use it inline. The static value is read in onDestroy.
     */
    public static Boolean setExitOnDestroy(Boolean isExit) {
        exitOnDestroy = isExit;
        return isExit;
    }

    /**
     * Runs on the looper of the thread that created it. That is the main thread, since
     * initHandlerAndAccountStore is called from onCreate, so every view and toast call below runs
     * there even when the post came from a network callback.
     */
    public class PaymentCenterCodeLoginHandler extends Handler {

        public PaymentCenterCodeLoginHandler() {
            getMainLooper();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // The msg.what value picks the branch. Unknown codes do nothing, and any exception
                // in a branch is logged without crashing.
                switch (msg.what) {
                    // 登录失败回调，之后按错误信息提示
                    case 2:
                    case 3:
                    case 5:
                    case 23:
                        Bundle b4 = msg.getData();
                        if (b4 != null) {
                            String loginError = b4.getString("loginError");
                            String loginInfo = b4.getString("arg0");
                            // The callback gets only posts that carry both bundle keys, which code
                            // 23 from submitLogin provides. A plain sendToast with code 3 or 5
                            // skips this block and falls through to show its toast.
                            if (!TextUtils.isEmpty(loginError) && !TextUtils.isEmpty(loginInfo)) {
                                if (PaymentCenterInstance.getInstance(PaymentCenterCodeLogin.this).getLoginCallBack() != null) {
                                    PaymentCenterInstance.getInstance(PaymentCenterCodeLogin.this).getLoginCallBack().onLoginFail(loginError, loginInfo);
                                }
                            }

                        }
                        // fall through
                    // 错误信息
                    case 8:
                        // Shared by codes 2, 3, 5, 8 and 23. It dismisses the loading dialog, then
                        // shows the "toast" text if one was sent. For example, code 23 has no
                        // toast text, so it shows nothing here.
                        Bundle b = msg.getData();
                        String message = b.getString("toast");
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                            ld = null;
                        }
                        if (message != null) {
                            Toast.makeText(PaymentCenterCodeLogin.this, message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;

                    case 7:
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                            ld = null;
                        }
                        // Reports the raw success string to the callback. It then checks for a
                        // forced update with the reply's uid, which later opens
                        // VerificationActivity and finishes.
                        String loginSccessResult = msg.obj.toString();
                        JSONObject jOb = new JSONObject(loginSccessResult);
                        if (PaymentCenterInstance.getInstance(PaymentCenterCodeLogin.this).getLoginCallBack() != null) {

                            PaymentCenterInstance.getInstance(PaymentCenterCodeLogin.this).getLoginCallBack().onLoginSuccess(loginSccessResult);
                        }
                        Toast.makeText(PaymentCenterCodeLogin.this, "一键注册成功!", Toast.LENGTH_SHORT).show();
                        final String uid = jOb.getString("uid");
                        fetchForceUpdate(uid);
                        break;
                    case 4:
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                            ld = null;
                        }
                        // A bad JSON string leaves jOb null, and the screen then simply finishes.
                        // The callback is not told in that case.
                        String loginresult = msg.obj.toString();
                        jOb = null;
                        try {
                            jOb = new JSONObject(loginresult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The force-update flag is cleared on every successful login. Only
                        // fetchForceUpdate can set it again.
                        PaymentSharedPerferenceUtil.getInstance(getApplicationContext()).putBoolean("force_update", false);
                        if (jOb != null) {

                            if (PaymentCenterInstance.getInstance(PaymentCenterCodeLogin.this).getLoginCallBack() != null) {
                                PaymentCenterInstance.getInstance(PaymentCenterCodeLogin.this).getLoginCallBack().onLoginSuccess(loginresult);
                            }
                            boolean is_authentication = jOb.optBoolean("isAuthenticated");
                            // Users who are not yet authenticated go through fetchForceUpdate,
                            // which then starts verification. Authenticated users finish straight
                            // away.
                            if (!is_authentication) {
                                String uid1 = jOb.optString("uid");
                                fetchForceUpdate(uid1);
                            } else {
                                PaymentCenterCodeLogin.this.finish();
                            }
                        } else {
                            PaymentCenterCodeLogin.this.finish();
                        }
                        Toast.makeText(PaymentCenterCodeLogin.this, "登录成功!", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 1:
                        Bundle b1 = msg.getData();
                        String message1 = b1.getString("toast");
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                            ld = null;
                        }
                        if (message1 != null) {
                            Toast.makeText(PaymentCenterCodeLogin.this, message1, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    case 33:
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                            ld = null;
                        }
                        String msgString = msg.getData().getString("message");
                        String mMessage = msg.getData().getString("title");
                        showBadDialogView(msgString, mMessage);
                        break;
                    // Countdown tick. Values below 10 get a leading zero, for example "09".
                    case 1907:
                        sendCodeView.setTextColor(Color.parseColor("#7f888f"));
                        count--;
                        if (count < 10) {
                            sendCodeView.setText("0" + count + "");
                        } else {
                            sendCodeView.setText(count + "");
                        }
                        // At zero the button is enabled again and labelled for resend, and count
                        // goes back to 60 for the next tap. Otherwise another tick is posted one
                        // second later.
                        if (count <= 0) {
                            sendCodeView.setClickable(true);
                            sendCodeView.setText("重新发送");
                            count = 60;
                            sendCodeView.setTextColor(Color.parseColor("#90C628"));

                        } else {
                            // 在延迟一秒
                            sendEmptyMessageDelayed(1907, 1000L);
                        }
                        break;
                    case 1908:
                        Bundle b3 = msg.getData();
                        String message3 = b3.getString("toast");
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                            ld = null;
                        }
                        if (message3 != null) {
                            Toast.makeText(PaymentCenterCodeLogin.this, message3, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                PaymentLog.getInstance().E("PaymentCenterLogin", e);
            }
        }
    }

    /**
     * Posts the code with "message" and "title" in the bundle, the keys the 33 branch reads.
     */
    public final void sendMessageDialog(int message_type, String message, String title) {
        Message msg = Message.obtain();
        msg.what = message_type;
        Bundle b = new Bundle();
        b.putString("message", message);
        b.putString("title", title);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Posts the code with the text under "toast". The code decides which handler branch shows it,
     * and every toast branch also dismisses the loading dialog.
     */
    public final void sendToast(int message_type, String message) {
        Message msg = Message.obtain();
        msg.what = message_type;
        Bundle b = new Bundle();
        b.putString("toast", message);
        msg.setData(b);
        handler.sendMessage(msg);

    }

    @Override
    public void onResume() {
        refreshLoginView(); // 更新界面
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (PaymentCenterInstance.getInstance(this).getLoginCallBack() != null) {
            PaymentCenterInstance.getInstance(this).getLoginCallBack().onLoginFail("", "");
        }

        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentActivity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        context = this;
        // The permission request is asynchronous, so onCreate carries on without waiting for the
        // user's answer.
        requestStoragePermissions();
        isFloatLogin = (Boolean) getIntent().getBooleanExtra("isFloatLogin", false);
        // Must precede setContentView-dependent binding and the two requests below. Their
        // callbacks post to handler and can arrive at any time after this.
        initHandlerAndAccountStore();
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_message_login_new"));

        checkChannelId();
        bindViews();
        PaymentSharedPerferenceUtil.getInstance(this);
        uploadDeviceInfo();
        fetchPrivacyUrls();
    }


    /**
     * Sends no parameters. A reply with xsta "1" fills both agreement links from its "data"
     * object. Failures are ignored and leave both links null.
     */
    public final void fetchPrivacyUrls() {
        String[] keys = {};
        String[] values = {};
        RequestFactory.createRequestFactory().request(this, ApiConfig.PRIVACY_URLS, keys, values, new ResponseCallBack() {

            @Override
            public void onSuccess(Object response) {
                try {
                    String serverJsonToken = response.toString();
                    if (serverJsonToken != null) {
                        JSONObject jsonObjectServer = new JSONObject(
                                serverJsonToken);
                        String loginStatus = jsonObjectServer.optString("xsta");
                        if (loginStatus.equals("1")) {
                            JSONObject temp = jsonObjectServer.optJSONObject("data");
                            privacyUrl = temp.optString("privacy_url");
                            xieyiUrl = temp.optString("xieyi_url");
                        }
                    }
                } catch (Exception e) {
                    PaymentLog.getInstance().E("PaymentCenterLogin", e);
                }
            }

            @Override
            public void onFail(Object message) {
            }
        });
    }

    /**
     * Opens PaymentMiniBrowserActivity with the given URL and a fixed title string. The agreement
     * and privacy clicks both use it.
     */
    public final void openRechargeCenter(final String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", "充值中心");

        intent.setClass(context, PaymentMiniBrowserActivity.class);
        startActivity(intent);

    }

    @Override
    public void onDestroy() {
        // Dismissed before super so the captcha window doesn't outlive the activity.
        dismissPendingDialog();
        super.onDestroy();
        // Set only by the bad-dialog button. When it is set, closing this screen ends the whole
        // process.
        if (exitOnDestroy) {
            System.exit(0);
        }
    }

    /**
     * Asks for the three permissions with request code 1, but only on API 23 and above, where
     * runtime permissions exist.
     */
    public final void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE
            };
            requestPermissions(perms, 1);
        }
    }

    /**
     * The reply is expected to be a JSONObject with "pay" and "wapUserCenter". If either is
     * missing, the JSONException is logged and the URLs already set stay as they are.
     */
    public final void fetchUserCenterUrl() {
        UserBean userBean = PaymentConstants.NOW_LOGIN_USER;
        AccountFactory.createFactory(context).getUserCenterUrl(new ResponseCallBack() {

            @Override
            public void onSuccess(Object message) {
                JSONObject jsonObject = (JSONObject) message;
                try {
                    PaymentServerInterface.CHARGE_CENTER_WEB_URL = jsonObject.getString("pay");
                    PaymentServerInterface.USER_CENTER_WEB_URL = jsonObject.getString("wapUserCenter");
                } catch (JSONException e) {
                    PaymentLog.getInstance().E("PaymentCenterLogin", e);
                }

            }

            @Override
            public void onFail(Object message) {
                PaymentLog.getInstance().d(message == null ? "getUcenterUrl response null" : message.toString());

            }
        });
    }

    /**
     * Shows a dialog that can't be dismissed by Back or by touching outside it. Its only button
     * sets exitOnDestroy and finishes, so the process exits in onDestroy.
     */
    public final void showBadDialogView(String msg, String tl) {
        View v = getLayoutInflater().inflate(ResourceUtil.getLayoutId("paycenter_login_baddialog"), null);
        baddialogbtn = (Button) v.findViewById(ResourceUtil.getViewId("btn_paycenter_bad_dialog_button"));
        baddialogcontent = (TextView) v.findViewById(ResourceUtil.getViewId("tv_paycenter_bad_dialog_content"));
        baddialogtitle = (TextView) v.findViewById(ResourceUtil.getViewId("tv_paycenter_bad_dialog_title"));
        baddialogtitle.setText(tl);
        baddialogcontent.setText(msg);
        baddialogbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
                setExitOnDestroy(true);
                PaymentCenterCodeLogin.this.finish();
            }
        });
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        Double Coefficient = 0.6;
        int w = PaymentScreenUtil.getScreenWidth(context);
        int h = PaymentScreenUtil.getScreenHeight(context);
        // Portrait screens use 80% of the width and landscape screens 60%. For example, a
        // 1080×1920 screen gives a dialog 864 px wide.
        if (h > w) {
            Coefficient = 0.8;
        }
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.y = 0;
        lp.width = (int) (w * Coefficient);
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key keeps the dialog from being cancelled, so the user has to
                // press its button.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Called after login for users who are not authenticated. Every outcome ends by starting
     * VerificationActivity and finishing, so the request only decides the stored force_update
     * flag.
     */
    public final void fetchForceUpdate(final String userid) {
        String[] params = new String[]{"uid", "xappkey"};
        String[] values = new String[]{userid, PaymentConstants.MMY_APPKEY};
        RequestFactory.createRequestFactory()
                .request(PaymentCenterCodeLogin.this, ApiConfig.FORCE_UPDATE, params, values, new ResponseCallBack() {

                    @Override
                    public void onSuccess(Object response) {
                        if (!TextUtils.isEmpty(response.toString())) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                String ret = jsonObject.optString("xsta");
                                boolean forceUpdate = false;
                                // The flag is stored only when xsta is "1" and a data object is
                                // present. It is true for a force value of "1" or "true"; for
                                // example, "0" or an absent value stores false.
                                if ("1".equals(ret)) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    if (data != null) {
                                        String force = data.optString("force");
                                        if ("1".equals(force) || "true".equals(force)) {
                                            forceUpdate = true;
                                        }
                                        PaymentSharedPerferenceUtil.getInstance(PaymentCenterCodeLogin.this.getApplicationContext()).putBoolean("force_update", forceUpdate);
                                    }
                                } else {
                                    Toast.makeText(PaymentCenterCodeLogin.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        VerificationActivity.startVerification(PaymentCenterCodeLogin.this);
                        PaymentCenterCodeLogin.this.finish();
                    }

                    @Override
                    public void onFail(Object message) {
                        VerificationActivity.startVerification(PaymentCenterCodeLogin.this);
                        PaymentCenterCodeLogin.this.finish();
                    }
                });
    }

    /**
     * Checks only for empty fields, first the phone and then the code. Each failure shows a code-3
     * toast and returns false.
     */
    public final boolean isInputValid() {
        String message = null;
        if (phoneEdit.getText().toString().length() == 0) {

            message = "请输入手机号";

            sendToast(3, message);
            return false;
        } else if (codeEdit.getText().toString().length() == 0) {
            message = "请输入验证码";
            sendToast(3, message);
            return false;
        }
        return true;
    }

    /**
     * Closes any earlier captcha first, so at most one captcha dialog is open and tracked in
     * pendingDialog.
     */
    public final void showVerifyDialog(CaptchaDialog.CaptchaListener listener) {
        dismissPendingDialog();
        pendingDialog = new CaptchaDialog(this);
        pendingDialog.setCallback(listener);
        pendingDialog.show();

    }

    public final void dismissPendingDialog() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a later call never acts on a stale
        // reference.
        pendingDialog = null;
    }

}
