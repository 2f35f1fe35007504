/*
 * Receives the reply to a logout request and hands the outcome to the main looper as one of three
 * tasks: success, failure or exception. The raw reply is kept in result, which starts null and can
 * be read through getResult.
 */
package com.pelvodex.paymentuserinfo;

import android.os.Handler;

import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentLog;

import org.json.JSONObject;

/**
 * 退出的响应
 */
class LogoutResponse implements ResponseCallBack {
    final VerificationActivity activity;
    private JSONObject result;

    public LogoutResponse(
            VerificationActivity activity) {
        this.activity = activity;
        this.result = null;
    }

    public static JSONObject getResult(LogoutResponse response) {
        return response.result;
    }

    @Override
    public void onSuccess(Object object) {
        try {
            // A reply that is not a JSONObject, or one without a "loginOutCode" key, throws here
            // and lands in the catch, which posts LogoutExceptionTask instead.
            result = (JSONObject) object;
            String s = null;
            s = result.getString("loginOutCode");
            if (s.equals("success")) {
                new Handler(activity.getMainLooper()).post(new LogoutResponseSuccessTask(this));
            } else {
                new Handler(activity.getMainLooper()).post(new LogoutFailureTask(this));
            }
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentCenter", e);
            new Handler(activity.getMainLooper()).post(new LogoutExceptionTask(this));
        }
    }

    @Override
    public void onFail(Object result) {
        // The error object is stored before the task is posted, so getResult returns it from then
        // on.
        this.result = (JSONObject) result;
        new Handler(activity.getMainLooper()).post(new LogoutFailureTask(this));
    }
}
