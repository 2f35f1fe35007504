/*
 * Runs on the main thread when LogoutResponseHandler.onSuccess throws while reading the logout
 * reply. It tells the registered logout callback, if there is one, that logout failed, then shows
 * a short logout-failed toast.
 */
package com.pelvodex.paymentuserinfo;

import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;

public class LogoutErrorTask implements Runnable {
	private final LogoutResponseHandler responseHandler;

	LogoutErrorTask(LogoutResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		if(PaymentCenterInstance.getInstance(this.responseHandler.activity).getLogoutCallback() != null){
			PaymentCenterInstance.getInstance(this.responseHandler.activity)
			.getLogoutCallback().onLogoutFail("failed");
		}
		// The toast says logout failed and asks the user to check the network and retry later; 0
		// is Toast.LENGTH_SHORT.
		Toast.makeText(
				PaymentCenterModifyPwd.getActivityContext(this.responseHandler.activity),
				"注销失败，请检查网络稍后重试", 0).show();
	}
}
