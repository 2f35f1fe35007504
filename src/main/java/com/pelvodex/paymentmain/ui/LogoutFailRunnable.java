/*
 * Runs on the main thread after a failed logout. It closes the loading dialog, shows a short toast
 * and, when the controller singleton has a logout callback, reports "failed" to it.
 */
package com.pelvodex.paymentmain.ui;

import android.widget.Toast;

public class LogoutFailRunnable implements Runnable{
    public final LogoutCallbackImpl impl;

    public LogoutFailRunnable(LogoutCallbackImpl impl) {
        this.impl = impl;
    }

    @Override
    public void run() {
        this.impl.dialog.dismiss();
        Toast.makeText(this.impl.context,"注销失败，请检查网络稍后重试", 0).show();
        if (PaymentUsercenterContro.mCenterInstance.getLogoutCallback() != null) {
            PaymentUsercenterContro.mCenterInstance.getLogoutCallback().onLogoutFail("failed");
        }
    }
}
