package com.pelvodex.paymentmain.business;

public interface  IRegistCallback {
    //注册成功回调(uid)
    void onRegistSuccess(String msg);
    //注册失败回调
    void onRegisterFail(String msg);
}
