/*
 * Turns the outcome of the logout request into one of four runnables. Each runnable is posted to
 * the main looper of the float window's context, so dialog, toast and window work runs on the UI
 * thread whichever thread calls back. The parsed reply is kept in response for the success
 * runnable.
 */
package com.pelvodex.paymentmain.view;

import android.os.Handler;

import com.pelvodex.LoadingDialog;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentLog;

import org.json.JSONObject;

public class LogoutResponseCallback implements ResponseCallBack {
	public final MmyFloatWindow floatWindow;
	public final LoadingDialog loadingDialog;
	public JSONObject response = null;

	public LogoutResponseCallback(MmyFloatWindow floatWindow,
			LoadingDialog loadingDialog) {
		this.floatWindow = floatWindow;
		this.loadingDialog = loadingDialog;
		this.response = null;
	}

	@Override
	public void onSuccess(Object data) {
		// A payload that is not a JSONObject, null data, or a missing loginOutCode key all land in
		// the catch, which posts the exception runnable.
		try {
			this.response = ((JSONObject) data);
			String logoutCode = this.response.getString("loginOutCode");
			// Only the exact string "success" counts as success. Any other code posts the fail
			// runnable.
			if (logoutCode.equals("success")) {
				new Handler(this.floatWindow.context.getMainLooper()).post(new LogoutSuccessRunnable(this));
			} else {
				new Handler(this.floatWindow.context.getMainLooper()).post(new LogoutFailRunnable(this));
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentCenter", e);
			new Handler(this.floatWindow.context.getMainLooper()).post(new LogoutExceptionRunnable(this));
		}
	}

	@Override
	public void onFail(Object data) {
		new Handler(this.floatWindow.context.getMainLooper()).post(new LogoutNetworkFailRunnable(this));
	}

	public static JSONObject getResponse(LogoutResponseCallback callback) {
		return callback.response;
	}
}
