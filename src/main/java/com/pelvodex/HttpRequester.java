package com.pelvodex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvodex.http.dao.HttpApi;
import com.pelvodex.http.factory.HttpApiFactory;
import com.pelvodex.http.util.MyLog;
import com.pelvodex.paymentmain.business.RequestCallBack;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;

/**
 * 网络请求：在线程池里 POST（表单，UTF-8），结果回到主线程回调（回调里会直接更新界面）
 */
public class HttpRequester {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * 发送请求
	 *
	 * @param url      地址（去掉首尾空格）
	 * @param names    参数名
	 * @param values   参数值
	 * @param callBack 成功回调返回内容（String），失败回调错误信息（String）
	 */
	public void send(Context context, final String url, final String[] names, final String[] values,
			final RequestCallBack callBack) {
		PaymentThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				try {
					final String result = HttpApiFactory.getHttpApi(HttpApi.HTTP_CONNECT_POST)
							.getUrlContentString(url.trim(), names, values);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					MyLog.e("HttpRequester", e);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFail(String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}
}
