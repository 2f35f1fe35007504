/*
 * Runs on the main thread when the account service reports a failed logout call. It closes the
 * loading dialog, logs, tells any registered logout callback that logout failed, and shows the
 * same retry toast as the other failure tasks.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.util.Log;
import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;

public class LogoutFailureTask implements Runnable {

    public final LogoutResponseHandler responseHandler;

    public LogoutFailureTask(LogoutResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        responseHandler.layout.loadingDialog.dismiss();
        Log.d("这是用户中心", "注销失败444~~~~~~~~");
        // The callback is fetched once for the null check and again for the call, so both lookups
        // go through the same PaymentCenterInstance for this context.
        if (PaymentCenterInstance.getInstance(responseHandler.layout.getContext()).getLogoutCallback() != null) {
            PaymentCenterInstance.getInstance(responseHandler.layout.getContext()).getLogoutCallback()
                    .onLogoutFail("failed");
        }
        Toast.makeText(responseHandler.layout.context, "注销失败，请检查网络稍后重试", Toast.LENGTH_SHORT).show();
    }
}
