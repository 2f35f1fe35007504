/*
 * Receives the result of the logout request and turns it into one of four result tasks. Every path
 * posts its task to the activity's main looper, so the dialog and views are touched only on the UI
 * thread.
 */
package com.pelvodex.paymentuserinfo;

import android.os.Handler;

import com.pelvodex.LoadingDialog;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentLog;

import org.json.JSONObject;

/**
 * 账户注销接口回调
 */
public class LogoutResponseCallback implements ResponseCallBack{

	public JSONObject response;
	
	public final LoadingDialog dialog;

	public final WindowActivity activity;

	public LogoutResponseCallback(WindowActivity activity,
			LoadingDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;

		// Stays null until a result arrives through onSuccess or onFail.
		this.response = null;
	}

	@Override
	public void onSuccess(Object object) {
		try {
			this.response = (JSONObject) object;
			// Only a loginOutCode of exactly "success" goes to the success task, and any other
			// value goes to the reject task. A missing key or a non-JSON object throws into the
			// catch below and goes to the error task.
			String code = response.getString("loginOutCode");
			if (code.equals("success")) {
				new Handler(activity.getMainLooper())
						.post(new LogoutCallbackSuccessTask(this));
			} else {// 注销失败
				new Handler(activity.getMainLooper())
						.post(new LogoutCallbackRejectTask(this));
			}
		
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentCenter", e);
			new Handler(activity.getMainLooper())
					.post(new LogoutCallbackErrorTask(this));
		}
	}

	@Override
	public void onFail(Object object) {
		
		this.response = (JSONObject) object;
		new Handler(activity.getMainLooper()).post(new LogoutCallbackFailTask(this));
	}

}
