package com.pelvodex.paymentmain.business;

/**
 * 初始化回调
 */
public interface InitCallBack {
    void initSuccess(String response);
    void initFail(String response);
}
