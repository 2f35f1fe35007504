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

    public LogoutCallbackImpl(PaymentUsercenterContro paramPaymentUsercenterContro, Context paramContext, LoadingDialog loadingDialog) {
        this.context =  paramContext;
        this.dialog = loadingDialog;
    }

    @Override
    public void onFail(Object paramObject) {
        new Handler(this.context.getMainLooper()).post(new LogoutFailRunnable(this));
    }

    @Override
    public void onSuccess(Object paramObject) {
        JSONObject localJSONObject = (JSONObject) paramObject;
        try {
            if (localJSONObject.getString("loginOutCode").equals("success")) {
                new Handler(this.context.getMainLooper()).post(new LogoutSuccessRunnable(this, localJSONObject));
            } else {
                new Handler(this.context.getMainLooper()).post(new LogoutFailRunnable(this));
            }
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
    }
}
