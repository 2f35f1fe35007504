/*
 * Runnable that, once posted to the main looper, logs out the user of the verification response's
 * activity.
 */
package com.pelvodex.paymentuserinfo;

class LogoutTask implements Runnable {
    private final VerificationResponse response;

    public LogoutTask(VerificationResponse response) {
        this.response = response;
    }

    @Override
    public void run() {
        VerificationActivity.logoutUser(response.activity);
    }
}
