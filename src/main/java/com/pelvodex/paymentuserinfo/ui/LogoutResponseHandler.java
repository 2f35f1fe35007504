/*
 * Receives the account service's logout result and picks which Runnable to post to the main
 * looper. A reply whose loginOutCode is "success" leads to LogoutSuccessTask, any other code to
 * LogoutRejectTask, a failed call to LogoutFailureTask, and a reply that cannot be read to
 * LogoutExceptionTask. Each task reaches the dialog and context through the layout field.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.os.Handler;

import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentLog;

import org.json.JSONObject;

public class LogoutResponseHandler implements ResponseCallBack {
    public final UsercenterLayout layout;

    /**
     * Set in onSuccess before a task is posted, so LogoutSuccessTask can pass the raw reply on to
     * the logout callback.
     */
    public JSONObject result = null;

    /**
     * 设定回调上下文.
     *
     * @param layout
     */
    public LogoutResponseHandler(UsercenterLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFail(Object result) {

        // Every task touches views and toasts, so they are posted to the main looper instead of
        // running on the thread that delivered the callback.
        Handler handler = new Handler(layout.context.getMainLooper());
        handler.post(new LogoutFailureTask(this));

    }

    @Override
    public void onSuccess(Object result) {

        try {
            Handler handler;
            Runnable task;
            // A result that is not a JSONObject throws ClassCastException here, and a missing
            // loginOutCode key makes getString throw; both land in the catch and post the
            // exception task.
            this.result = (JSONObject) result;
            if (this.result.getString("loginOutCode").equals("success")) {
                handler = new Handler(layout.context.getMainLooper());
                task = new LogoutSuccessTask(this);
            } else {
                handler = new Handler(layout.context.getMainLooper());
                task = new LogoutRejectTask(this);
            }
            handler.post(task);
        } catch (Exception e) {
            // The error is logged before posting, so the task posted below is the only one posted
            // for this response.
            PaymentLog.getInstance().E("PaymentCenter", e);
            Handler handler = new Handler(layout.context.getMainLooper());
            handler.post(new LogoutExceptionTask(this));
        }
    }
}
