package com.pelvodex.paymentmain.business;

/**
 * A callback interface that receives the result of a request.
 * 
 */
public interface ResponseCallBack {
	/**
	 * Called when the request was successful.
	 * 
	 * @param succeed
	 *            the result of the request
	 */
	public void onSuccess(Object succeed);

	/**
	 * Called when the request failed.
	 * 
	 * @param error
	 *            means there was a problem with the request
	 */
	public void onFail(Object error);
}
