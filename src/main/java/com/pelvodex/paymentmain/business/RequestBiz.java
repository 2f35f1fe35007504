package com.pelvodex.paymentmain.business;

import android.content.Context;

import com.pelvodex.HttpRequester;
import com.pelvodex.paymentmain.dao.HttpRequestFactory;

public class RequestBiz implements IRequest {
	public static RequestBiz instance;
	public static HttpRequester httpRequest;

	public static RequestBiz getInstance() {
		if (instance == null) {
			instance = new RequestBiz();
		}
		if (httpRequest == null) {
			httpRequest = HttpRequestFactory.getHttpReqest();
		}
		return instance;
	}

	@Override
	public void request(Context context, String uploadUrl, String[] names, String[] values, final ResponseCallBack callBack) {
		httpRequest.send(context, uploadUrl, names, values, new RequestCallBack() {

			@Override
			public void onSuccess(Object succeed) {
				String result = (String) succeed;
				callBack.onSuccess(result);
			}

			@Override
			public void onFail(Object error) {
				callBack.onFail(error);
			}

		});
	}

}
