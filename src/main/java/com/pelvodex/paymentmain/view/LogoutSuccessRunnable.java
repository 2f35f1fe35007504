/*
 * Finishes a successful logout on the main thread. It dismisses the dialog, shows a toast, clears
 * the logged-in user and removes the float window. It then hands the raw reply to any registered
 * logout callback and, when isAuto2Login is set, opens login again.
 */
package com.pelvodex.paymentmain.view;

import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;

public class LogoutSuccessRunnable implements Runnable {
	public final LogoutResponseCallback logoutResponseCallback;


	public LogoutSuccessRunnable(LogoutResponseCallback callback) {
		this.logoutResponseCallback = callback;
	}

	@Override
	public void run() {
		this.logoutResponseCallback.loadingDialog.dismiss();
		Toast.makeText(this.logoutResponseCallback.floatWindow.context, "注销成功",
				Toast.LENGTH_SHORT).show();

		// Once NOW_LOGIN_USER is null, a later logout tap only shows the already-logged-out toast.
		PaymentConstants.NOW_LOGIN_USER = null;
		this.logoutResponseCallback.floatWindow.close();
		if (PaymentCenterInstance.getInstance(this.logoutResponseCallback.floatWindow.context).getLogoutCallback() != null) {
			// The response is non-null here, because this runnable is posted only after
			// loginOutCode was read from it.
			PaymentCenterInstance.getInstance(
					this.logoutResponseCallback.floatWindow.context)
					.getLogoutCallback()
					.onLogoutSuccess(
							LogoutResponseCallback.getResponse(this.logoutResponseCallback)
									.toString());
		}
		if (PaymentConstants.isAuto2Login) {
			PaymentCenterInstance.getInstance(
					this.logoutResponseCallback.floatWindow.context).go2Login(
					this.logoutResponseCallback.floatWindow.context);
		}
		PaymentLog.getInstance().d("注销成功111~~~~~~~~");
	}
}
