/*
 * Shows Toasts from any thread by posting the work to a Handler on the context's main looper. Each
 * method returns before the Toast appears.
 */
package com.pelvodex.paymentmain.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 在主线程弹出Toast的工具类。
 *
 */
public class PaymentToast {
	public static final String PASS_LENGTH_ERROR = "密码长度";

	/**
	 * 显示一条短时间的Toast。
	 * 
	 * @param context
	 *            上下文。
	 * @param msg
	 *            要显示的文本。
	 */
	public static void ToastShort(final Context context, final String msg) {
		// A new Handler is made on each call. post queues the Runnable on the main thread, where
		// Toast must be created.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 显示一条长时间的Toast。
	 * 
	 * @param context
	 *            上下文。
	 * @param msg
	 *            要显示的文本。
	 */
	public static void ToastLong(final Context context, final String msg) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
                Toast.makeText(context, msg,
                        Toast.LENGTH_LONG)
                        .show();
			}
		});
	}
}
