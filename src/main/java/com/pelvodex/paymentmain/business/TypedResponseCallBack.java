package com.pelvodex.paymentmain.business;

public interface TypedResponseCallBack<Data> {
	public void onSuccess(Data succeed);
	public void onFail(String error);
}
