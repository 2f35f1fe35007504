package com.pelvodex.paymentmain.business;

import android.content.Context;

public interface IRequest {

	/**
	 * @param context
	 * @param uploadUrl
	 * @param names
	 * @param values
	 * @param responseCallBack
	 */
	public void request(Context context, String uploadUrl, String[] names, String[] values, ResponseCallBack responseCallBack);
}
