package com.pelvodex.paymentuserinfo;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;

class LogoutResponseSuccessTask implements Runnable {
    private final LogoutResponse logoutResponse;

    public LogoutResponseSuccessTask(LogoutResponse logoutResponse) {
        this.logoutResponse = logoutResponse;
    }

    @Override
    public void run() {
        PaymentConstants.NOW_LOGIN_USER = null;
        if (PaymentCenterInstance.getInstance(this.logoutResponse.activity).getLogoutCallback() != null) {
            PaymentCenterInstance.getInstance(this.logoutResponse.activity).getLogoutCallback()
                    .onLogoutSuccess(LogoutResponse.getResult(logoutResponse).toString());
        }
        if (PaymentConstants.isAuto2Login) {
            PaymentCenterInstance.getInstance(this.logoutResponse.activity)
                    .go2Login(this.logoutResponse.activity);
        }
        this.logoutResponse.activity.finish();
    }
}
