package com.pelvodex.paymentmain.business.bean;

/**
 * 接口返回结果的包装：是否成功、返回数据、错误信息
 */
public class MmyResponseWrapper<T> {
	private boolean succeed;
	private T response;
	private String errorMessage;

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public T getResponse() {
		return response;
	}

	public void setResponse(T response) {
		this.response = response;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
