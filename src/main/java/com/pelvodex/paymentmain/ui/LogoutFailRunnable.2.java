package com.pelvodex.paymentmain.ui;

import android.widget.Toast;

public class LogoutFailRunnable implements Runnable {

	public final LogoutCallbackImpl owner;
	
	public LogoutFailRunnable(LogoutCallbackImpl owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.dialog.dismiss();
		Toast.makeText(owner.context, "注销失败，请检查网络稍后重试", 0).show();

		if (PaymentUsercenterContro.mCenterInstance.getLogoutCallback() != null) {
			PaymentUsercenterContro.mCenterInstance.getLogoutCallback().onLogoutFail("failed");
		}
	}
	
}
