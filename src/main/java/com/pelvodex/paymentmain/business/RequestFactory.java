package com.pelvodex.paymentmain.business;

public class RequestFactory {

	public static IRequest createRequestFactory() {
		return RequestBiz.getInstance();
	}
}
