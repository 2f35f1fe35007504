/*
 * Main-thread step of a successful verification. It passes the submitted name and ID number, plus
 * the pi and auth_state read from the reply's data, to the registered verification callback, then
 * toasts the reply's message.
 */
package com.pelvodex.paymentuserinfo;

import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.business.IVerificationCallback;

import org.json.JSONObject;

class VerificationCallbackTask implements Runnable {
    private final VerificationResponse response;
    private final JSONObject body;
    private final IVerificationCallback callback;
    private final String authState;
    private final String pi;

    public VerificationCallbackTask(
            VerificationResponse response,
            IVerificationCallback callback,
            String pi,
            String authState,
            JSONObject body) {
        this.response = response;
        this.callback = callback;
        this.pi = pi;
        this.authState = authState;
        this.body = body;
    }

    @Override
    public void run() {
        callback.onVerification(this.response.name, this.response.idCard, pi, authState);
        // optString gives an empty string when message is absent.
        PaymentToast.ToastShort(this.response.activity, "" + body.optString("message"));
    }
}
