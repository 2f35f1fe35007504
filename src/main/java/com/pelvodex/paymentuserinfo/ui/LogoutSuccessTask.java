/*
 * Runs on the main thread after the server confirmed logout. It closes the dialog, shows a success
 * toast, clears the stored current user, passes the reply text to any registered logout callback,
 * optionally opens the login screen, and then finishes the activity whose context built the
 * layout.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;

public class LogoutSuccessTask implements Runnable {
    public final LogoutResponseHandler responseHandler;

    public LogoutSuccessTask(LogoutResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        responseHandler.layout.loadingDialog.dismiss();
        Toast.makeText(responseHandler.layout.context, "注销成功", Toast.LENGTH_SHORT).show();
        // Clearing the shared user here means any later code that reads NOW_LOGIN_USER, including
        // another logout attempt from this layout, sees null.
        PaymentConstants.NOW_LOGIN_USER = null;
        if (PaymentCenterInstance.getInstance(responseHandler.layout.getContext()).getLogoutCallback() != null) {
            // The handler stored the parsed reply before posting this task, so result is not null
            // on this path.
            PaymentCenterInstance.getInstance(responseHandler.layout.getContext()).getLogoutCallback()
                    .onLogoutSuccess(responseHandler.result.toString());
        }
        Log.d("这是用户中心", "注销成功111~~~~~~~~");
        // When auto-login is on, the login screen is opened before the cast and finish that
        // follow, so the new screen starts while the current activity closes; that cast expects
        // the layout's context to be an Activity.
        if (PaymentConstants.isAuto2Login) {
            PaymentCenterInstance.getInstance(responseHandler.layout.context)
                    .go2Login(responseHandler.layout.context);
        }
        ((Activity) responseHandler.layout.context).finish();
    }
}
