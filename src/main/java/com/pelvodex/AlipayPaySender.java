package com.pelvodex;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 调起支付宝支付：在子线程中调用 PayTask，结果以 Message(what, obj) 发给 handler
 * pay 用新接口 payV2，obj 为 Map；send 用旧接口 pay，obj 为结果字符串
 */
public class AlipayPaySender {

	public boolean pay(final String orderInfo, final Handler handler, final int what, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				Message msg = handler.obtainMessage(what, result);
				handler.sendMessage(msg);
			}
		}).start();
		return true;
	}

	public boolean send(final String orderInfo, final Handler handler, final int what, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = handler.obtainMessage(what, result);
				handler.sendMessage(msg);
			}
		}).start();
		return true;
	}
}
