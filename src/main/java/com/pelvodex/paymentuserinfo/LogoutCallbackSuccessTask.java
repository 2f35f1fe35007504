package com.pelvodex.paymentuserinfo;

import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;

public class LogoutCallbackSuccessTask implements Runnable {
	public final LogoutResponseCallback callback;

	public LogoutCallbackSuccessTask(LogoutResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.dialog.dismiss();
		Toast.makeText(callback.activity, "注销成功",
				Toast.LENGTH_SHORT).show();

		PaymentConstants.NOW_LOGIN_USER = null;//注销信息置空
		
		callback.activity.exitActivity();

		if (PaymentCenterInstance.getInstance(callback.activity)
				.getLogoutCallback() != null) {
			PaymentCenterInstance
					.getInstance(callback.activity)
					.getLogoutCallback()
					.onLogoutSuccess(
							callback.response
									.toString());
		}
		/* 注销到登录界面 */
		if (PaymentConstants.isAuto2Login) {
			PaymentCenterInstance.getInstance(callback.activity).go2Login(
					callback.activity);
		}
		PaymentLog.getInstance().d("注销成功111~~~~~~~~");
	}
}
