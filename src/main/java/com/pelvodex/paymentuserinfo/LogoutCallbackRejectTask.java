package com.pelvodex.paymentuserinfo;

import android.widget.Toast;

import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentLog;

public class LogoutCallbackRejectTask implements Runnable{
	
	public final LogoutResponseCallback callback;

	public LogoutCallbackRejectTask(LogoutResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.dialog.dismiss();
		if (PaymentCenterInstance.getInstance(callback.activity)
				.getLogoutCallback() != null) {
			PaymentCenterInstance.getInstance(callback.activity)
					.getLogoutCallback().onLogoutFail("failed");
		}
		PaymentLog.getInstance().d("注销失败111~~~~~~~~");
		Toast.makeText(callback.activity,
				"注销失败，请检查网络稍后重试", Toast.LENGTH_SHORT)
				.show();
		
	}
}
