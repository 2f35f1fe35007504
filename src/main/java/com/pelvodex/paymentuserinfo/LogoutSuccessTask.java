/*
 * Completes a successful logout on the main thread. It shows a toast, clears the stored logged-in
 * user, passes the server reply as text to the logout callback if one is set, opens login when
 * auto-login is on, and finishes every activity tracked by ActivityManager.
 */
package com.pelvodex.paymentuserinfo;

import android.widget.Toast;

import com.pelvodex.ActivityManager;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;

public class LogoutSuccessTask implements Runnable {
	private final LogoutResponseHandler responseHandler;

	LogoutSuccessTask(LogoutResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		Toast.makeText(
				PaymentCenterModifyPwd.getActivityContext(this.responseHandler.activity), "注销成功", 0)
				.show();
		PaymentConstants.NOW_LOGIN_USER = null;
		if (PaymentCenterInstance.getInstance(this.responseHandler.activity)
				.getLogoutCallback() != null) {
			// getLogoutResult is non-null here, because onSuccess had already read loginOutCode
			// from it before posting this task.
			PaymentCenterInstance
					.getInstance(this.responseHandler.activity)
					.getLogoutCallback()
					.onLogoutSuccess(this.responseHandler.getLogoutResult()
							.toString());
		}
		if (PaymentConstants.isAuto2Login) {
			PaymentCenterInstance.getInstance(
					PaymentCenterModifyPwd.getActivityContext(this.responseHandler.activity))
					.go2Login(
							PaymentCenterModifyPwd.getActivityContext(this.responseHandler.activity));
		}
		ActivityManager.getInstance().finishAll();
	}
}
