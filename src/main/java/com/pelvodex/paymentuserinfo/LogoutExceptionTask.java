/*
 * Runs on the main looper after parsing a logout reply threw an exception. It tells the registered
 * logout callback of the failure, when one is set, and shows a short toast saying the logout
 * failed.
 */
package com.pelvodex.paymentuserinfo;

import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;

class LogoutExceptionTask implements Runnable {
    private final LogoutResponse logoutResponse;

    public LogoutExceptionTask(LogoutResponse logoutResponse) {
        this.logoutResponse = logoutResponse;
    }

    @Override
    public void run() {
        if (PaymentCenterInstance.getInstance(this.logoutResponse.activity).getLogoutCallback() != null) {
            PaymentCenterInstance.getInstance(this.logoutResponse.activity).getLogoutCallback()
                    .onLogoutFail("failed");
        }
        Toast.makeText(this.logoutResponse.activity, "注销失败，请检查网络稍后重试", Toast.LENGTH_SHORT)
                .show();
    }
}
