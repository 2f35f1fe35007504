/*
 * Builds the account screen of the payment user center. It inflates a layout resource looked up by
 * name, fills in the current user's name, coin balance and avatar from
 * PaymentConstants.NOW_LOGIN_USER, and wires taps on its rows to other activities or an in-app
 * browser. The constructor runs view lookup, data loading and listener binding in that order,
 * because the later steps use the fields the first one sets. Logout shows a loading dialog and
 * hands a LogoutResponseHandler for this layout to the account service.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.BitmapUtil;
import com.pelvodex.LoadingDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentpay.ui.MayiRollDetatilActivity;
import com.pelvodex.paymentpay.ui.ScrollTextView;
import com.pelvodex.paymentuserinfo.BindShowActivity;
import com.pelvodex.paymentuserinfo.PaymentCenterAboutUs;
import com.pelvodex.paymentuserinfo.PaymentCenterChargeRecord;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;

public class UsercenterLayout extends FrameLayout implements View.OnTouchListener {
    /**
     * Kept separately from getContext() so the logout tasks and avatar loader can reach the main
     * looper and show toasts through it.
     */
    public Context context = null;
    public ClickHandler clickHandler = null;
    /**
     * Null until the first logout; each logout replaces it, so the response tasks always dismiss
     * the newest dialog.
     */
    public LoadingDialog loadingDialog = null;
    public RelativeLayout rootView = null;
    public RelativeLayout chargeRecordLayout = null;
    public RelativeLayout payRecordLayout = null;
    public RelativeLayout savingSettingLayout = null;
    public RelativeLayout aboutUsLayout = null;
    public ImageView iconImage = null;
    public ImageView lookChargeRecordImage = null;
    public ImageView lookPayRecordImage = null;
    public ImageView savingSettingArrow = null;
    public ImageView aboutUsArrow = null;
    public Button logoutButton = null;
    public TextView userNameText = null;
    public ScrollTextView mayiCoinText = null;
    /**
     * One shared listener compares the clicked view by identity against the fields, so each field
     * must already hold the view that was found for it.
     */
    public class ClickHandler implements OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (v == aboutUsLayout || v == aboutUsArrow) {
                intent = new Intent(context, PaymentCenterAboutUs.class);
            } else if (v == logoutButton) {
                logout();
                return;
            } else if(v == savingSettingLayout || v == savingSettingArrow) {
                intent = new Intent(context, BindShowActivity.class);
                intent.putExtra("usercenter", "userinfo");
            } else if(v == chargeRecordLayout || v == lookChargeRecordImage) {
                intent = new Intent(context, PaymentCenterChargeRecord.class);
            } else if (v == payRecordLayout || v == lookPayRecordImage) {
                // Built with setClass instead of the constructor; the effect is the same explicit
                // target activity.
                intent=new Intent();
                intent.setClass(context, MayiRollDetatilActivity.class);
            } else if (v == iconImage) {
                // 点用户头像,打开用户中心页面
                startBrowser(PaymentServerInterface.USER_CENTER_WEB_URL + "?isapp=true", "用户中心");
                // startBrowser launches its own intent, so returning here keeps the null intent
                // from reaching startActivity below.
                return;
            } else if (v == mayiCoinText) {
                // 点蚂蚁币,打开充值中心页面
                startBrowser(PaymentServerInterface.CHARGE_CENTER_WEB_URL, "充值中心");
                return;
            } else {
                // A view that matches none of the fields does nothing, which keeps intent from
                // being null when it reaches startActivity.
                return;
            }
            // getContext() returns the context passed to the constructor, so the new screen starts
            // from the same activity or application context.
            getContext().startActivity(intent);
        }
    }
    /**
     * The order matters: loadUserInfo and bindListeners both dereference views that initViews
     * assigns.
     */
    public UsercenterLayout(Context context) {
        super(context);
        this.context = context;
        clickHandler = new ClickHandler();
        initViews();
        loadUserInfo();
        bindListeners();
    }
    public final void initViews() {
        // Inflating with a null parent means the layout's root layout params are not applied; the
        // addView call below supplies its size.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_usercenter"), null);
        // Each -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the inflated screen fills this
        // FrameLayout in both directions.
        addView(rootView, -1 , -1);

        // View ids are resolved at run time from resource names, so a renamed id in the XML gives
        // a failed lookup and a null field instead of a build error.
        chargeRecordLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("ra_usercenter_charge_record"));
        payRecordLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("ra_usercenter_pay_record"));
        savingSettingLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("ra_usercenter_saving_setting"));
        aboutUsLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("ra_usercenter_about_us"));
        iconImage = (ImageView) rootView.findViewById(ResourceUtil.getViewId("iv_usercenter_icon"));
        aboutUsArrow = (ImageView) rootView.findViewById(ResourceUtil.getViewId("iv_usercenter_about_us_arrow"));

        lookChargeRecordImage = (ImageView) rootView.findViewById(ResourceUtil.getViewId("iv_usercenter_look_charge_record"));
        lookPayRecordImage = (ImageView) rootView.findViewById(ResourceUtil.getViewId("iv_usercenter_look_pay_record"));
        savingSettingArrow = (ImageView) rootView.findViewById(ResourceUtil.getViewId("iv_usercenter_save_setting_arrow"));
        mayiCoinText = (ScrollTextView) rootView.findViewById(ResourceUtil.getViewId("tv_usercenter_mayi_coint"));
        userNameText = (TextView) rootView.findViewById(ResourceUtil.getViewId("tv_usercenter_uname"));
        logoutButton = (Button) rootView.findViewById(ResourceUtil.getViewId("btn_usercenter_loginout"));
    }

    /**
     * 启动浏览器
     * @param url
     * @param title
     */
    public final void startBrowser(String url, String title) {
        System.out.println("url:"+url);
        // A null or empty address opens nothing, so callers can pass a server constant that was
        // never configured.
        if (url == null || url.equals(""))
            return;
        try {
            Intent intent = new Intent(context, PaymentMiniBrowserActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            getContext().startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            PaymentToast.ToastLong(context, "亲,你还没安装浏览器哦~");
            PaymentLog.getInstance().E("UsercenterLayout", ex);
        }
    }

    /**
     * 加载用户名和蚂蚁币
     */
    public final void loadUserInfo(){
        try {
            // Everything below needs a logged-in user; if NOW_LOGIN_USER is null the catch logs
            // the error and the name and coin texts are not updated.
            userNameText.setText(PaymentConstants.NOW_LOGIN_USER.getName());
            double mayiCoin = 0;
            // A null or blank coin field gives a display of 0. Otherwise the voucher balance
            // string is parsed without trimming, so for example "12.5" shows 12.5, while text that
            // is not a number throws and lands in the catch.
            if (PaymentConstants.NOW_LOGIN_USER.getMaYiCoin() == null || PaymentConstants.NOW_LOGIN_USER.getMaYiCoin().trim().length() <= 0){
                mayiCoin = 0;
            } else {
                mayiCoin = Double.valueOf(PaymentConstants.NOW_LOGIN_USER.getVoucherBalance());
            }

            mayiCoinText.setValue(mayiCoin);
        } catch (Exception ex) {
            PaymentLog.getInstance().E("UsercenterLayout", ex);
        }
        // 拿头像
        loadAvatar();
    }

    /***
     * 下载显示用户头像
     */
    public final void loadAvatar(){
        // The download runs on a pool thread so the network call stays off the main thread; only
        // the view update is posted back.
        Runnable task = new Runnable(){
            @Override
            public void run() {
                try {
                    // The suffix starts with "&", so the stored avatar address is expected to
                    // carry a query string already.
                    String urlStr = PaymentConstants.NOW_LOGIN_USER.getAvator()+"&type=sdk";
                    final Bitmap bitmap = BitmapUtil.getInstance().downloadBitmap(urlStr);
                    // When the download returns null the icon keeps whatever image the layout gave
                    // it.
                    if (bitmap != null) {
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rounding is done inside the main-thread Runnable, just before
                                // the image is set.
                                Bitmap b = BitmapUtil.getRoundedCornerBitmap(bitmap, 90.0F);
                                iconImage.setImageBitmap(b);
                            }
                        });
                    }
                } catch (Exception ex) {
                    PaymentLog.getInstance().E("UsercenterLayout", ex);
                }
            }
        };
        PaymentThreadPoolManager.getInstance().addTask(task);
    }

    /**
     * 退出
     */
    public final void logout() {
        // A new dialog is made for each logout and stored in the field, where the response tasks
        // look it up to dismiss it.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("正在注销。。");
        loadingDialog.show();
        UserBean nowUser = PaymentConstants.NOW_LOGIN_USER;
        // Passing this layout lets the handler's tasks reach the dialog and context. A null
        // current user throws here, after the dialog is already showing.
        AccountFactory.createFactory(context).loginOut(nowUser.getName(), new LogoutResponseHandler(this));
    }
    public final void bindListeners() {
        lookChargeRecordImage.setOnClickListener(clickHandler);
        lookPayRecordImage.setOnClickListener(clickHandler);
        savingSettingArrow.setOnClickListener(clickHandler);
        // The about-us row and arrow get their own listeners, which open the same screen directly.
        aboutUsLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PaymentCenterAboutUs.class);
                getContext().startActivity(intent);          
            }
        });
        aboutUsArrow.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PaymentCenterAboutUs.class);
                getContext().startActivity(intent);       
            }
        });
        savingSettingLayout.setOnClickListener(clickHandler);
        payRecordLayout.setOnClickListener(clickHandler);
        chargeRecordLayout.setOnClickListener(clickHandler);
        logoutButton.setOnClickListener(clickHandler);
        iconImage.setOnClickListener(clickHandler);
        mayiCoinText.setOnClickListener(clickHandler);
        // Returning true consumes a long press, so holding the logout button does not also count
        // as a click and does not start a logout.
        logoutButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the normal click handling.
        return false;
    }
    /**
     * Refreshes only the coin display from the stored voucher balance, for example after a top-up.
     * It reads NOW_LOGIN_USER without a null check, so a user must be logged in.
     */
    public void setVoucherBalance(){
        double mayiCoin = 0;
        String voucherBalance = PaymentConstants.NOW_LOGIN_USER.getVoucherBalance();
        // Null or blank text shows 0; anything else is trimmed first, so " 8.0 " shows 8.0.
        if (voucherBalance == null || voucherBalance.trim().length() <= 0){
            mayiCoin = 0;
        } else {
            try {
                mayiCoin = Double.valueOf(voucherBalance.trim());
            } catch (NumberFormatException ex) {
                // Unparsable text such as "abc" is logged and shown as 0 instead of leaving the
                // previous value.
                mayiCoin = 0;
                PaymentLog.getInstance().E("UsercenterLayout", ex);
            }
        }

        mayiCoinText.setValue(mayiCoin);
    }
}
