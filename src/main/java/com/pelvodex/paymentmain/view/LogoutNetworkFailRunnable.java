/*
 * Runs on the main thread when the logout request itself fails through onFail. It dismisses the
 * loading dialog, reports "failed" to any registered logout callback, logs, and shows the same
 * retry toast as the other failure runnables.
 */
package com.pelvodex.paymentmain.view;

import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentLog;

public class LogoutNetworkFailRunnable implements Runnable {
	public final LogoutResponseCallback logoutResponseCallback;


	public LogoutNetworkFailRunnable(LogoutResponseCallback callback) {
		this.logoutResponseCallback = callback;
	}

	@Override
	public void run() {
		this.logoutResponseCallback.loadingDialog.dismiss();
		if (PaymentCenterInstance.getInstance(this.logoutResponseCallback.floatWindow.context).getLogoutCallback() != null) {
			PaymentCenterInstance.getInstance(
					this.logoutResponseCallback.floatWindow.context)
					.getLogoutCallback().onLogoutFail("failed");
		}
		PaymentLog.getInstance().d("注销失败444~~~~~~~~");

		Toast.makeText(this.logoutResponseCallback.floatWindow.context,
				"注销失败，请检查网络稍后重试", Toast.LENGTH_SHORT).show();
	}
}
