/*
 * Screen where the logged-in user enters a real name and an ID number for identity verification.
 * startVerification launches it with the current user's name and uid as extras. onCreate reads
 * those extras, finds the views by resource name, wires the clicks, and hides the cancel and back
 * controls when the stored force_update flag is set. Confirm validates both fields and sends them
 * to the verification endpoint, and VerificationResponse handles the reply; logout sends a request
 * answered by LogoutResponse.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.ApiConfig;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.StringEncoder;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.ui.usercenter.MMYBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.vo.UserBean;

public class VerificationActivity extends MMYBaseActivity implements View.OnClickListener {

    public TextView cancelView;
    public Button confirmButton;
    public EditText nameEdit;
    public EditText idCardEdit;
    public String username;
    public String uid;
    /**
     * Cleared by hideVerificationViews; while it is false the back key no longer closes the
     * screen.
     */
    public Boolean canExit = true;
    public LinearLayout backLayout;

    public static EditText getIdCardEdit(VerificationActivity activity) {
        return activity.idCardEdit;
    }

    /**
     * Reads NOW_LOGIN_USER directly, so a user must be logged in before this is called; onCreate
     * depends on these two extras.
     */
    public static void startVerification(Context context) {
        Intent intent = new Intent(context, VerificationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("username", PaymentConstants.NOW_LOGIN_USER.getName());
        bundle.putString("uid", PaymentConstants.NOW_LOGIN_USER.getUid());
        intent.putExtras(bundle);
        // Starting an activity from a context that is not an activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void logoutUser(VerificationActivity activity) {
        activity.logout();
    }

    /**
     * Returns false for any context.
     */
    public static boolean needsVerification(Context context) {
        return false;
    }

    public final void bindListeners() {
        backLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Removes both ways out of the screen, while the confirm button stays visible.
     */
    public final void hideVerificationViews() {
        cancelView.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);
        canExit = false;
    }

    public final void initViews() {
        idCardEdit = (EditText) findViewById(ResourceUtil.getViewId("edt_new_code_verification"));
        nameEdit = (EditText) findViewById(ResourceUtil.getViewId("edt_new_name_verification"));
        confirmButton = (Button) findViewById(ResourceUtil.getViewId("bt_new_sure1_verification"));
        backLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("ll_back_onclick"));
        cancelView = (TextView) findViewById(ResourceUtil.getViewId("bt_new_cancel_verification"));
    }

    // 强制实名时不允许取消或返回
    public final void checkVerified() {
        if (PaymentSharedPerferenceUtil.getInstance(this).getBoolean("force_update", false)) {
            hideVerificationViews();
        }
    }

    /**
     * With no logged-in user only a toast is shown and no request is sent; otherwise
     * LogoutResponse receives the reply.
     */
    public final void logout() {
        UserBean bean = PaymentConstants.NOW_LOGIN_USER;
        if (bean == null) {
            Toast.makeText(this, "你已经注销过了！", Toast.LENGTH_SHORT).show();
            return;
        }
        AccountFactory.createFactory(this).loginOut(bean.getName(),
                new LogoutResponse(this));
    }

    public final void submitVerification() {
        // Both fields are trimmed, so input made only of whitespace counts as empty and is
        // rejected below, with the name checked first.
        String idCard = idCardEdit.getText().toString().trim();
        String Realname = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(Realname)) {
            Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            Toast.makeText(this, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Names and values are matched by index; only the real name and the ID number go through
        // StringEncoder, while uid, app key and username are sent as they are.
        String[] paramNames = {"realname", "idcard", "uid", "xappkey", "username"};
        String[] values = {StringEncoder.encode(Realname), StringEncoder.encode(idCard), uid,
                PaymentConstants.MMY_APPKEY, username};
        // The trimmed but unencoded name and ID are kept in the response object so the
        // verification callback can report them.
        RequestFactory.createRequestFactory().request(this,
                ApiConfig.VERIFICATION_URL, paramNames, values,
                new VerificationResponse(this, Realname, idCard));
    }

    @Override
    public void onClick(View view) {
        // View ids are resolved by resource name on every click; back and cancel both just close
        // the screen.
        int id = view.getId();
        if (id == ResourceUtil.getViewId("ll_back_onclick")) {
            finish();
        } else if (id == ResourceUtil.getViewId("bt_new_sure1_verification")) {
            submitVerification();
        } else if (id == ResourceUtil.getViewId("bt_new_cancel_verification")) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is locked to portrait on every API level except exactly 26, and the request
        // is made before super.onCreate.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            //函数说明：将该Activity强制固定成横屏(android:screenOrientation="landscape")或者竖屏(andrdoid:screenOrientation="portrait")；
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("activity_new_verification"));
        setFinishOnTouchOutside(false);
        PaymentSharedPerferenceUtil.getInstance(this);
        // The extras are expected to be the ones put in by startVerification.
        Bundle bundle = getIntent().getExtras();
        username = bundle.getString("username");
        uid = bundle.getString("uid");
        initViews();
        bindListeners();
        // Must come after initViews, since hiding the controls uses the fields it fills.
        checkVerified();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, not only back, and back closes the screen only while
        // canExit holds.
        if (keyCode == KeyEvent.KEYCODE_BACK && canExit) {
            finish();
        }
        return true;
    }
}
