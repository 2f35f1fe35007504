package com.pelvodex.paymentmain.business;

public  interface ILogoutCallback {
    //登出成功,返回mayiuid
    void onLogoutSuccess(String msg);
    //登出失败
    void onLogoutFail(String msg);
}
