/*
 * Receives the result of the logout request started by FloatMenuController.logout and turns it
 * into one of four Runnable tasks. Each outcome is posted through a Handler on the context's main
 * looper, so the toasts and callbacks in those tasks run on the main thread whichever thread calls
 * onSuccess or onFail.
 */
package com.pelvodex;

import android.os.Handler;

import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentLog;

import org.json.JSONObject;

public class LogoutResponseCallback implements ResponseCallBack {
    public final FloatMenuController controller;
    /**
     * Holds the parsed reply so that LogoutSuccessTask can pass its text to the logout callback;
     * it is null until onSuccess has cast the reply.
     */
    public JSONObject response;

    public LogoutResponseCallback(FloatMenuController controller) {
        this.controller = controller;
        response = null;
    }

    @Override
    public void onFail(Object o) {
        new Handler(controller.context.getMainLooper()).post(new LogoutFailureTask(this));
    }

    @Override
    public void onSuccess(Object o) {
        try {
            response = (JSONObject) o;
            // A reply that is not a JSONObject, a null reply or a missing loginOutCode throws, and
            // the catch then logs it and posts LogoutErrorTask.
            String logout_string = response.getString("loginOutCode");
            if (logout_string.equals("success")) {
                new Handler(controller.context.getMainLooper()).post(new LogoutSuccessTask(this));
            } else {
                new Handler(controller.context.getMainLooper()).post(new LogoutFailedTask(this));
            }
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentCenter", e);
            new Handler(controller.context.getMainLooper()).post(new LogoutErrorTask(this));
        }
    }
}
