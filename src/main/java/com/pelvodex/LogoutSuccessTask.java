/*
 * Applies a confirmed logout on the main thread. It shows a success toast, clears the shared
 * current user, hides the float menu, passes the server reply text to the registered logout
 * callback and, when isAuto2Login is set, opens the login flow.
 */
package com.pelvodex;

import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;

public class LogoutSuccessTask implements Runnable {

    public final LogoutResponseCallback callback;

    public LogoutSuccessTask(LogoutResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.controller.context, "注销成功", Toast.LENGTH_SHORT).show();
        // Clearing NOW_LOGIN_USER makes the menu's account, gift and logout entries treat the user
        // as logged out from then on.
        PaymentConstants.NOW_LOGIN_USER = null;
        callback.controller.dismissMenu();
        if(PaymentCenterInstance.getInstance(callback.controller.context).getLogoutCallback() != null){
            PaymentCenterInstance.getInstance(callback.controller.context).getLogoutCallback().onLogoutSuccess(callback.response.toString());
        }

        if(PaymentConstants.isAuto2Login){
            PaymentCenterInstance.getInstance(callback.controller.context).go2Login(callback.controller.context);
        }

    }
}
