package com.pelvodex.paymentmain.business.interfaces;

/**
 * 请求成功后要执行的操作
 */
public interface MMYAction<T> {
	void invoke(T t);
}
