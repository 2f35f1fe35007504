/*
 * Verifies the logged-in user's bound email or phone with a one-time code before the binding can
 * be changed. The intent's email and phone extras choose the mode. The code button asks for a code
 * and starts a 60-second countdown on a pooled background thread. The submit button sends the
 * typed code to the verify endpoint. Network callbacks and countdown ticks are all turned into
 * Messages whose what value picks the UI step in MessageHandler, so the views are only changed on
 * the main thread. countdownSeconds is shared between the UI thread and the countdown thread.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvodex.ApiConfig;
import com.pelvodex.CryptoUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentmain.view.EditTextWithDel;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCodeActivity extends ZeusBaseActivity implements View.OnClickListener {
    /**
     * Set once in initViews. While it stays BIND_NONE, both the code button and the submit button
     * do nothing in onClick.
     */
    public int bindType = BIND_NONE;
    private static final int BIND_NONE = 0;
    private static final int BIND_EMAIL = 1;
    private static final int BIND_PHONE = 2;

    public ImageView backButton;
    public TextView titleText;
    public TextView bindPhoneText;
    public TextView releaseTipText;
    public Button validCodeButton;
    public EditTextWithDel validCodeInput;
    public Button releaseButton;
    public String emailAddress;
    public String phoneNumber;
    public MessageHandler messageHandler;
    /**
     * Seconds left on the resend countdown. The send methods set it on the UI thread, and the
     * countdown runnable decrements it on a pool thread.
     */
    public int countdownSeconds;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The portrait lock is skipped only on API 26; every other level is forced to portrait
        // before the layout is set.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Layout and view ids are looked up by name at runtime through ResourceUtil, so these
        // strings must match the resource names exactly.
        this.setContentView(ResourceUtil.getLayoutId("paycenter_activity_bind_check"));
        this.initViews();
        this.bindListeners();
    }

    public final void initViews() {
        this.backButton = this.findViewById(ResourceUtil.getViewId("iv_top_return"));
        this.titleText = this.findViewById(ResourceUtil.getViewId("tv_top_title"));
        this.bindPhoneText = this.findViewById(ResourceUtil.getViewId("tv_bindphone_text"));
        this.releaseTipText = this.findViewById(ResourceUtil.getViewId("btn_release_tip"));
        this.validCodeButton = this.findViewById(ResourceUtil.getViewId("btn_phone_release_valid"));
        this.validCodeInput = this.findViewById(ResourceUtil.getViewId("et_bind_validcode"));
        this.releaseButton = this.findViewById(ResourceUtil.getViewId("btn_phone_release"));
        // The no-argument Handler constructor binds to the looper of the thread that creates it.
        // That is the main thread here, because initViews runs from onCreate.
        this.messageHandler = new MessageHandler();
        // Both extras are expected as strings, with an empty string marking the one that is not
        // bound. equals is called on each, so neither extra may be absent.
        this.emailAddress = getIntent().getStringExtra("email");
        this.phoneNumber = getIntent().getStringExtra("phone");

        // A mode is chosen only when exactly one of the two is non-empty. Email only gives
        // BIND_EMAIL and phone only gives BIND_PHONE. Both filled or both empty leave BIND_NONE
        // and the layout's default texts.
        if (this.phoneNumber.equals("") && !this.emailAddress.equals("")) {
            this.bindType = BIND_EMAIL;
            this.titleText.setText("验证邮箱");
            this.bindPhoneText.setText("请先验证邮箱");
            this.releaseTipText.setText("已绑定的邮箱:" + this.emailAddress);
        } else if (!this.phoneNumber.equals("") && this.emailAddress.equals("")) {
            this.bindType = BIND_PHONE;
            this.titleText.setText("验证手机");
            this.bindPhoneText.setText("请先验证手机号");
            this.releaseTipText.setText("已绑定的手机号:" + this.phoneNumber);
        }
    }

    public final void bindListeners() {
        this.validCodeButton.setOnClickListener(this);
        this.releaseButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The three views share this listener and are told apart by identity against the stored
        // fields.
        if (view == this.validCodeButton) {
            if (this.bindType == BIND_EMAIL) {
                // Flag 1 turns on the format check of the bound address before anything is sent.
                this.sendEmailCode(this.validCodeButton, 1);
            } else if (this.bindType == BIND_PHONE) {
                this.sendPhoneCode(this.validCodeButton, 1);
            }
        } else if (view == this.releaseButton) {
            if (this.bindType == BIND_EMAIL) {
                // The stored contact is sent together with whatever is in the input; the code gets
                // no local check, not even for being empty.
                this.submitVerifyCode("email", this.emailAddress, this.validCodeInput.getText().toString());
            } else if (this.bindType == BIND_PHONE) {
                this.submitVerifyCode("phone", this.phoneNumber, this.validCodeInput.getText().toString());
            }
        } else if (view == this.backButton) {
            this.finish();
        }
    }

    /**
     * Requests an email code and starts the resend countdown. The flags argument only gates
     * validation: 1 checks emailAddress with isEmailValid and stops with a toast on a mismatch,
     * and any other value skips the check.
     */
    public final void sendEmailCode(final Button button, int flags) {
        if (flags == 1 && !this.isEmailValid()) {
            PaymentToast.ToastShort(this, "请输入合法的邮箱号");
            return;
        }

        // Needs a logged-in user in PaymentConstants.NOW_LOGIN_USER. Its stored password is passed
        // through CryptoUtil.encrypt and then encode. If either call throws, a what=1 message
        // re-enables the button and the method returns before any request or countdown starts.
        UserBean user = PaymentConstants.NOW_LOGIN_USER;
        String password = user.getPass();
        try {
            String encryptedPassword = CryptoUtil.encode(CryptoUtil.encrypt(password));
            password = encryptedPassword;
        } catch (Exception e) {
            Message message = Message.obtain();
            message.obj = button;
            message.what = 1;
            this.messageHandler.sendMessage(message);
            return;
        }

        // Keys and values are paired by index, so both arrays must keep the same order and length;
        // the bound email goes under dirt.
        String[] keys = new String[]{"uid", "source", "pwd", "dirt"};
        String[] values = new String[]{user.getUid(), "phone", password, this.emailAddress};

        RequestFactory.createRequestFactory().request(this, ApiConfig.SEND_EMAIL_CODE, keys, values, new ResponseCallBack() {
            @Override
            public void onSuccess(Object responseData) {
                responseData.toString();
                Message message = Message.obtain();
                message.obj = button;
                // Success is posted as a what=0 tick, and failure as what=1, which enables the
                // button and restores its text.
                message.what = 0;
                CheckCodeActivity.this.messageHandler.sendMessage(message);
            }

            @Override
            public void onFail(Object error) {
                Message message = Message.obtain();
                message.obj = button;
                message.what = 1;
                CheckCodeActivity.this.messageHandler.sendMessage(message);
            }
        });

        // The countdown starts without waiting for the request's callbacks.
        button.setEnabled(false);
        this.countdownSeconds = 60;
        Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Trace from 60: ticks are posted with arg1 60, 59 and so on down to 1, one
                    // per second. After the last sleep the counter reaches 0, the loop ends and a
                    // what=1 message restores the button, about 60 seconds after the click.
                    while (CheckCodeActivity.this.countdownSeconds >= 1) {
                        Message message = Message.obtain();
                        message.arg1 = CheckCodeActivity.this.countdownSeconds;
                        message.what = 0;
                        message.obj = button;
                        CheckCodeActivity.this.messageHandler.sendMessage(message);
                        Thread.sleep(1000);
                        CheckCodeActivity.this.countdownSeconds--;
                    }
                    // Posted only when the loop runs out; an InterruptedException ends the
                    // runnable without it.
                    Message message = Message.obtain();
                    message.obj = button;
                    message.what = 1;
                    CheckCodeActivity.this.messageHandler.sendMessage(message);
                } catch (InterruptedException e) {
                }
            }
        };
        // The runnable runs on the shared payment thread pool, so its Thread.sleep calls do not
        // block the UI thread.
        PaymentThreadPoolManager.getInstance().addTask(countdownRunnable);
    }

    /**
     * Uses the same countdown as sendEmailCode, but here the countdown starts before the code
     * request. The request goes through AccountFactory.requestValidCode with the uid and bound
     * phone rather than a keyed request, and no password is sent.
     */
    public final void sendPhoneCode(final Button button, int flags) {
        if (flags == 1 && !this.isPhoneValid()) {
            PaymentToast.ToastShort(this, "请输入合法的手机号~");
            return;
        }

        button.setEnabled(false);
        this.countdownSeconds = 60;
        Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    while (CheckCodeActivity.this.countdownSeconds >= 1) {
                        Message message = Message.obtain();
                        message.arg1 = CheckCodeActivity.this.countdownSeconds;
                        message.what = 0;
                        message.obj = button;
                        CheckCodeActivity.this.messageHandler.sendMessage(message);
                        Thread.sleep(1000);
                        CheckCodeActivity.this.countdownSeconds--;
                    }
                    Message message = Message.obtain();
                    message.obj = button;
                    message.what = 1;
                    CheckCodeActivity.this.messageHandler.sendMessage(message);
                } catch (InterruptedException e) {
                }
            }
        };
        PaymentThreadPoolManager.getInstance().addTask(countdownRunnable);

        UserBean user = PaymentConstants.NOW_LOGIN_USER;
        // Success posts what=2, which only shows a toast while the countdown keeps running.
        // Failure posts what=3, which shows a toast and re-enables the button.
        AccountFactory.createFactory(this).requestValidCode(user.getUid(), this.phoneNumber, new ResponseCallBack() {
            @Override
            public void onSuccess(Object responseData) {
                Message message = Message.obtain();
                message.obj = button;
                message.what = 2;
                CheckCodeActivity.this.messageHandler.sendMessage(message);
            }

            @Override
            public void onFail(Object error) {
                Message message = Message.obtain();
                message.obj = button;
                message.what = 3;
                CheckCodeActivity.this.messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Submits the typed code for checking. type is the field name sent to the server (email or
     * phone, from onClick), and contact is its value.
     */
    public void submitVerifyCode(String type, String contact, String code) {
        UserBean user = PaymentConstants.NOW_LOGIN_USER;
        String password = user.getPass();
        try {
            // An encryption failure is reported as what=5, which shows the same retry toast as a
            // failed request.
            String encryptedPassword = CryptoUtil.encode(CryptoUtil.encrypt(password));
            password = encryptedPassword;
        } catch (Exception e) {
            Message message = Message.obtain();
            message.obj = e.toString();
            message.what = 5;
            this.messageHandler.sendMessage(message);
            return;
        }

        String[] keys = new String[]{"uid", "source", "pwd", "field", "value", "vercode"};
        String[] values = new String[]{user.getUid(), "phone", password, type, contact, code};

        // The raw response text goes to the handler as what=4, where its JSON status decides
        // whether verification succeeded.
        RequestFactory.createRequestFactory().request(this, ApiConfig.VERIFY_BIND_CODE, keys, values, new ResponseCallBack() {
            @Override
            public void onSuccess(Object responseData) {
                Message message = Message.obtain();
                message.obj = responseData.toString();
                message.what = 4;
                CheckCodeActivity.this.messageHandler.sendMessage(message);
            }

            @Override
            public void onFail(Object error) {
                Message message = Message.obtain();
                message.obj = error.toString();
                message.what = 5;
                CheckCodeActivity.this.messageHandler.sendMessage(message);
            }
        });
    }

    public final boolean isEmailValid() {
        String email = this.emailAddress;
        Pattern pattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        return pattern.matcher(email).find();
    }

    /**
     * Checks phoneNumber from the intent. The first alternative is anchored by ^: an optional
     * (ddd) or ddd- prefix, then 1, a digit from 3 to 9 and nine more digits, e.g. 13812345678.
     * The second alternative, 15 then 8 or 9 then eight digits, may match anywhere. find() needs
     * no end anchor, so characters after a match still pass.
     */
    public final boolean isPhoneValid() {
        String phone = this.phoneNumber;
        Pattern pattern = Pattern.compile("^((\\(\\d{3}\\))|(\\d{3}\\-))?1[3-9]\\d{9}|15[89]\\d{8}");
        return pattern.matcher(phone).find();
    }

    // what: 0 countdown tick, 1 reset button, 2 code sent, 3 sending failed, 4 verify response, 5 verify failed
    public class MessageHandler extends Handler {

        public MessageHandler() {
            CheckCodeActivity.this.getMainLooper();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj carries the Button for codes 0, 1 and 3 and a String for 4 and 5, and each
            // case casts to match.
            switch (msg.what) {
                case 0:
                    Button btn = (Button) msg.obj;
                    // The label shows the remaining seconds from arg1, for example 60 on the first
                    // tick.
                    btn.setText("重新获取(" + String.valueOf(msg.arg1) + ")");
                    break;
                case 1:
                    Button btn1 = (Button) msg.obj;
                    btn1.setEnabled(true);
                    btn1.setText("获取验证码");
                    if (btn1 == validCodeButton) {
                        validCodeButton.setText("获取验证码");
                    }

                    return;
                case 2:
                    PaymentToast.ToastShort(CheckCodeActivity.this, "验证码发送中~");
                    break;
                case 3:
                    PaymentToast.ToastShort(CheckCodeActivity.this, "验证码发送失败,请重新获取~");
                    Button btn2 = (Button) msg.obj;
                    btn2.setEnabled(true);
                    btn2.setText("获取验证码");
                    if (btn2 == validCodeButton) {
                        validCodeButton.setText("获取验证码");
                    }
                    break;
                case 4:
                    // Only status 1 counts as success, and any other status shows the retry toast.
                    // A body that is not JSON, or has no int status, is only logged and shows no
                    // toast.
                    String response = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int status = jsonObj.getInt("status");
                        if (status == 1) {
                            Intent intent;
                            // After the email is verified the user goes on to bind a phone. After
                            // the phone is verified the user goes to BindMailActivity, carrying
                            // both contacts.
                            if (getType(CheckCodeActivity.this) == BIND_EMAIL) {
                                intent = new Intent(CheckCodeActivity.this, PaymentCenterBindPhone.class);
                                intent.putExtra("usercenter", "userinfo");
                                startActivity(intent);
                            } else if (getType(CheckCodeActivity.this) == BIND_PHONE) {
                                intent = new Intent(CheckCodeActivity.this, BindMailActivity.class);
                                intent.putExtra("email", getEmail(CheckCodeActivity.this));
                                intent.putExtra("phone", getPhone(CheckCodeActivity.this));
                                startActivity(intent);
                            }
                            PaymentToast.ToastShort(CheckCodeActivity.this, "验证成功");
                            // Finishing takes this check screen off the back stack, so Back from
                            // the next screen skips it.
                            CheckCodeActivity.this.finish();
                        } else {
                            PaymentToast.ToastShort(CheckCodeActivity.this, "验证没成功，请重试！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    PaymentToast.ToastShort(CheckCodeActivity.this, "验证没成功，请重试！");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static accessors used from the handler and the callbacks; each one reads the field of the
     * given activity directly.
     */
    public static Button getValidButton(CheckCodeActivity activity) {
        return activity.validCodeButton;
    }

    public static int getType(CheckCodeActivity activity) {
        return activity.bindType;
    }

    public static String getEmail(CheckCodeActivity activity) {
        return activity.emailAddress;
    }

    public static String getPhone(CheckCodeActivity activity) {
        return activity.phoneNumber;
    }

    public static MessageHandler getHandler(CheckCodeActivity activity) {
        return activity.messageHandler;
    }

    public static int getCountdown(CheckCodeActivity activity) {
        return activity.countdownSeconds;
    }

    /**
     * Returns the value before the decrement, e.g. it returns 5 while the field becomes 4.
     */
    public static int decrementCountdown(CheckCodeActivity activity) {
        return activity.countdownSeconds--;
    }
}
