/*
 * Receives the server's reply to a logout request and turns it into one of three tasks posted to
 * the main looper: success, a non-success code, or a thrown error. Each path stores the reply
 * first, so the posted task can read it back through getLogoutResult.
 */
package com.pelvodex.paymentuserinfo;

import android.os.Handler;

import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentLog;

import org.json.JSONObject;

public class LogoutResponseHandler implements ResponseCallBack {

	public final PaymentCenterModifyPwd activity;

	/**
	 * Holds the most recent reply; null until onFail or onSuccess runs.
	 */
	private JSONObject logoutResult;

	public LogoutResponseHandler(PaymentCenterModifyPwd activity) {
		this.activity = activity;

		this.logoutResult = null;
	}

	public JSONObject getLogoutResult() {
		return this.logoutResult;
	}

	@Override
	public void onFail(Object data) {
		this.logoutResult = (JSONObject) data;
		// Posting to the main looper makes the task run on the UI thread, whatever thread called
		// onFail, which is where the toast must be shown.
		Handler handler = new Handler(PaymentCenterModifyPwd.getActivityContext(
				this.activity).getMainLooper());
		LogoutNetworkFailTask task = new LogoutNetworkFailTask(this);
		handler.post(task);
	}

	@Override
	public void onSuccess(Object result) {
		try {
			this.logoutResult = ((JSONObject) result);
			Handler handler;
			LogoutSuccessTask task;
			// A null or non-JSONObject result, or a reply without a loginOutCode key, throws here
			// and lands in the catch, which posts LogoutErrorTask.
			if (this.logoutResult.getString("loginOutCode").equals("success")) {
				handler = new Handler(PaymentCenterModifyPwd
						.getActivityContext(this.activity).getMainLooper());
				task = new LogoutSuccessTask(this);
				handler.post(task);
			} else {
				handler = new Handler(PaymentCenterModifyPwd
						.getActivityContext(this.activity).getMainLooper());
				LogoutFailTask fail = new LogoutFailTask(this);
				handler.post(fail);
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentCenter", e);
			Handler handler = new Handler(PaymentCenterModifyPwd
					.getActivityContext(this.activity).getMainLooper());
			LogoutErrorTask err = new LogoutErrorTask(this);
			handler.post(err);
		}

	}
}
