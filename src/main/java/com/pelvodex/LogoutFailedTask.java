/*
 * Runs on the main thread when the logout reply's loginOutCode is not "success". It reports
 * onLogoutFail("failed") to the registered logout callback, if there is one, and shows a toast
 * asking the user to check the network and retry.
 */
package com.pelvodex;

import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;

public class LogoutFailedTask implements Runnable {
    public final LogoutResponseCallback callback;

    public LogoutFailedTask(LogoutResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if(PaymentCenterInstance.getInstance(callback.controller.context).getLogoutCallback() != null){
            PaymentCenterInstance.getInstance(callback.controller.context).getLogoutCallback().onLogoutFail("failed");
        }
        Toast.makeText(callback.controller.context, "注销失败，请检查网络稍后重试", Toast.LENGTH_SHORT).show();
    }
}
