package com.pelvodex.paymentmain.business;

public interface ResponseCallBack1<Data> {
	public void onSuccess(Data succeed);
	public void onFail(String error);
}
