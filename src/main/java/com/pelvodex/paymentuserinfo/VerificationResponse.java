/*
 * Handles the reply to the identity-verification request. The reply text is parsed as JSON and
 * branched on xsta. A value of "1" reports the result to the verification callback, clears the
 * stored force_update flag and closes the activity. A value of "0" shows the server message and,
 * when that message contains "未成年", logs the user out. Any other xsta value, an empty reply or
 * unparseable JSON changes nothing on screen.
 */
package com.pelvodex.paymentuserinfo;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.business.IVerificationCallback;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationResponse implements ResponseCallBack {
    final VerificationActivity activity;
    final String name;
    final String idCard;

    public VerificationResponse(
            VerificationActivity activity,
            String name,
            String idCard) {
        this.activity = activity;
        this.name = name;
        this.idCard = idCard;
    }

    @Override
    public void onFail(Object result) {
        // A failed request only prints to standard output and asks the user to retry; the activity
        // stays open.
        System.out.print("这个是什么东西333？" + result.toString());
        PaymentToast.ToastShort(activity, "信息提交失败，请重试");
    }

    @Override
    public void onSuccess(Object object) {
        JSONObject body;
        Object proxy = object;
        if (!TextUtils.isEmpty(object.toString()))
            try {
                body = new JSONObject(proxy.toString());
                String xsta = body.optString("xsta");
                if ("1".equals(xsta)) {
                    IVerificationCallback verificationCallback = PaymentCenterInstance.getInstance(activity).getVerificationCallback();
                    if (verificationCallback != null) {
                        JSONObject data = body.optJSONObject("data");
                        if (data != null) {
                            String authState = data.optString("auth_state");
                            String pi = data.optString("pi");
                            // The callback runs only when a callback is registered and the reply
                            // has a data object; posting through the ID card field queues it on
                            // that view's UI thread.
                            VerificationActivity.getIdCardEdit(activity).post(new VerificationCallbackTask(this, verificationCallback, pi, authState, body));
                        }
                    }
                    // Cleared even when no callback was notified, so the next verification screen
                    // shows cancel and back again.
                    PaymentSharedPerferenceUtil.getInstance(activity.getApplicationContext()).putBoolean("force_update", false);
                    activity.finish();
                } else if ("0".equals(xsta)) {
                    String message = new JSONObject(object.toString()).optString(
                            "message");
                    PaymentToast.ToastShort(activity, "" + message);
                    if (message.indexOf("未成年") != -1) {
                        Handler mainHandler = new Handler(activity.getMainLooper());
                        // Logout goes through the main looper via LogoutTask, which calls the
                        // activity's logout.
                        mainHandler.post(new LogoutTask(this));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
}
