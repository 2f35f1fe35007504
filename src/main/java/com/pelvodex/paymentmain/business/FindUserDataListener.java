package com.pelvodex.paymentmain.business;

/**
 * 用户数据查找完成监听
 * 作用：由于所有的用户数据查找是在一个异步线程中进行的，然而当前线程并不知道何时完成查找，因此设置了一个监听器
 */

public interface FindUserDataListener {
	/**
	 * 查找结束回调
	 */
	public void findUserDataComplete();

}
