/*
 * Drives a login screen. It reads a user name and password, checks their length locally, asks for
 * a captcha on repeat attempts, and posts a login request with the password hashed. It then turns
 * the server's JSON into a saved user record and a result JSON for the login callback. The login
 * and one-tap registration callbacks report back by posting Message objects to the static
 * MainHandler, whose switch dismisses the loading dialog, shows toasts, calls the login callback
 * and closes screens. onCreate has to keep its order: handler and user store first, then channel
 * detection and view binding, then the device-info and agreement-URL requests, and last the form
 * pre-fill. State is shared through instance fields that several callbacks read (the typed input,
 * loginMode, captchaRequired) and through static PaymentConstants members (the current user and
 * the remembered-account list).
 */
package com.pelvodex.paymentuserinfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.AccountListAdapter;
import com.pelvodex.ApiConfig;
import com.pelvodex.CaptchaDialog;
import com.pelvodex.LoadingDialog;
import com.pelvodex.PasswordHasher;
import com.pelvodex.ResourceUtil;
import com.pelvodex.UserDatabaseManager;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.ThirdLoginHelper;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.TimeUtil;
import com.pelvodex.ContentDecoder;
import com.pelvodex.LocalUserStore;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.IAccountDao;
import com.pelvodex.paymentmain.business.IRequest;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every field is public and mutable, and the nested listener classes and anonymous
 * callbacks read and write them directly. So these fields carry the screen's state between UI
 * events and network callbacks.
 */
public class PaymentCenterLogin extends ZeusBaseActivity{
    /**
     * Created in initHandlerAndAccountStore on the thread running onCreate, so its messages are
     * handled on that thread's looper. Being static, it is replaced each time a new instance of
     * this screen is created. sendToast, sendMessageDialog and the request callbacks all post
     * through whichever handler is current.
     */
    public static MainHandler mainHandler;
    public Button loginButton = null;//登录按钮
    public Button badDialogButton =null;// 停止维护弹窗的按钮
    public TextView badDialogContent=null;//停止维护弹窗的内容
    public TextView badDialogTitle=null;//停止维护弹窗的title
    public TextView userText;
    public RelativeLayout titleLayout=null;//标题布局
    public TextView registText ;//注册的文本
    public TextView titleText;//标题文本
    public TextView autoRegistText = null;//一键注册按钮
    public TextView findPasswordText = null;//找回密码按钮
    public EditText userNameEdit = null;//用户名输入框
    public EditText passwordEdit = null;//密码输入框
    /**
     * Maintenance dialog built in showBadDialog; its button dismisses it and sets the field back
     * to null.
     */
    public Dialog dialog =null;
    
    public ImageView displayPassIcon = null;
    public ImageView showPopupIcon = null;
    public ImageView loginTypeIcon = null;
    public TextView loginTypeText;
    public Button xksLoginButton;
    public LinearLayout xksLoginLayout;
    public PopupWindow loginTypePopup;
    public TextView questionsText;  // 常见问题和意见反馈
    public TextView privacyText;  // 隐私政策
    public TextView xieyiText;  // 用户协议
    public TextView gameCenterText;//长按显示软件版本号/渠道号.
    public PopupWindow userListPopup = null;
    /**
     * Static, so it outlives a single instance. Only the maintenance dialog button sets it, and
     * onDestroy then ends the process with System.exit(0).
     */
    public static Boolean exitOnDestroy = false;
    /**
     * User name from the last successful one-tap registration.
     */
    public String autoRegistName = null;
    /**
     * False for the first login attempt of an instance. triggerLogin sets it to true whenever it
     * submits, so each later attempt in the same instance must pass the captcha first.
     */
    public boolean captchaRequired;
    public CaptchaDialog captchaDialog;
    /**
     * Snapshot of the form taken on each click or editor action; submitLogin sends these values,
     * not the EditText contents. onActivityResult and refreshLoginView also overwrite them.
     */
    public String userNameInput = "" ;
    public String passwordInput = "";
    /**
     * Text of the most recent failure, either a server response or an exception string. A long
     * press on the title shows it.
     */
    public String lastError = null;
    /**
     * Both URLs are filled asynchronously by fetchPrivacyUrls and stay null until that request
     * succeeds.
     */
    public String privacyUrl;  // 隐私政策Url
    public String xieyiUrl;  // 用户协议Url
    public Context context;
    public AccountListAdapter accountAdapter = null;
    public ListView accountListView = null;
    public LoadingDialog loadingDialog = null;
    /**
     * Toggle flags. Each click on the matching icon flips one, and the new value decides whether
     * to open or close. Code that closes a popup from inside flips its flag back, so the next icon
     * click opens it again.
     */
    public boolean passwordVisible = false;
    public boolean accountListShown = false;
    public boolean loginTypePopupShown = false;
    /**
     * Read from the launching intent's isFloatLogin extra. When set, registration screens receive
     * isFloatRegist, and the success and failure branches of the login and registration callbacks
     * set PaymentConstants.MMY_IS_FLOAT_OPREATE.
     */
    public boolean isFloatLogin = false;
    /**
     * Database-backed user store, created once per instance. parseLoginResult uses it to look up
     * and update saved users.
     */
    public LocalUserStore userDataController = null;

    public boolean isAgriChannel = false; // 是否是农行渠道
    public int loginMode = 0;// 0 普通登录 1 农行 2 第三方授权

    // 解析登录结果
    public final Object parseLoginResult(Object respObj) {
        // Turns a raw login response into a small result JSON. A null input, or any exception,
        // returns null after queueing a network-error toast. xsta "0" gives loginCode failed with
        // the server message. Any other xsta is treated as success: the user is built from xinfo,
        // saved to the database, made the current user and added to the remembered list, and then
        // loginCode success and the profile fields are returned. submitLogin depends on this null
        // / failed / success split.
        Object resultObj = null;
        JSONObject xInfoJson = null;

        try {
            if (respObj != null) {
                Log.d("login()", "resovleResult: 1");
                String resultJsonStr = respObj.toString();
                JSONObject resultJson = new JSONObject(resultJsonStr);
                // getString throws when xsta is missing; that goes to the catch and returns null,
                // not a failed result.
                String xsta = resultJson.getString("xsta");

                resultObj = new JSONObject();
                Log.d("login()", "resovleResult: 2"
                        + xsta);

                if (xsta.equals("0")) {
                    Log.d("login()", "resovleResult: 3");
                    String errorMsg = resultJson.getString("message");
                    ((JSONObject) resultObj).put("loginCode", "failed");
                    ((JSONObject) resultObj).put("message", errorMsg);
                } else {
                	Log.d("login()", "resovleResult: 4");
                    // xinfo is parsed a second time as its own JSON text. If the key is absent,
                    // optString gives an empty string, the JSONObject constructor throws, and the
                    // method ends on the null path.
                    xInfoJson = new JSONObject(resultJson.optString("xinfo"));
                    String uid = xInfoJson.optString("xuid");
                    String name = xInfoJson.optString("xname");
                    String session = xInfoJson.optString("xsession");
                    String avatar = xInfoJson.optString("xavatar");
                    String token = xInfoJson.optString("xtoken");
                    String phone = xInfoJson.optString("xphone");
                    boolean isAuthenticated = xInfoJson
                            .optBoolean("isAuthenticated");
                    String birthday = xInfoJson.optString("birthday");
                    String realName = xInfoJson.optString("real_name");
                    String idCard = xInfoJson.optString("id_card");
                    boolean isTourist = xInfoJson.optBoolean("is_tourist");
                    String pi = xInfoJson.optString("pi");
                    String authState = xInfoJson.optString("auth_state");
                    
                    // Stays null when xuser_type is absent, while the fields read above fall back
                    // to an empty string.
                    String xuserType = null ;
                    if(xInfoJson.has("xuser_type"))
                    	xuserType = xInfoJson.optString("xuser_type");
                    
                    // Defaults to 0 when coin is absent, so a response without it stores "0.0".
                    // optDouble gives NaN for a non-numeric coin value, and NaN fails the >= 0
                    // test below, so such a value is not stored.
                    double mayiCoin = 0;
                    if(xInfoJson.has("coin"))
                    	mayiCoin = xInfoJson.optDouble("coin");

                    boolean ismodifyPassword = false;
                    // Only the exact text "1" marks the password as needing a change; "true" or
                    // "0" leave it false.
                    if (xInfoJson.has("xmodify_pass")
                            && xInfoJson.optString("xmodify_pass").equals("1")) {
                        ismodifyPassword = true;
                    } else {
                        ismodifyPassword = false;
                    }

                    // optInt falls back to 0, so a missing or non-numeric balance is stored as the
                    // string "0".
                    Integer vStr = xInfoJson.optInt("voucher_balance");

                    UserBean user = new UserBean();
                    user.setUid(uid);
                    user.setPhone(phone);
                    user.setAvator(avatar);
                    user.setName(name);
                    user.setVoucherBalance(vStr + "");

                    // 第三方授权登录时使用服务器返回的密码字段
                    if (xInfoJson.has("xpass") && loginMode == 2) {
                        // In mode 2 the server's xpass replaces the typed password, and the
                        // account name is marked "2" in shared preferences. submitLogin reads that
                        // mark to keep using mode 2 for this name later. In every other case the
                        // password typed into the form is stored.
                        String agriculturalPassword = xInfoJson.getString("xpass");

                        user.setPass(agriculturalPassword);

                        PaymentSharedPerferenceUtil.getInstance(context).putString(name, "2");
                    } else {
                        user.setPass(passwordInput);
                    }

                    user.setLoginType("loginin");
                    user.setSession(session);
                    user.setToken(token);
                    user.setUserType(xuserType);
                    user.setModify_password(ismodifyPassword);
                    user.setLoginTime(TimeUtil.getCurrentTime());
                    
                    if(mayiCoin >= 0){
                    	user.setMaYiCoin(String.valueOf(mayiCoin));
                    }
                    
                    PaymentLog.getInstance().d("登录之后的uid:"+uid);
                    // Global current user. refreshLoginView fills the form from it the next time
                    // this screen opens.
                    PaymentConstants.NOW_LOGIN_USER = user;

                    // Saved rows are matched on the encoded uid, so the lookup encodes it the same
                    // way before querying.
                    String userIdEncoded = ContentDecoder.encode(user.getUid());

                    UserBean oldUser = userDataController.findUser("uid=?",
                            new String[]{userIdEncoded});
                    // An existing row counts only if it has a non-blank name. A row found with a
                    // blank name is treated as absent, and a fresh insert is made instead of an
                    // update.
                    if (oldUser != null && oldUser.getName() != null
                            && oldUser.getName().trim().length() > 0) {
                        userDataController.updateUser(user);
                    } else {
                        List<UserBean> users = new ArrayList<UserBean>();
                        users.add(user);
                        UserDataFactory.createDataControllerFactory(context)
                                .insertUser(users, 6);
                    }

                    // 将数据更新到内存
                    if (PaymentConstants.ALL_LOGIN_ACCOUNT != null
                            && PaymentConstants.ALL_LOGIN_ACCOUNT.size() > 0) {
                        // The in-memory list is kept newest first. A new name is inserted at index
                        // 0; a name already present stays where it is with its old entry; a null
                        // or empty list is replaced by one holding just this user. Example: [b, c]
                        // plus a login as a gives [a, b, c], while a login as c leaves [b, c].
                        // fillLastAccount reads index 0.
                        boolean isExist = false;
                        for (int i = 0; i < PaymentConstants.ALL_LOGIN_ACCOUNT.size(); i++) {
                            if (PaymentConstants.ALL_LOGIN_ACCOUNT.get(i)
                                    .getName().equals(user.getName())) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            PaymentConstants.ALL_LOGIN_ACCOUNT.add(0, user);
                        }
                    } else {
                        PaymentConstants.ALL_LOGIN_ACCOUNT = new ArrayList<UserBean>();
                        PaymentConstants.ALL_LOGIN_ACCOUNT.add(user);
                    }

                    // 返回结果
                    ((JSONObject) resultObj).put("loginCode", "success");
                    ((JSONObject) resultObj).put("uname", name);
                    ((JSONObject) resultObj).put("uid", uid);
                    ((JSONObject) resultObj).put("token", token);
                    ((JSONObject) resultObj).put("session", session);
                    ((JSONObject) resultObj).put("birthday", birthday);
                    ((JSONObject) resultObj).put("isAuthenticated",
                            isAuthenticated);
                    ((JSONObject) resultObj).put("real_name", realName);
                    ((JSONObject) resultObj).put("id_card", idCard);
                    ((JSONObject) resultObj).put("is_tourist", isTourist);
                    ((JSONObject) resultObj).put("pi", pi);
                    ((JSONObject) resultObj).put("auth_state", authState);

                }
            } else {
                // A null response is reported like a network failure. The SHOW_TOAST message also
                // dismisses any loading dialog still showing.
                String errorMsg = "登录失败：请检查网络稍后重试~";
                sendToast(MainHandler.SHOW_TOAST, errorMsg);
                resultObj = null;
            }
        } catch (Exception e) {
        	PaymentLog.getInstance().E("AccountBiz", e);
            String errorMsg = "登录失败：请检查网络稍后重试~";
            sendToast(MainHandler.SHOW_TOAST, errorMsg);
            resultObj = null;
        }
        return resultObj;
    }

    /**
     * A single listener class serves every clickable view. bindViews attaches a separate instance
     * to each view, but all instances work on the activity's fields, and the clicked view is found
     * by comparing identity against those fields.
     */
    public class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = null;
            
            // Both inputs are captured on every click, whichever view it was, so validateInput and
            // submitLogin see the form as it was at this click.
            userNameInput = userNameEdit.getText().toString();
            passwordInput = passwordEdit.getText().toString();

            if (v == loginButton) {

                // The only checked exception validateInput declares comes from the GBK conversion;
                // it is reported to the user as an invalid account or password.
                try {
                    // ----- begin 输入检查
                    if (validateInput()) {
                        triggerLogin();
                    }
                } catch (Exception e) {
                    sendToast(MainHandler.ERROR_NAME, "帐号或密码不合法，请重新输入");
                }
                // ----- end 输入检查
            } else if (v == registText) {

                // Registration replaces this screen: the login activity finishes after starting
                // it, and a floating login passes its flag on as isFloatRegist.
                i = new Intent(PaymentCenterLogin.this, PaymentCenterRegist.class);
                if(isFloatLogin){
                    i.putExtra("isFloatRegist", true);
                }
                PaymentCenterLogin.this.startActivity(i);
                PaymentCenterLogin.this.finish();

            } else if (v == autoRegistText) {

                // The dialog is kept in the field so the AUTO_REGIST_SUCCESS or AUTO_REGIST_FAIL
                // handler branch can dismiss it when autoRegist reports back.
                loadingDialog = new LoadingDialog(PaymentCenterLogin.this);
                loadingDialog.setMessage("正在一键注册..");
                loadingDialog.show();
                autoRegist();

            } else if (v == titleLayout) {

                PaymentCenterLogin.this.onBackPressed();

            } else if (v == userText) {

                i = new Intent(PaymentCenterLogin.this, PaymentCenterRegist.class);
                if(isFloatLogin){
                    i.putExtra("isFloatRegist", true);
                }
                PaymentCenterLogin.this.startActivity(i);
                PaymentCenterLogin.this.finish();

            } else if (v == displayPassIcon) {
                // Changing the input type shows or masks the text. The masked state combines
                // TYPE_CLASS_TEXT with the password variation, and the icon is swapped to match.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {// 密码可见
                    // 设置EditText文本为可见的
                    passwordEdit
                            .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    displayPassIcon
                            .setImageResource(ResourceUtil
                                    .getDrawableId("pay_display_password"));
                } else {
                    // 设置EditText文本为隐藏的
                    passwordEdit
                            .setInputType((InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
                    displayPassIcon
                            .setImageResource(ResourceUtil
                                    .getDrawableId("pay_undisplay_password"));
                }
            } else if (v == showPopupIcon) {
                // The flag and icon change before the size check. With one remembered account or
                // none, no popup opens, and the next click takes the close branch, where a null
                // popup returns early.
                accountListShown = !accountListShown;
                if (accountListShown) {
                    showPopupIcon
                            .setImageResource(ResourceUtil
                                    .getDrawableId("pay_down_arrow_click"));
                    if (PaymentConstants.ALL_LOGIN_ACCOUNT.size() <= 1) {
                        return;
                    }
                    accountAdapter = new AccountListAdapter(
                            PaymentCenterLogin.this, PaymentConstants.ALL_LOGIN_ACCOUNT);

                    accountListView = new ListView(PaymentCenterLogin.this);
                    accountListView.setBackgroundResource(ResourceUtil
                            .getDrawableId("pay_login_user_select"));
                    accountListView.setDivider(null);
                    accountListView.setAdapter(accountAdapter);
                    // The popup is 20 px wider than the name field and eight field heights tall,
                    // and it is placed 20 px left of the field, directly below it. Example: a
                    // 600x50 field at screen (100, 300) gives a 620x400 popup at (80, 350).
                    userListPopup = new PopupWindow(accountListView,
                            userNameEdit.getWidth() + 20,
                            userNameEdit.getHeight() * 8);
                    int[] location = new int[2];
                    userNameEdit.getLocationOnScreen(location);
                    userListPopup.showAtLocation(userNameEdit, Gravity.NO_GRAVITY, location[0] - 20, location[1] + userNameEdit.getHeight());
                } else {
                    showPopupIcon
                            .setImageResource(ResourceUtil
                                    .getDrawableId("pay_down_arrow_normal"));

                    if (userListPopup == null) {
                        return;
                    }
                    userListPopup.dismiss();
                }
            } else if (v == loginTypeIcon) {// 点击登录方式的下拉按钮
                loginTypePopupShown = !loginTypePopupShown;
                if (loginTypePopupShown) {
                    loginTypeIcon.setImageResource(ResourceUtil.getDrawableId("pay_down_arrow_click"));
                    showLoginTypePopup(loginTypeText);
                } else {
                    loginTypeIcon.setImageResource(ResourceUtil.getDrawableId("pay_down_arrow_normal"));

                    if (loginTypePopup == null) {
                        return;
                    }
                    loginTypePopup.dismiss();
                }
            } else if (v == findPasswordText) {

                // Opens the in-app browser at the fixed find-password address with its own title;
                // this screen stays open underneath.
                i = new Intent(context, PaymentMiniBrowserActivity.class);
                i.putExtra("url", PaymentServerInterface.PELVODEX_FIND_PASS);
                i.putExtra("title", "找回密码");
                startActivity(i);

            } else if (v == questionsText) {

            	i = new Intent(context, PaymentCenterQuestion.class);
                startActivity(i);

            } else if (v == xksLoginButton) {
                // If ThirdLoginHelper returns null, the click does nothing. Otherwise the result
                // comes back to onActivityResult under request code 10005.
                Intent intent = ThirdLoginHelper.getInstance().buildLoginIntent(PaymentCenterLogin.this);
                if(intent !=null){
                    // 10005: 第三方授权登录的请求码
                    startActivityForResult(intent, 10005);
                }
            }else {
                // Only the two agreement links get here with a URL; any other view reaching this
                // branch is ignored. The URL is whatever fetchPrivacyUrls stored.
                String url = null;

                if (v == xieyiText) {
                    url = xieyiUrl;
                } else if (v == privacyText) {
                    url = privacyUrl;
                } else {
                    return;
                }

                openRechargeCenter(url);

            }
        }

        // 弹出登录方式选择框
        public final void showLoginTypePopup(View loginType) {

            // Builds a new popup each time, sized to wrap its content (-2 is WRAP_CONTENT), with
            // two options and anchored below the given view. Picking an option sets the label, the
            // name hint and loginMode (1 or 0), resets the arrow icon and dismisses the popup. It
            // also flips loginTypePopupShown back so the next icon click opens the popup again.
            View contentView = ((Activity) context).getLayoutInflater()
                    .inflate(ResourceUtil.getLayoutId("paycenter_popupwindow_logintype"), null);
            loginTypePopup = new PopupWindow(contentView, -2, -2);
            loginTypePopup.setOutsideTouchable(true);

            TextView loginTypeOne = (TextView) contentView.findViewById(ResourceUtil.getViewId("tv_logintye_one"));
            TextView loginTypeTwo = (TextView) contentView.findViewById(ResourceUtil.getViewId("tv_logintye_two"));

            loginTypeOne.setOnClickListener(new View.OnClickListener() {// 农行
                @Override
                public void onClick(View v) {
                    loginTypeText.setText("农行帐号");
                    userNameEdit.setHint("农业银行帐号登录");
                    loginMode = 1;
                    loginTypePopupShown = !loginTypePopupShown;

                    loginTypeIcon.setImageResource(ResourceUtil.getDrawableId("pay_down_arrow_normal"));
                    loginTypePopup.dismiss();
                }
            });
            loginTypeTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginTypeText.setText("木蚂蚁帐号");
                    userNameEdit.setHint("木蚂蚁帐号登录");
                    loginMode = 0;
                    loginTypePopupShown = !loginTypePopupShown;

                    loginTypeIcon.setImageResource(ResourceUtil.getDrawableId("pay_down_arrow_normal"));
                    loginTypePopup.dismiss();
                }
            });
            loginTypePopup.showAsDropDown(loginType);
        }

    }


    public class EditorActionHandler implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the done action starts a login, using the same validation and captcha path as
            // the login button. Returning true marks every editor action as handled.
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                userNameInput = userNameEdit.getText().toString();
                passwordInput = passwordEdit.getText().toString();

                try {
                    // ----- begin 输入检查
                    if (validateInput()) {
                        triggerLogin();
                    }
                } catch (Exception e) {
                    sendToast(MainHandler.ERROR_NAME, "帐号或密码不合法，请重新输入");
                }
                // ----- end 输入检查

            }
            return true;
        }

    }

    /**
     * Must run before anything posts to mainHandler. A Handler built with no looper argument binds
     * to the calling thread's looper, which is the main thread when called from onCreate. An
     * existing user store is kept if the method runs again.
     */
    public final void initHandlerAndAccountStore() {

        mainHandler = new MainHandler();
        if (userDataController == null) {
            userDataController = new UserDatabaseManager(this);
        }

    }

    /**
     * Looks up each view by resource name through ResourceUtil and attaches listeners, with a new
     * ClickHandler per view. The whole body sits in one try, so a missing view logs the exception
     * and leaves every view after it unbound.
     */
    public final void bindViews() {
        try {
            autoRegistText = (TextView) findViewById(ResourceUtil.getViewId("tv_login_autoregist"));
            loginButton = (Button) findViewById(ResourceUtil.getViewId("btn_login_login"));
            titleLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("la_usercenter_title_login"));
            userText = (TextView) findViewById(ResourceUtil.getViewId("userTv"));
            registText = (TextView) findViewById(ResourceUtil.getViewId("tv_login_regist"));
            displayPassIcon = (ImageView) findViewById(ResourceUtil.getViewId("iv_login_display_pass"));
            showPopupIcon = (ImageView) findViewById(ResourceUtil.getViewId("iv_login_user_show_popwindow"));
            loginTypeIcon = (ImageView) findViewById(ResourceUtil.getViewId("iv_login_user_type"));
            loginTypeText = (TextView) findViewById(ResourceUtil.getViewId("tv_login_type"));
            userNameEdit = (EditText) findViewById(ResourceUtil.getViewId("et_login_user_name"));
            passwordEdit = (EditText) findViewById(ResourceUtil.getViewId("et_login_password"));
            titleText = (TextView) findViewById(ResourceUtil.getViewId("tv_top_title_login_new"));
            findPasswordText = (TextView) findViewById(ResourceUtil.getViewId("tv_login_find_password"));
            // 常见问题和意见反馈
            questionsText = (TextView) findViewById(ResourceUtil.getViewId("tv_questions"));
            questionsText.setOnClickListener(new ClickHandler());
            // 用户协议
            xieyiText = (TextView) findViewById(ResourceUtil.getViewId("xieyiIv"));
            xieyiText.setOnClickListener(new ClickHandler());
            // 隐私政策
            privacyText = (TextView) findViewById(ResourceUtil.getViewId("privacyIv"));
            privacyText.setOnClickListener(new ClickHandler());
            // 长按显示sdk版本号与渠道号
            gameCenterText = (TextView) findViewById(ResourceUtil.getViewId("tv_gamecenter"));


            // On the channel flagged by checkChannelId, the login-type selector is shown and mode
            // 1 becomes the default.
            if (isAgriChannel) {
                loginTypeIcon.setVisibility(View.VISIBLE);
                loginTypeText.setText("农行帐号");
                userNameEdit.setHint("农业银行帐号");
                loginMode = 1;
            }

            xksLoginLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_xks_login"));
            xksLoginButton = (Button)findViewById(ResourceUtil.getViewId("btn_xks_login"));
            xksLoginButton.setOnClickListener(new ClickHandler());

            // Mode 2, set by checkChannelId before this method runs, shows the authorization-login
            // button.
            if (loginMode == 2) {
                xksLoginLayout.setVisibility(View.VISIBLE);
            }


            // The find-password link is shown or hidden by a global switch in PaymentConstants.
            if (!PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE) {
                findPasswordText.setVisibility(View.GONE);
            } else {
                findPasswordText.setVisibility(View.VISIBLE);
            }
            displayPassIcon.setOnClickListener(new ClickHandler());
            showPopupIcon.setOnClickListener(new ClickHandler());

            loginTypeIcon.setOnClickListener(new ClickHandler());

            loginButton.setOnClickListener(new ClickHandler());
            titleLayout.setOnClickListener(new ClickHandler());
            userText.setOnClickListener(new ClickHandler());
            registText.setOnClickListener(new ClickHandler());
            autoRegistText.setOnClickListener(new ClickHandler());
            findPasswordText.setOnClickListener(new ClickHandler());

            // Pressing done on the keyboard in the password field goes through
            // EditorActionHandler, which logs in like the login button.
            passwordEdit.setOnEditorActionListener(new EditorActionHandler());

            titleText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Shows the last recorded failure, if there is one. Returning false leaves the
                    // long press unconsumed.
                    if(lastError != null){
                        PaymentToast.ToastShort(PaymentCenterLogin.this, lastError);
                    }
                    return false;
                }
            });
            gameCenterText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The channel lookups run as a task on the shared thread pool. The toast text
                    // has the form 版本:name-code followed by ,channel:, ,my: and ,ad: parts, each
                    // added only when its value is non-empty.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            String channel = PaymentDevice.getChanelFromXml(context);
                            String adChannel = PaymentDevice.getAdChannel(context);
                            String myChannel = PaymentDevice.getMarketChannel(context);
                            String info = "版本:"+ PaymentConstants.SDK_VERSIONNAME+"-"+ PaymentConstants.SDK_VERSIONCODE;
							if(channel != null && !channel.equals("")){
								info = info + ",channel:"+channel;
							}
							if(myChannel != null && !myChannel.equals("")){
								info = info + ",my:"+myChannel;
							}
							if(adChannel != null && !adChannel.equals("")){
								info = info + ",ad:"+adChannel;
							}
                            PaymentToast.ToastShort(PaymentCenterLogin.this, info);
                        }
                    };
                    PaymentThreadPoolManager.getInstance().addTask(runnable);
                    return false;
                }
            });
            
            

        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentCenterLogin", e);
        }

    }

    public final void refreshLoginView() {
        try {
        	// The title gets the app name only when one is configured.
        	String app_name = PaymentConstants.MMY_APP_NAME;
        	if(!TextUtils.isEmpty(app_name)){
        		titleText.setText("登录  "+app_name);
        	}

            // Prefers the current user and copies its name and password into the input fields as
            // well as the form. Without a current user, the newest remembered account is shown
            // instead.
            if (PaymentConstants.NOW_LOGIN_USER != null) {
                userNameInput = PaymentConstants.NOW_LOGIN_USER.getName();
                passwordInput = PaymentConstants.NOW_LOGIN_USER.getPass();
                userNameEdit.setText(userNameInput);
                passwordEdit.setText(passwordInput);
            } else {
                fillLastAccount();
            }

        } catch (Exception e) {
        	PaymentLog.getInstance().E("PaymentCenterLogin", e);
        }

    }

    /**
     * 定义一个handler，用于处理UI更新操作
     *
     */
    public class MainHandler extends Handler {

        /**
         * Codes carried in Message.what. The toast-style codes share one fall-through path in
         * handleMessage; the others each have their own branch.
         */
        public static final int LOGIN_SUCCESS = 4;// 登录成功
        public static final int SHOW_TOAST = 5;// 显示吐司的标识
        public static final int AUTO_REGIST_SUCCESS = 7;// 一键注册成功
        public static final int SET_PASSWORD = 10;// 记住密码
        public static final int ACCOUNT_LIST = 11;// 设置账号列表
        public static final int CHOOSE_ACCOUNT = 12;// 选择了一个账号
        public static final int ERROR_NAME = 3;// 用户名错误


        public static final int STOP_ = 33;// 停止维护
        private static final int LOGIN_FAIL = 23;// 登录失败
        private static final int AUTO_REGIST_FAIL = 8;// 一键注册失败

        public MainHandler() {
            PaymentCenterLogin.this.getMainLooper();
        }

        @Override
        public void handleMessage(Message msg) {
            // Network callbacks hand their UI work to this method. Any exception, such as a
            // missing obj, is logged and the message is dropped.
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case AUTO_REGIST_SUCCESS:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // obj is the JSON string built in autoRegist's onSuccess. It goes to
                        // onLoginSuccess unchanged, and its uid is passed to fetchForceUpdate,
                        // which ends by opening verification and closing the login screens.
                        String autoRegistResultStr = msg.obj.toString();
                        JSONObject jsonObj = new JSONObject(autoRegistResultStr);
                        if (PaymentCenterInstance.getInstance(PaymentCenterLogin.this).getLoginCallBack() != null) {
                            PaymentCenterInstance.getInstance(PaymentCenterLogin.this).getLoginCallBack().onLoginSuccess(autoRegistResultStr);
                        }
                        Toast.makeText(PaymentCenterLogin.this, "一键注册成功!",Toast.LENGTH_SHORT).show();
                        String uid = jsonObj.getString("uid");
                        fetchForceUpdate(uid);
                        break;
                    case 2:
                    case ERROR_NAME:
                    case SHOW_TOAST:
                    case LOGIN_FAIL:
                        // Codes 2, ERROR_NAME, SHOW_TOAST and LOGIN_FAIL share this block and
                        // then, with no break, continue into the toast block below. onLoginFail is
                        // called only when both loginError and arg0 are non-empty. That holds for
                        // the LOGIN_FAIL messages built in autoRegist and submitLogin, but not for
                        // sendToast messages, whose bundle carries only toast.
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            String loginError = bundle.getString("loginError");
                            String arg0 = bundle.getString("arg0");
                            if(!TextUtils.isEmpty(loginError) && !TextUtils.isEmpty(arg0)){
                                if (PaymentCenterInstance.getInstance(PaymentCenterLogin.this).getLoginCallBack() != null) {
                                    PaymentCenterInstance.getInstance(PaymentCenterLogin.this)
                                            .getLoginCallBack().onLoginFail(loginError,arg0);
                                }
                            }
                        }
                    case 1:
                    case AUTO_REGIST_FAIL:
                        // 显示一个toast
                        String toast = msg.getData().getString("toast");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // LOGIN_FAIL messages have no toast key, so they return here after the
                        // loading dialog is dismissed. The visible text comes from the separate
                        // toast message the callbacks post right after them.
                        if (toast == null) {
                            return;
                        }
                        Toast.makeText(PaymentCenterLogin.this, toast, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    // Copies passwordInput into the password field.
                    case SET_PASSWORD: // 设置密码，自动输入账号后，陪陪密码显示到密码框
                        passwordEdit.setText(passwordInput);
                        PaymentLog.getInstance().d("密码已填入");
                        break;

                    case LOGIN_SUCCESS: // 登录成功

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        String loginResult = msg.obj.toString();
                        JSONObject loginResultJson = null;
                        try {
                            loginResultJson = new JSONObject(loginResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // force_update is reset to false on each password login. fetchForceUpdate
                        // writes a fresh value only when the server answers with a data object.
                        PaymentSharedPerferenceUtil.getInstance(getApplicationContext())
                                .putBoolean("force_update", false);
                        if (loginResultJson != null) {
                            if (PaymentCenterInstance.getInstance(PaymentCenterLogin.this).getLoginCallBack() != null) {
                                PaymentCenterInstance.getInstance(PaymentCenterLogin.this)
                                        .getLoginCallBack().onLoginSuccess(loginResult);
                            }
                            // Unauthenticated users go through fetchForceUpdate, which opens
                            // verification and closes both login screens. Authenticated users
                            // close both screens directly. If the result cannot be parsed, both
                            // screens close as for an authenticated user, without calling the
                            // callback.
                            boolean isAuthenticated = loginResultJson.optBoolean(
                                    "isAuthenticated", false);

                            if (!isAuthenticated) {// 未认证的用户
                                String userId = loginResultJson.optString("uid");
                                fetchForceUpdate(userId);

                            } else {// 已认证的用户直接关闭登录界面
                                finish();
                                PaymentCenterCodeLogin.currentActivity.finish();
                            }
                        } else {
                            finish();
                            PaymentCenterCodeLogin.currentActivity.finish();
                        }
                        Toast.makeText(PaymentCenterLogin.this, "登录成功!", Toast.LENGTH_SHORT).show();
                        break;
                    case ACCOUNT_LIST:// 显示所有已经登录过的用户列表
                        // Reuses accountListView and userListPopup from the dropdown click, so it
                        // needs that popup to have been built already. It rebinds the adapter,
                        // shows the popup below the name field and refills the form from the
                        // newest account.
                        accountAdapter = new AccountListAdapter(
                                PaymentCenterLogin.this, PaymentConstants.ALL_LOGIN_ACCOUNT);
                        accountListView.setAdapter(accountAdapter);
                        accountAdapter.notifyDataSetChanged();
                        userListPopup.showAsDropDown(userNameEdit);
                        fillLastAccount();
                        break;
                    case CHOOSE_ACCOUNT:// 帐号列表，选择某个帐号后，弹出框消失
                        // Flipping the flag to match the dismissal below means the next arrow
                        // click opens the list again. msg.obj must be the chosen UserBean.
                        accountListShown = !accountListShown;

                        UserBean user = (UserBean) msg.obj;
                        userNameEdit.setText(user.getName());
                        passwordEdit.setText(user.getPass());

                        userListPopup.dismiss();
                        showPopupIcon
                                .setImageResource(ResourceUtil
                                        .getDrawableId("pay_down_arrow_normal"));
                        break;
                    case STOP_:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // title and message come from the bundle built by sendMessageDialog.
                        showBadDialog(msg.getData().getString("message"), msg.getData().getString("title"));

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            	PaymentLog.getInstance().E("PaymentCenterLogin", e);
            }
        }
    }


    public final void sendToast(int what, String showStr) {
        // Puts the text under the toast key and posts it with the given what, which selects the
        // handler branch. For example, SHOW_TOAST and AUTO_REGIST_FAIL both dismiss the loading
        // dialog and show the text. mainHandler has to exist, so this depends on
        // initHandlerAndAccountStore having run.
        Bundle bundle = new Bundle();
        bundle.putString("toast", showStr);
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(bundle);
        mainHandler.sendMessage(msg);

    }

    //显示维护中的dialog
    public final void sendMessageDialog(int what, String showStr, String title) {
        // Uses message and title keys, which only the STOP_ branch reads, to open the maintenance
        // dialog.
        Bundle bundle = new Bundle();
        bundle.putString("message", showStr);
        bundle.putString("title", title);
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(bundle);
        mainHandler.sendMessage(msg);
    }

    // 自动注册功能
    public final void autoRegist() {
        // Starts one-tap registration through the account factory and reports only through
        // mainHandler. Success posts AUTO_REGIST_SUCCESS with a login_state, uname, uid, token and
        // session JSON. Failure posts a LOGIN_FAIL message for the callback, followed by an
        // AUTO_REGIST_FAIL toast that also closes the loading dialog opened by the click handler.
        IAccountDao accountFactory = AccountFactory
                .createFactory(PaymentCenterLogin.this);
        accountFactory.autoRegist(new ResponseCallBack() {

            @Override
            public void onFail(Object response) {
            	if(PaymentCenterLogin.this.isFloatLogin){
            		PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
            	}
                if (response != null) {
                    lastError = response.toString();
                }
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("login_state", "failed");

                    Message msg = new Message();
                    msg.what = MainHandler.LOGIN_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString("loginError",jsonObj.toString());
                    // arg0 passes the raw failure response to onLoginFail; loginError is a fixed
                    // login_state failed JSON.
                    bundle.putString("arg0",response.toString());
                    msg.setData(bundle);
                    mainHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A second message is needed because the LOGIN_FAIL bundle has no toast key. This
                // one carries the text and dismisses the loading dialog.
                sendToast(MainHandler.AUTO_REGIST_FAIL, "一键注册失败：" + lastError);
            }

            @Override
            public void onSuccess(Object responseResult) {
                try {
                    // The response must already be a JSONObject. A failed cast or a missing key
                    // falls into the catch, which reports a generic registration failure.
                    JSONObject jsonObj = (JSONObject) responseResult;
                    String registStr = jsonObj.getString("autoRegistCode");
                    // Whitespace around autoRegistCode is ignored.
                    if (registStr.trim().equals("success")) {// 验证成功
                		if(isFloatLogin){
                			PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
                		}

                        autoRegistName = jsonObj.getString("uname");
                        String uid = jsonObj.getString("uid");
                        String token = jsonObj.getString("token");
                        String session = jsonObj.getString("session");

                        final JSONObject autoRegistResult = new JSONObject();
                        autoRegistResult.put("login_state", "success");
                        autoRegistResult.put("uname", autoRegistName);
                        autoRegistResult.put("uid", uid);
                        autoRegistResult.put("token", token);
                        autoRegistResult.put("session", session);

                        // The handler branch for this message calls the login callback and then
                        // fetchForceUpdate with the new uid. The preference written right after
                        // marks the user type as auto.
                        Message msg = Message.obtain();
                        msg.what = MainHandler.AUTO_REGIST_SUCCESS;
                        msg.obj = autoRegistResult.toString();
                        mainHandler.sendMessage(msg);
                        // 自动注册成功后设置键标识用户类型
                        PaymentSharedPerferenceUtil.getInstance(context).putString("user_type", "auto");

                    } else {// 验证失败
                    	if(isFloatLogin){
                			PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
                		}
						// A rejected registration reaches the callback with the server's message
						// under error, and the same text is shown in the toast.
						JSONObject result = new JSONObject();
						result.put("login_state", "failed");
                        String errorMsg = jsonObj.getString("message");
						result.put("error", errorMsg);

                        Message msg = new Message();
                        msg.what = MainHandler.LOGIN_FAIL;
                        Bundle bundle = new Bundle();
                        bundle.putString("loginError",result.toString());
                        bundle.putString("arg0",responseResult.toString());
                        msg.setData(bundle);
                        mainHandler.sendMessage(msg);
                        sendToast(MainHandler.AUTO_REGIST_FAIL, "注册失败：" + errorMsg);
                    }
                } catch (Exception e) {
                    // The exception text becomes lastError, so a long press on the title can show
                    // it.
                    lastError = e.toString();

                    PaymentLog.getInstance().E("PaymentCenterLogin", e);
                    sendToast(MainHandler.AUTO_REGIST_FAIL, "注册失败,请检查网络稍后再试");
                }
            }
        });
    }

    /**
     * 显示维护中的弹窗
     *
     * @param content，显示的内容
     * @param title，，弹窗的title
     */
    public final void showBadDialog(String content, String title) {
        // Builds a modal maintenance dialog from a layout resource. Neither the back key nor an
        // outside touch closes it. Its only button dismisses it, sets exitOnDestroy and finishes
        // the screen, so onDestroy then ends the process.
        View layout = getLayoutInflater().inflate(ResourceUtil.getLayoutId("paycenter_login_baddialog"), null);
        badDialogButton = (Button) layout.findViewById(ResourceUtil.getViewId("btn_paycenter_bad_dialog_button"));
        badDialogContent = (TextView) layout.findViewById(ResourceUtil.getViewId("tv_paycenter_bad_dialog_content"));
        badDialogTitle = (TextView) layout.findViewById(ResourceUtil.getViewId("tv_paycenter_bad_dialog_title"));
        badDialogTitle.setText(title);
        badDialogContent.setText(content);
        badDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
                exitOnDestroy = true;

                finish();

            }
        });
        // 使用自定义对话框，为了控制对话框的大小
        dialog = new Dialog(PaymentCenterLogin.this);
        // The title feature has to be removed before setContentView, so the custom layout fills
        // the whole dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        int width = PaymentScreenUtil.getScreenWidth(context);

        double w;
        // Width is 80% of the screen in portrait (height greater than width) and 60% otherwise,
        // square screens included. Example: 1080x1920 gives 864 px; 1920x1080 gives 1152 px.
        if (PaymentScreenUtil.getScreenHeight(context) > width) {// 竖屏
            w = width * 0.8;
        } else {
            w = width * 0.6;
        }

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Color 0 is fully transparent, so only the layout's own drawing shows around the content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

        // With CENTER gravity, a y offset of 0 keeps the dialog centred vertically.
        lp.y = 0;

        lp.width = (int) w;
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        // 按返回键无反应
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int key, KeyEvent arg2) {
                // Returning true consumes the back key so the dialog stays up; every other key
                // passes through.
                if (key == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();

    }

    // 查询是否需要强制更新，结束后进入验证页面
    public final void fetchForceUpdate(final String GameUid) {
        // Asks whether this app must update, sending the given uid and the app key. When the
        // server answers with data, the answer is stored under force_update. Both callbacks end by
        // starting verification and finishing this screen and
        // PaymentCenterCodeLogin.currentActivity; a request failure skips only the stored flag.
        String[] keyArray = {"uid", "xappkey"};
        String[] valueArray = {GameUid, PaymentConstants.MMY_APPKEY};

        IRequest requestFactory = RequestFactory.createRequestFactory();
        requestFactory.request(PaymentCenterLogin.this, ApiConfig.FORCE_UPDATE, keyArray, valueArray, new ResponseCallBack() {
            @Override
            public void onFail(Object responseResult) {
                VerificationActivity.startVerification(PaymentCenterLogin.this);
                PaymentCenterLogin.this.finish();//销毁当前界面
                PaymentCenterCodeLogin.currentActivity.finish();
            }

            @Override
            public void onSuccess(Object responseResult) {
                // 解析是否强制更新
                boolean isForceUpdate = false;

                // An empty body skips parsing but still goes on to verification.
                if(!TextUtils.isEmpty(responseResult.toString())) {

                    try {
                        JSONObject result = new JSONObject(responseResult.toString());
                        String xsta = result.optString("xsta");
                        if ("1".equals(xsta)) {
                            JSONObject dataObject = result.optJSONObject("data");
                            if (dataObject != null) {
                                String force = dataObject.optString("force");
                                // force counts as set for "1" or "true"; any other value,
                                // including an absent one, stores false. A non-"1" xsta shows a
                                // network-error toast and leaves the preference as it was.
                                if ("1".equals(force) || "true".equals(force)) {
                                    isForceUpdate = true;
                                } else {
                                    isForceUpdate = false;
                                }
                                PaymentSharedPerferenceUtil.getInstance(getApplicationContext()).putBoolean("force_update", isForceUpdate);
                            }
                        } else {
                            Toast.makeText(PaymentCenterLogin.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                VerificationActivity.startVerification(PaymentCenterLogin.this);
                PaymentCenterLogin.this.finish();//销毁当前界面
                PaymentCenterCodeLogin.currentActivity.finish();

            }
        });
    }

    /**
     * 在内置浏览器中打开链接
     */
    public final void openRechargeCenter(String url) {
        // Opens any URL in PaymentMiniBrowserActivity. The title is fixed to the recharge-center
        // text whatever the URL, including the agreement links passed by ClickHandler.
        String title;
        title = "充值中心";
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);

        // 跳转至webview中
        intent.setClass(PaymentCenterLogin.this, PaymentMiniBrowserActivity.class);
        startActivity(intent);
    }

    // 获取隐私政策url
    public final void fetchPrivacyUrls() {

        // Requests the agreement and privacy URLs with no parameters. On xsta "1" both fields are
        // set from data, and a failed request leaves them unchanged. A missing data object makes
        // optJSONObject return null; the exception that follows is caught and logged.
        String[] keyArray = {};
        String[] valueArray = {};

        IRequest requestFactory = RequestFactory.createRequestFactory();

        requestFactory.request(PaymentCenterLogin.this, ApiConfig.PRIVACY_URLS, keyArray, valueArray, new ResponseCallBack() {

            @Override
            public void onFail(Object response) {

            }

            @Override
            public void onSuccess(Object responseResult) {
                // 解析获得的url
                JSONObject result;
                try {
                    String resultJsonStr = responseResult.toString();
                    if (resultJsonStr != null) {
                        result = new JSONObject(resultJsonStr);
                        String xsta = result.optString("xsta");
                        if (xsta.equals("1")) {
                            JSONObject dateJson = result.optJSONObject("data");
                            privacyUrl = dateJson.optString("privacy_url");
                            xieyiUrl = dateJson.optString("xieyi_url");
                        }
                    }
                } catch (Exception e) {
                    PaymentLog.getInstance().E("PaymentCenterLogin", e);
                }
            }

        });
    }

    // 上传玩家的设备信息
    public final void uploadDeviceInfo() {
        // 从SDK获取手机的设备信息
        String imei = PaymentDevice.getImei(context);
        // Sends device and app identifiers with the action stopGame. Keys and values are paired by
        // position, 11 each, so both arrays must keep the same order and length.
        String wlanMacAddress = PaymentDevice.getWlanMacAddress(context);
        String versionCode = PaymentDevice.getVersionCode(context);
        String cooperation = "1.5.2";
        // Pairing by position gives this mapping: the cooperation key carries loginMode, and
        // xucenter carries the cooperation string.
        String[] keyArray = {"a", "ximei", "xpn", "xwifimac","xversioncode", "token", "xequipment", "xappkey", "channelId", "cooperation", "xucenter"};
        String[] valueArray = {"stopGame", imei,PaymentConstants.USER_TYPE, wlanMacAddress, versionCode, "", "", PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context), String.valueOf(loginMode), cooperation};

        IRequest requestFactory = RequestFactory.createRequestFactory();
        requestFactory.request(PaymentCenterLogin.this, ApiConfig.UPLOAD_DEVICE_INFO, keyArray, valueArray, new ResponseCallBack() {
            @Override
            public void onFail(Object response) {
                // The loading dialog is not shown for this request; the toast only tells the user
                // to check the network.
                sendToast(MainHandler.SHOW_TOAST, "请检查网络稍后重试~");
            }

            @Override
            public void onSuccess(Object responseResult) {
                JSONObject jsonObj;
                // 解析返回的结果
                if (responseResult != null) {
                    try {

                        String result = responseResult.toString();
                        jsonObj = new JSONObject(result);
                        String stopStr = jsonObj.getString("xsta");
                        // xsta "33" matches MainHandler.STOP_ and opens the maintenance dialog
                        // with the server's message and title. Parsing errors are swallowed, and
                        // any other status does nothing.
                        if (stopStr.equals("33")) { // 维护中
                            sendMessageDialog(MainHandler.STOP_, jsonObj.getString("message"), jsonObj.getString("title"));
                        }

                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * 从账号列表内取出最新的账号填到输入框内
     */
    public final void fillLastAccount() {

        // Index 0 is the most recently added account, because parseLoginResult inserts new names
        // at the front. A null or empty list leaves the form as it is.
        if (null == PaymentConstants.ALL_LOGIN_ACCOUNT || PaymentConstants.ALL_LOGIN_ACCOUNT.isEmpty()) {
            return;
        }
        UserBean user = PaymentConstants.ALL_LOGIN_ACCOUNT.get(0);
        if (user != null) {
            userNameEdit.setText(user.getName());
            passwordEdit.setText(user.getPass());
        }
    }

    /**
     * Reads the channel id through PaymentDevice. One id turns on isAgriChannel, another sets
     * loginMode to 2, and any other id leaves the defaults. Must run before bindViews, which reads
     * both fields.
     */
    public final void checkChannelId() {// 检查渠道id

        String channeldID = PaymentDevice.getChanelFromXml(this);

        if (channeldID.equals("101359")) { // 农行渠道
            isAgriChannel = true;
        } else if (channeldID.equals("101493")) {
            loginMode = 2;
        }
    }

    public final boolean validateInput() throws UnsupportedEncodingException {
        // Length is measured in GBK bytes: ASCII characters take one byte and common Chinese
        // characters take two.
        byte[] userNameInputGBKBytes = userNameInput.getBytes("GBK");

        if (0 == userNameInputGBKBytes.length) {
            sendToast(MainHandler.ERROR_NAME, "用户名不能为空");
            return false;
        } else if (userNameInputGBKBytes.length < 2 || userNameInputGBKBytes.length > 16) {
            // Names of 2 to 16 bytes pass: "ab" (2) passes, "a" (1) fails, eight Chinese
            // characters (16) pass and nine (18) fail. Each rejection posts an ERROR_NAME toast
            // and returns false.
            sendToast(MainHandler.ERROR_NAME, "用户名长度应为3-15个字节");
            return false;
        } else if (0 == passwordInput.length()) {
            // The password only has to be non-empty; its length and content are not checked here.
            sendToast(MainHandler.ERROR_NAME, "你忘了填写密码");
            return false;
        } else {
            return true;
        }
    }

    public final void requestStoragePermissions() {
        // Runtime permission prompts exist from API 23; below that, the manifest grants apply. The
        // request is asynchronous under request code 1, and onCreate continues without waiting for
        // the answer.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE
            };

            requestPermissions(permissions, 1);
        }
    }

    public final void dismissCaptchaDialog() {
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
        // The field is cleared even when nothing was showing, so showCaptchaDialog always starts
        // from a new dialog.
        captchaDialog = null;
    }

    public final void showCaptchaDialog(CaptchaDialog.CaptchaListener captchaListener) {
        // Dismissing first keeps at most one captcha dialog referenced by the field.
        dismissCaptchaDialog();
        captchaDialog = new CaptchaDialog(PaymentCenterLogin.this);
        captchaDialog.setCallback(captchaListener);
        captchaDialog.show();
    }

    public final void triggerLogin() {
        // On the first call of an instance the flag is false, so the login goes straight out and
        // the flag becomes true. Any later call, such as a retry or the authorization result,
        // shows the captcha. Passing it clears the flag and re-enters, which submits and sets the
        // flag again, so each attempt after the first needs a captcha.
        if (captchaRequired) {
            showCaptchaDialog(new CaptchaDialog.CaptchaListener() {
                @Override
                public void onCaptchaPassed() {
                    captchaRequired = false;
                    triggerLogin();
                }
            });
        } else {
            captchaRequired = true;

            // The loading dialog stays up until a LOGIN_SUCCESS, SHOW_TOAST or LOGIN_FAIL handler
            // branch dismisses it.
            loadingDialog = new LoadingDialog(PaymentCenterLogin.this);
            loadingDialog.setMessage("正在登录..");
            loadingDialog.show();

            submitLogin();
        }
    }

    /**
     * Fetches the web recharge and user-center URLs after a successful login and stores them in
     * static PaymentServerInterface fields. A missing key stops the assignments at that point and
     * is logged.
     */
    public final void fetchUserCenterUrl() {
        UserBean nowUser = PaymentConstants.NOW_LOGIN_USER;
        IAccountDao accountFactory = AccountFactory.createFactory(context);
        accountFactory.getUserCenterUrl(new ResponseCallBack() {

            @Override
            public void onFail(Object res) {
                if(res == null){
                    PaymentLog.getInstance().d("getUcenterUrl response null");
                }else{
                    PaymentLog.getInstance().d(res.toString());
                }
            }

            @Override
            public void onSuccess(Object responseResult) {
                JSONObject clickObj = (JSONObject) responseResult;
                try {
                    PaymentServerInterface.CHARGE_CENTER_WEB_URL = clickObj.getString("pay");
                    PaymentServerInterface.USER_CENTER_WEB_URL = clickObj.getString("wapUserCenter");
                } catch (JSONException e) {
                    PaymentLog.getInstance().E("PaymentCenterLogin", e);
                }

            }

        });
    }

    /**
     * Sends the login request built from userNameInput and passwordInput, with the password passed
     * through PasswordHasher.hash. parseLoginResult decides the outcome. Success posts
     * LOGIN_SUCCESS with a result JSON and then fetches the user-center URLs. A failed loginCode
     * and a request failure both post a LOGIN_FAIL message followed by a toast. A null parse
     * result posts nothing more, because parseLoginResult already queued its toast.
     */
    public final void submitLogin() {
        String imei = PaymentDevice.getImei(context);
        String wlanMacAddress = PaymentDevice.getWlanMacAddress(context);
        String versionCode = PaymentDevice.getVersionCode(context);

        // 该账号之前以第三方授权方式登录过时沿用该方式
        String userType = PaymentSharedPerferenceUtil.getInstance(context).getString(userNameInput, "0");
        // A name marked "2" by parseLoginResult forces loginMode 2 for this request and for later
        // ones in this instance. This check can only raise the mode, never reset it.
        if (userType.equals("2")) {
            loginMode = 2;
        }

        // Keys and values pair by position, 12 each: cooperation carries loginMode, xname the
        // typed name and xpassmd the hashed password.
        String[] keyArray = {"a", "ximei", "xpn", "xwifimac", "xversioncode", "token", "xequipment", "xappkey", "channelId", "cooperation", "xname", "xpassmd"};
        String[] valueArray = {"login", imei, PaymentConstants.USER_TYPE, wlanMacAddress, versionCode, "", "", PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context), String.valueOf(loginMode), userNameInput, PasswordHasher.hash(passwordInput)};

        IRequest requestFactory = RequestFactory.createRequestFactory();
        requestFactory.request(PaymentCenterLogin.this, ApiConfig.LOGIN, keyArray, valueArray, new ResponseCallBack() {
            @Override
            public void onFail(Object response) {
            	if(PaymentCenterLogin.this.isFloatLogin){
            		PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
            	}
                if (response != null) {
                    lastError = response.toString();
                }
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("login_state", "failed");

                    Message msg = new Message();
                    msg.what = MainHandler.LOGIN_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString("loginError",jsonObj.toString());
                    bundle.putString("arg0",response.toString());
                    msg.setData(bundle);
                    mainHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shown in addition to the LOGIN_FAIL message above; this one carries the text and
                // closes the loading dialog.
                sendToast(MainHandler.SHOW_TOAST, "登录失败：请检查网络稍后重试~");
            }

            @Override
            public void onSuccess(Object responseResult) {
                try {
                    Object object = parseLoginResult(responseResult);

                    if (object != null) {

                        JSONObject result = (JSONObject) object;
                        // Whitespace around loginCode is ignored.
                        if (result.optString("loginCode").trim().equals("success")) {
                        	if(isFloatLogin){
                    			PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
                    		}
                            // 获取用户名
                            String uname = result.optString("uname");
                            try {
                                // 获取uid和token
                                String uid = result.optString("uid");
                                String token = result.optString("token");
                                String session = result.optString("session");
                                boolean isAuthenticated = result.optBoolean("isAuthenticated");
                                String birthday = result.optString("birthday");
                                String real_name = result.optString("real_name");
                                String id_card = result.optString("id_card");
                                boolean is_tourist = result.optBoolean("is_tourist");
                                String pi = result.optString("pi");
                                String auth_state = result.optString("auth_state");

                                String gameUid = null;

                                if (!result.isNull("gid")) {
                                    gameUid = result.getString("gid");
                                }

                                final JSONObject testResult = new JSONObject();
                                testResult.put("login_state", "success");
                                testResult.put("uname", uname);
                                // A non-empty gid, when present in the result, replaces uid in
                                // what the callback receives; otherwise the account uid is sent.
                                testResult.put("uid", (gameUid == null || gameUid.equals("")) ? uid : gameUid);
                                testResult.put("token", token);
                                testResult.put("session", session);
                                testResult.put("isAuthenticated", isAuthenticated);
                                testResult.put("birthday", birthday);
                                testResult.put("real_name", real_name);
                                testResult.put("id_card", id_card);
                                testResult.put("is_tourist", is_tourist);
                                testResult.put("pi", pi);
                                testResult.put("auth_state", auth_state);

                                Message msg = Message.obtain();
                                msg.what = MainHandler.LOGIN_SUCCESS;
                                msg.obj = testResult.toString();
                                mainHandler.sendMessage(msg);
                            } catch (Exception e) {
                                lastError = e.toString();
                                PaymentLog.getInstance().E("PaymentCenterLogin", e);
                                sendToast(MainHandler.SHOW_TOAST, "登录失败,请检查网络稍后再试~");
                                return;
                            }
                            // Reached only after the success message is posted, because the inner
                            // catch returns before this line.
                            fetchUserCenterUrl();

                        } else {// 登录失败
                        	if(isFloatLogin){
                    			PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
                    		}
                            // message is the server text that parseLoginResult copied into its
                            // failed result.
                            String errorMsg = result.getString("message");
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("login_state", "failed");

                            Message msg = new Message();
                            msg.what = MainHandler.LOGIN_FAIL;
                            Bundle bundle = new Bundle();
                            bundle.putString("loginError",jsonObj.toString());
                            bundle.putString("arg0",responseResult.toString());
                            msg.setData(bundle);
                            mainHandler.sendMessage(msg);
                            sendToast(MainHandler.SHOW_TOAST, errorMsg);
                        }
                    }

                } catch (Exception e) {
                    lastError = e.toString();

                    PaymentLog.getInstance().E("PaymentCenterLogin", e);
                    sendToast(MainHandler.SHOW_TOAST, "登录失败,请检查网络稍后再试~");
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back only finishes this screen; no result is reported to the login callback here.
        Log.e("PaymentLogin", "这是onBackPressed  finish了界面");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. requestWindowFeature must come before setContentView, context must
        // be set before the helpers that read it, mainHandler must exist before anything posts
        // toasts, and checkChannelId must come before bindViews.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Stored so that callbacks and helpers that take a Context can reach this activity.
        context = this;
        requestStoragePermissions();
        // Decides whether registration screens get isFloatRegist and whether outcomes set the
        // floating-operation flag.
        isFloatLogin = getIntent().getBooleanExtra("isFloatLogin", false);

        initHandlerAndAccountStore();
        // 加载模板
        {
            setContentView(ResourceUtil.getLayoutId("paycenter_activity_login_new"));
        }

        checkChannelId();
        bindViews();
        PaymentSharedPerferenceUtil.getInstance(this);

        // The device report can come back with maintenance status, which opens the blocking
        // maintenance dialog.
        uploadDeviceInfo();

        // 获取隐私政策url
        fetchPrivacyUrls();


        // Runs last, so the views it fills are already bound.
        refreshLoginView();
        
    }

    @Override
    public void onDestroy() {
        // The captcha dialog is dismissed before the activity goes away so it does not outlive its
        // window.
        dismissCaptchaDialog();
        super.onDestroy();
        // Only the maintenance dialog button sets this flag; when it is set, the whole process
        // exits after this screen is destroyed.
        if (exitOnDestroy) {
            System.exit(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request 10005, sent by the authorization button. Results that are handled
        // return early; every other case falls through to the superclass.
        if(requestCode == 10005){// 第三方授权登录返回
            switch (resultCode) {
                // Result 10000 with data takes nickname as the user name and memberid as the
                // password, switches to mode 2 and starts the normal login path, captcha gate
                // included. A JSON error is only printed.
                case 10000:
                    if (data != null) {
                        try {
                            String authData = data.getExtras().getString("authData");
                            JSONObject jsonObject = new JSONObject(authData);
                            userNameInput = jsonObject.getString("nickname");
                            passwordInput = jsonObject.getString("memberid");
                            loginMode = 2;
                            triggerLogin();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    break;

                // Result 10001 only shows the cancel toast; the form and loginMode are left
                // unchanged.
                case 10001:
                    Toast.makeText(PaymentCenterLogin.this, "取消授权", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
