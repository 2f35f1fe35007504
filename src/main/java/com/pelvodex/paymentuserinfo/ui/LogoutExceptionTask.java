/*
 * Runs on the main thread after a logout response could not be read. It closes the layout's
 * loading dialog, reports failure to the registered logout callback if one exists, logs, and shows
 * a short toast asking the user to retry later.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.util.Log;
import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;

public class LogoutExceptionTask implements Runnable {

    public final LogoutResponseHandler responseHandler;

    public LogoutExceptionTask(LogoutResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        // The dialog field is only assigned in UsercenterLayout.logout, so this task expects
        // logout to have run on the same layout first.
        responseHandler.layout.loadingDialog.dismiss();
        if (PaymentCenterInstance.getInstance(responseHandler.layout.getContext()).getLogoutCallback() != null) {
            PaymentCenterInstance.getInstance(responseHandler.layout.getContext()).getLogoutCallback()
                    .onLogoutFail("failed");
        }
        Log.d("这是用户中心", "注销失败222~~~~~~~~");
        Toast.makeText(responseHandler.layout.context, "注销失败，请检查网络稍后重试", Toast.LENGTH_SHORT).show();
    }
}
