/*
 * Handles the UI side of a successful logout. It closes the owner's loading dialog, shows a short
 * toast and clears the current logged-in user. It then passes the server result as JSON text to
 * the registered logout callback, if there is one.
 */
package com.pelvodex.paymentmain.ui;

import android.widget.Toast;

import com.pelvodex.paymentmain.util.PaymentConstants;

import org.json.JSONObject;

public class LogoutSuccessRunnable implements Runnable {
	
	public final LogoutCallbackImpl owner;
	public final JSONObject result;
	
	public LogoutSuccessRunnable(LogoutCallbackImpl owner, JSONObject result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void run() {
		owner.dialog.dismiss();
		Toast.makeText(owner.context, "注销成功", 0).show();
		
		// 清除NowUser
		PaymentConstants.NOW_LOGIN_USER = null;

		if (PaymentUsercenterContro.mCenterInstance.getLogoutCallback() != null) {
			PaymentUsercenterContro.mCenterInstance.getLogoutCallback().onLogoutSuccess(result.toString());
		}
	}

}
