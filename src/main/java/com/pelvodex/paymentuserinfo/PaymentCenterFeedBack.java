/*
 * Collects a feedback message and a contact of a chosen kind (QQ, phone or email) and sends them
 * through AccountFactory. onCreate sets the layout, then initData builds the three contact labels
 * and the handler. initViews wires one SubmitClickListener to the title bar, send, cancel and
 * contact-type views, and initTitle sets the header. Tapping the contact-type view opens a picker
 * whose adapter gets code 104 and the ReplyHandler; case 104 stores arg1 in the static
 * currentContactType and shows its label. Sending checks both fields and shows a loading dialog,
 * and the server callback posts what 1 or 2 so ReplyHandler can toast the outcome and dismiss it.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.ChoiceListAdapter;
import com.pelvodex.DialogFactory;
import com.pelvodex.LoadingDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentuserinfo.ui.MyDialogContentView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 问题反馈Activity
 */
public class PaymentCenterFeedBack extends ZeusBaseActivity {
    /**
     * Set to this activity in onCreate and used for toasts, dialogs and the account factory; it is
     * null before onCreate runs.
     */
    public Context context;
    public TextView titleText = null;
    public ReplyHandler replyHandler = null;
    public LoadingDialog loadingDialog = null;
    public EditText contentInput = null;
    public Button cancelButton = null;
    public EditText contactInput = null;

    /**
     * The three type codes equal the indexes of contactTypes built in initData (QQ 0, phone 1,
     * email 2), so a picker index passes through onClick's mapping unchanged and is also the type
     * value sent to the server.
     */
    public int qqType = 0;
    public int emailType = 2;
    public int phoneType = 1;
    /**
     * Holds the contact-type picker; showContactPicker closes a still-showing one before replacing
     * it, and case 104 acts only while it is showing.
     */
    public Dialog dialog = null;

    public List<String> contactTypes = null;
    public TextView contactTypeText = null;
    /**
     * Static, so the chosen contact type is shared by every instance and outlives the activity
     * within the process; it starts at 0, which selects QQ until the user picks another.
     */
    public static int currentContactType;
    public LinearLayout titleLayout;
    public Button sendButton;

    /**
     * 初始化联系方式类型数据
     */
    public final void initData() {
        // Index order matters: positions 0, 1 and 2 must match qqType, phoneType and emailType,
        // and case 104 looks up the label by the stored index.
        contactTypes = new ArrayList<String>();
        contactTypes.add(0, "QQ");
        contactTypes.add(1, "电话");
        contactTypes.add(2, "邮箱");
        replyHandler = new ReplyHandler();
    }

    /**
     * 初始化所有组件
     */
    public final void initViews() {
        titleLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_top_title"));
        sendButton = (Button) findViewById(ResourceUtil.getViewId("btn_fqs_send"));
        contentInput = (EditText) findViewById(ResourceUtil.getViewId("et_fqs_content"));
        titleText = (TextView) findViewById(ResourceUtil.getViewId("tv_top_title"));
        cancelButton = (Button) findViewById(ResourceUtil.getViewId("btn_fqs_cancel"));
        contactInput = (EditText) findViewById(ResourceUtil.getViewId("et_connect"));
        contactTypeText = (TextView) findViewById(ResourceUtil.getViewId("tv_connect"));

        // One listener serves all four views and tells them apart by identity in onClick, so these
        // fields must be assigned before any click arrives.
        SubmitClickListener listener = new SubmitClickListener();
        contactTypeText.setOnClickListener(listener);

        titleLayout.setOnClickListener(listener);
        sendButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    /**
     * 初始化标题名
     */
    public final void initTitle() {
        titleText.setText("问题反馈");
    }

    /**
     * 验证反馈内容不为空
     *
     * @return 内容不为空时返回true
     */
    public final boolean validateContent() {
        // Trimmed, so input made only of spaces counts as empty and is refused with a toast.
        String con = contentInput.getText().toString().trim();
        if (con.length() == 0) {
            PaymentToast.ToastShort(context, "请填写反馈信息~");
            return false;
        }
        return true;
    }

    /**
     * 验证联系方式是否有效
     *
     * @param type 联系方式类型
     * @return 格式有效时返回true
     */
    public final boolean validateContact(int type) {
        String contact = contactInput.getText().toString();
        // The phone pattern is the default, used for any type other than emailType and qqType; for
        // example 13812345678 matches as 1, a digit from 3 to 9, then nine more digits.
        String rule = "^((\\(\\d{3}\\))|(\\d{3}\\-))?1[3-9]\\d{9}|15[89]\\d{8}";
        if (type == emailType) {
            rule = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
        } else if (type == qqType) {
            // QQ number: a non-zero first digit followed by 4 to 10 digits, so 5 to 11 digits in
            // all; 12345 passes and 01234 fails.
            rule = "^[1-9][0-9]{4,10}$";
        }
        Pattern pattern = Pattern.compile(rule);
        Matcher matcher = pattern.matcher(contact);
        // find looks for a match anywhere in the input; only the anchors written into each rule
        // tie it to the start or end of the text.
        return matcher.find();
    }

    public class ReplyHandler extends Handler {

        public ReplyHandler() {
            PaymentCenterFeedBack.this.getMainLooper();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PaymentToast.ToastShort(context, "问题已反馈至星河");
                    // loadingDialog is cleared after dismissal, so a repeated result message only
                    // toasts again.
                    if (loadingDialog == null)
                        return;
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    break;
                case 2:
                    PaymentToast.ToastShort(context, "问题反馈有些问题，再试一次吧");
                    if (loadingDialog == null)
                        return;
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    break;
                case 104:
                    // A 104 that arrives with no picker showing is ignored, so the stored type and
                    // its label change only while the dialog is open.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        // arg1 is taken as the chosen index into contactTypes; the stored value
                        // decides which rule validateContact applies on the next send.
                        PaymentCenterFeedBack.setContactType(msg.arg1);
                        contactTypeText.setText(contactTypes.get(PaymentCenterFeedBack.getContactType()));
                        PaymentLog.getInstance().d("联系方式 : " + PaymentCenterFeedBack.getContactType());
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

    public class SubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Checks run in order: content, then a non-empty contact, then the contact format; the
            // first failure toasts and stops before any request or loading dialog.
            if (view == sendButton) {
                if (!validateContent()) {
                    return;
                }
                Editable emailStr = contactInput.getText();
                if (emailStr == null || emailStr.toString().trim().equals("")) {
                    PaymentToast.ToastShort(context, "请填写联系方式~");
                    return;
                }
                // type is the stored picker index; a value other than 0, 1 or 2 keeps its value
                // and an empty error message, and validateContact then applies the phone rule.
                int type = PaymentCenterFeedBack.getContactType();
                String errorMsg = "";
                if (type == 0) {
                    type = qqType;
                    errorMsg = "请填入合法QQ号~";
                } else if (type == 1) {
                    type = phoneType;
                    errorMsg = "请填入合法的手机号~";
                } else if (type == 2) {
                    type = emailType;
                    errorMsg = "请填入合法的邮箱地址~";
                }
                if (!PaymentCenterFeedBack.this.validateContact(type)) {
                    PaymentToast.ToastShort(context, errorMsg);
                    return;
                }
                // A new loading dialog is shown for each send; ReplyHandler dismisses it and
                // clears the field when the result arrives.
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setMessage("问题反馈中...");
                loadingDialog.show();
                UserBean user = PaymentConstants.NOW_LOGIN_USER == null ? new UserBean() : PaymentConstants.NOW_LOGIN_USER; // 注销后无人登录，同刚启动时
                // Sends the untrimmed content and contact text with the numeric type; the
                // callbacks only post a code to replyHandler, so all UI work happens in
                // handleMessage.
                AccountFactory.createFactory(context).sendFQSToServer(user.getUid(), contentInput.getText().toString(), type, emailStr.toString(),
                        new ResponseCallBack() {

                            @Override
                            public void onSuccess(Object obj) {
                                replyHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onFail(Object obj) {
                                replyHandler.sendEmptyMessage(2);
                            }
                        });
            } else if (view == titleLayout || view == cancelButton) {
                // Both the title bar and cancel close the screen without sending.
                finish();
            } else if (view == contactTypeText) {
                showContactPicker();
            }
        }

    }

    public final void showContactPicker() {
        MyDialogContentView mdv = new MyDialogContentView(context);
        mdv.setTitle("请选择联系方式类型");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll_dialog = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId("paycenter_layout_prepaid_choice"),
                null);
        ListView lv_prepaid = (ListView) ll_dialog.findViewById(ResourceUtil.getViewId("lv_prepaid_card_choice"));
        // The adapter receives code 104 and replyHandler, the pair that handleMessage's case 104
        // expects for a choice.
        ChoiceListAdapter ca = new ChoiceListAdapter(context, 104, contactTypes, replyHandler);
        lv_prepaid.setAdapter(ca);
        mdv.addView(ll_dialog);
        // A still-open picker is closed first, so at most one is showing and the dialog field
        // refers to the visible one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogFactory.createDialog(context, mdv);

        /**
         * 按屏幕宽度的80%设置Dialog宽度
         */
        int width = PaymentScreenUtil.getScreenWidth(context);

        // Example: a screen 1080 pixels wide gives an 864-pixel dialog; the cast drops any
        // fraction.
        int dialogWidth = (int) (0.8 * width);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置显示位置
        window.setGravity(Gravity.CENTER);
        lp.y = 0; // 新位置y坐标
        lp.width = dialogWidth; // 宽度
        window.setAttributes(lp);
        // Touches outside the picker are ignored; a choice handled by case 104 closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android requires window features to be requested
        // before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        context = this;
        // initData runs before initViews, so the label list and the handler exist before any click
        // can reach them.
        this.setContentView(ResourceUtil.getLayoutId("paycenter_activity_feed_back"));
        initData();
        initViews();
        initTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackKey runs first and the default handling still follows, so back closes the screen
        // as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void onBackKey() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the value it stored.
     */
    public static int setContactType(int contactType) {
        PaymentCenterFeedBack.currentContactType = contactType;
        return contactType;
    }

    public static int getContactType() {
        return currentContactType;
    }

}
