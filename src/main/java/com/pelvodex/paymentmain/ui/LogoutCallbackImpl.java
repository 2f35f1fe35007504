/*
 * Receives the logout response and passes the outcome to the main thread. A JSON reply whose
 * loginOutCode is "success" posts a success runnable carrying that JSON. Any other code, or a
 * request failure, posts the failure runnable, which reads this object's context and dialog.
 */
package com.pelvodex.paymentmain.ui;

import android.content.Context;
import android.os.Handler;

import com.pelvodex.LoadingDialog;
import com.pelvodex.paymentmain.business.ResponseCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销回调
 */
public class LogoutCallbackImpl implements ResponseCallBack {
    public final Context context;
    public final LoadingDialog dialog;

    /**
     * The controller argument is not stored. Only the context and loading dialog are kept for the
     * runnables.
     */
    public LogoutCallbackImpl(PaymentUsercenterContro controller, Context context, LoadingDialog loadingDialog) {
        this.context =  context;
        this.dialog = loadingDialog;
    }

    @Override
    public void onFail(Object response) {
        new Handler(this.context.getMainLooper()).post(new LogoutFailRunnable(this));
    }

    @Override
    public void onSuccess(Object response) {
        JSONObject json = (JSONObject) response;
        try {
            // A JSONException, for example from a missing loginOutCode key, is only printed, and
            // neither runnable is posted.
            if (json.getString("loginOutCode").equals("success")) {
                new Handler(this.context.getMainLooper()).post(new LogoutSuccessRunnable(this, json));
            } else {
                new Handler(this.context.getMainLooper()).post(new LogoutFailRunnable(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
